package com.fr.stable.fun;

/**
 * A plug-in that describes the layouts of images. Named in extra.xml by the tag ImageLayoutDescriptionProcessor; the server keeps one.
 */
public interface ImageLayoutDescriptionProcessor {
}
