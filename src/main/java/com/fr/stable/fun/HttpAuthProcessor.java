package com.fr.stable.fun;

/**
 * A plug-in that takes part in the HTTP authentication of requests. Named in extra.xml by the tag HttpAuthProcessor; the server keeps one.
 */
public interface HttpAuthProcessor {
}
