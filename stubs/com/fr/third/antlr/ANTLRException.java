/*
 * Relocated copy of an outside library: stands for ANTLR 2's antlr.ANTLRException, the parse error
 * of the formula parser. ANTLR 2 is not on the classpath, so this copy is written out: a checked
 * exception like the original, with its constructors.
 */
package com.fr.third.antlr;

/**
 * Thrown when a formula text cannot be parsed (Calculator.parse).
 */
public class ANTLRException extends Exception {

    private static final long serialVersionUID = 1L;

    public ANTLRException() {
        super();
    }

    public ANTLRException(String message) {
        super(message);
    }

    public ANTLRException(String message, Throwable cause) {
        super(message, cause);
    }

    public ANTLRException(Throwable cause) {
        super(cause);
    }
}
