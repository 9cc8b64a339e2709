package com.fr.stable;

/**
 * Marker values shared by the calculation code.
 */
public class Constants {

    /**
     * The original value of a write cell that has not been taken yet. Compared with ==.
     */
    public static final Object INIT_NULL = new Object();

    /**
     * The original value of a write cell whose value was calculated, not entered: a bare
     * placeholder object, so that the cell does not count as changed. Compared with ==.
     */
    public static final Object INIT_NOT_NULL = new Object();

    /**
     * Only a holder of markers: the private constructor keeps it from being instantiated, so each
     * marker exists once.
     */
    private Constants() {
    }
}
