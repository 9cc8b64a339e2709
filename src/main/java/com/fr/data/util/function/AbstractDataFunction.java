package com.fr.data.util.function;

import com.fr.base.Utils;

import java.io.Serializable;

/**
 * Base of the data functions: two functions are equal when they are of the same kind, and a
 * clone starts with its own copy of the run.
 */
public abstract class AbstractDataFunction implements DataFunction, Serializable {

    /**
     * @return the number of a value, null when it is none (blank, text that is no number)
     */
    protected static Number toNumber(Object obj) {
        return Utils.objectToNumber(obj, true);
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the fields, so the clone goes on from this run's state; the
        // subclasses hold only numbers or one value.
        return super.clone();
    }

    public boolean equals(Object obj) {
        // Equal by class alone: the run's state plays no part, so two sums with different totals
        // are equal.
        return obj != null && obj.getClass() == getClass();
    }

    public int hashCode() {
        return getClass().hashCode();
    }
}
