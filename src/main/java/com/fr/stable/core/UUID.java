package com.fr.stable.core;

import java.io.Serializable;

/**
 * A random identifier, written as 32 hexadecimal digits in five groups joined by '-'
 * (8-4-4-4-12), unique for all practical purposes.
 */
public final class UUID implements Serializable {

    /**
     * Equality, hash and text all come from the wrapped java.util.UUID.
     */
    private final java.util.UUID value;

    private UUID(java.util.UUID value) {
        this.value = value;
    }

    /**
     * A new random identifier (from a strong random generator).
     */
    public static UUID randomUUID() {
        return new UUID(java.util.UUID.randomUUID());
    }

    public boolean equals(Object o) {
        // This is equal only to another of this class; a java.util.UUID with the same digits is
        // not equal.
        return o instanceof UUID && ((UUID) o).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return value.toString();
    }
}
