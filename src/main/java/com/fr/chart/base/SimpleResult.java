package com.fr.chart.base;

import com.fr.data.condition.Result;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * A series known only by its index, for the conditions that pick series by index. Conditions
 * see the index under {@link ChartConstants#SERIES_INDEX} counted from 1, as saved conditions
 * count it (older files stored the position from 0 and are read back plus one).
 */
public class SimpleResult implements Result {

    private final int seriesIndex;

    /**
     * @param seriesIndex the index of the series, from 0
     */
    public SimpleResult(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public boolean evalWithCondition(Condition condition, Calculator calculator) {
        // No condition means every series matches.
        if (condition == null) {
            return true;
        }
        AbstractNameSpace ns = new AbstractNameSpace() {
            public Object getVariable(Object name, CalculatorProvider c) {
                // Conditions count series from 1, so the series at index 0 is seen as 1. Any other
                // name gets null from this namespace.
                return ComparatorUtils.equals(ChartConstants.SERIES_INDEX, name) ? Integer.valueOf(seriesIndex + 1) : null;
            }
        };
        // The namespace lives only for this evaluation. Removing it in finally keeps it off the
        // calculator even when eval throws.
        calculator.pushNameSpace(ns);
        try {
            return condition.eval(null, calculator);
        } finally {
            calculator.removeNameSpace(ns);
        }
    }
}
