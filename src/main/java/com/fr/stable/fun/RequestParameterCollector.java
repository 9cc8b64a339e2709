package com.fr.stable.fun;

/**
 * A plug-in that collects the parameters of requests. Named in extra.xml by the tag RequestParameterCollector; the server keeps one.
 */
public interface RequestParameterCollector {
}
