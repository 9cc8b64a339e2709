package com.fr.stable.xml;

/**
 * An object that writes itself as XML and reads itself back, and that can be cloned.
 */
public interface XMLable extends XMLReadable, XMLWriter, Cloneable {
}
