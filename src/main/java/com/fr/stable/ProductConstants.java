package com.fr.stable;

/**
 * Facts about this program that it reports to its clients.
 */
public class ProductConstants {

    /** The version of the designer whose templates this server reads and writes. */
    public static final String DESIGNER_VERSION = "8.0";

    /**
     * Only a holder of constants: the private constructor keeps it from being instantiated.
     */
    private ProductConstants() {
    }
}
