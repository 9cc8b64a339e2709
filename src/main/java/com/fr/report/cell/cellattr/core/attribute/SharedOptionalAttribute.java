package com.fr.report.cell.cellattr.core.attribute;

/**
 * Optional attributes shared by many cells, which no one may change: cells without attributes
 * all hold {@link #EMPTY_ATTR}. Copy it (copyToNewOptionalAttribute) before putting.
 */
public class SharedOptionalAttribute extends OptionalAttribute {

    /** The shared holder of no attribute. */
    public static final SharedOptionalAttribute EMPTY_ATTR = new SharedOptionalAttribute();

    private SharedOptionalAttribute() {
    }

    /**
     * @throws UnsupportedOperationException always: a shared holder does not change
     */
    public void put(CellElementAttribute key, Object value) {
        // A put here would change every cell holding this instance, so it always fails.
        throw new UnsupportedOperationException("Shared attributes do not change; copy them first.");
    }

    /**
     * @return null: a shared holder does not change
     */
    public Object remove(CellElementAttribute key) {
        // Unlike put, remove does nothing quietly and returns null.
        return null;
    }

    /**
     * @return a new holder with the same attributes, that may be changed
     */
    public OptionalAttribute copyToNewOptionalAttribute() {
        OptionalAttribute o = new OptionalAttribute();
        // The new holder gets the same entries in a fresh map. The values themselves are shared,
        // not cloned.
        o.entries().putAll(entries());
        return o;
    }

    public OptionalAttribute lightClone4Page() {
        // Returning this is enough, because the shared holder cannot be changed through put.
        return this;
    }

    public OptionalAttribute lightClone4Analy() {
        return this;
    }

    public OptionalAttribute lightClone4Write() {
        return this;
    }

    /**
     * The same instance is returned, and no CloneNotSupportedException is thrown.
     */
    public Object clone() {
        return this;
    }
}
