package com.fr.data.condition;

import com.fr.general.data.Condition;
import com.fr.script.Calculator;

/**
 * Something a condition is tested against (a series of a chart, a data point): it offers its
 * values under the names the condition's columns use.
 */
public interface Result {

    /**
     * @return the index of the series this result belongs to (from 0)
     */
    int getSeriesIndex();

    /**
     * Whether the condition holds for this result.
     *
     * @param condition  the condition; null holds always
     * @param calculator the calculator the condition evaluates with
     * @return true when it holds
     */
    boolean evalWithCondition(Condition condition, Calculator calculator);
}
