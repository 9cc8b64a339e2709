package com.fr.data.util.function;

/**
 * An aggregate over a run of values (sum, count, average...): values are added one by one,
 * the result is read, and reset starts a new run. A definition that holds one clones it.
 */
public interface DataFunction extends Cloneable {

    /**
     * Adds one value to the current run.
     *
     * @param obj the value
     */
    void addData(Object obj);

    /**
     * @return the aggregate of the values added since the last reset
     */
    Object getResult();

    /**
     * Starts a new run.
     */
    void reset();

    /**
     * @return a copy with its own run
     * @throws CloneNotSupportedException when it cannot be copied
     */
    Object clone() throws CloneNotSupportedException;
}
