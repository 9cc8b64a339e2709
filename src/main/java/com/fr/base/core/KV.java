/*
 * Holds one key and value pair, compared on both parts with null-tolerant equality.
 */
package com.fr.base.core;

import com.fr.general.ComparatorUtils;

import java.io.Serializable;

/**
 * A key with its value (a sub-report's parameter and the value or formula it is given).
 */
public class KV implements Cloneable, Serializable {
    private String key;
    private Object value;

    public KV(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /**
     * A shallow copy: the clone refers to the same key and value objects.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof KV && ComparatorUtils.equals(key, ((KV) o).key)
                && ComparatorUtils.equals(value, ((KV) o).value);
    }

    public int hashCode() {
        // Hashing the key alone agrees with equals, since equal pairs have equal keys; a null key
        // hashes to 0.
        return key == null ? 0 : key.hashCode();
    }

    public String toString() {
        return key + "=" + value;
    }
}
