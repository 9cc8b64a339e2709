/*
 * Relocated copy of an outside library: hands on to ANTLR 2 (antlr.ANTLRException), the parse error
 * of the formula parser.
 */
package com.fr.third.antlr;

/**
 * Thrown when a formula text cannot be parsed (Calculator.parse).
 */
public class ANTLRException extends antlr.ANTLRException {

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
