package com.fr.report.core.cal;

/**
 * An int that several holders share and change (a page count that grows while pages are made).
 */
public class IntReference {
    /**
     * Starts at zero when built without an argument.
     */
    private int i;

    /**
     * The value stays zero until setI is called.
     */
    public IntReference() {
    }

    public IntReference(int i) {
        this.i = i;
    }

    public int getI() {
        return i;
    }

    public void setI(int i) {
        this.i = i;
    }

    public String toString() {
        return String.valueOf(i);
    }
}
