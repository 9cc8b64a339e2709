package com.fr.stable.fun;

/**
 * A plug-in that supplies the user's own regular expressions for the check of widget input. Named in extra.xml by the tag CustomRegProvider; the server keeps one.
 */
public interface CustomRegProvider {
}
