package com.fr.base;

/**
 * Base of the painters: a painter is copied field by field; subclasses deepen the copy.
 */
public abstract class AbstractPainter implements Painter, java.io.Serializable {

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
