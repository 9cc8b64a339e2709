package com.fr.base;

import java.io.Serializable;

/**
 * Base of the painters: a painter is copied field by field; subclasses deepen the copy.
 */
public abstract class AbstractPainter implements Painter, Serializable {

    /**
     * A shallow copy: object fields stay shared unless a subclass copies them.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
