package com.fr.stable;

import java.io.Serializable;

/**
 * Special values of the formula engine that are not data: the empty value of a cell or
 * range ({@link #NULL}) and the result of a formula that cannot be evaluated
 * ({@link #ERROR_VALUE}). They are singletons and are compared with ==.
 */
public final class Primitive implements Serializable {

    /** The value of an empty cell or range. Its text is the empty string. */
    public static final Primitive NULL = new Primitive("NULL", "");

    /** The value of a formula that failed. Its text is the error mark shown in a cell. */
    public static final Primitive ERROR_VALUE = new Primitive("ERROR_VALUE", "#VALUE!");

    private final String name;
    private final String text;

    /**
     * Private, so NULL and ERROR_VALUE are the only instances created here.
     */
    private Primitive(String name, String text) {
        this.name = name;
        this.text = text;
    }

    /**
     * Keeps a deserialized copy identical to the constant.
     */
    private Object readResolve() {
        // Any name other than "NULL" maps to ERROR_VALUE; returning the constants keeps ==
        // comparisons valid after deserialization.
        return "NULL".equals(name) ? NULL : ERROR_VALUE;
    }

    /**
     * The text of the value as it shows in a cell.
     */
    public String toString() {
        return text;
    }
}
