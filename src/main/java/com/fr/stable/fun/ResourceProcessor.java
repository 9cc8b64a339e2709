package com.fr.stable.fun;

/**
 * A plug-in that takes part when the server reads and writes its resources. Named in extra.xml by the tag ResourceProcessor; the server keeps one.
 */
public interface ResourceProcessor {
}
