package com.fr.report.cell;

/**
 * A result cell that keeps the value its present gave, beside its own value.
 */
public interface PresentValueElem {

    /**
     * @param presentValue the value as the present gave it
     */
    void setPresentValue(Object presentValue);
}
