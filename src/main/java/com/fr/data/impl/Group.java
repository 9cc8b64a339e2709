package com.fr.data.impl;

import com.fr.cache.list.IntList;

/**
 * A group of data rows that share a value, as the data layer groups them.
 */
public class Group {
    private final Object value;
    private final IntList array;

    public Group(Object value, IntList array) {
        this.value = value;
        // The list is kept as given, not copied; later changes by the caller show here.
        this.array = array;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The rows in this group.
     */
    public IntList getArray() {
        return array;
    }
}
