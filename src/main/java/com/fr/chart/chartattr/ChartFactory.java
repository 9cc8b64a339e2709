package com.fr.chart.chartattr;

import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.CustomAttr;

/**
 * Set-up of chart parts that several plots share.
 */
public final class ChartFactory {

    private ChartFactory() {
    }

    /**
     * Puts a combined plot's map from series to drawing types back to its start after its
     * conditions were cleared: no type condition is left, so every series is drawn by the
     * default type attribute, and both collections have a combined-plot attribute as default
     * (the plot reads its defaults as such).
     *
     * @param plot the combined plot
     */
    public static void createSeriesMap4CustomPlot(CustomPlot plot) {
        ConditionCollection types = plot.getCustomTypeCondition();
        // Clearing first leaves no old type condition behind, so the default attribute alone
        // decides the type of every series.
        types.clearConditionAttr();
        // An existing CustomAttr default is kept with its settings; only a default of another kind
        // is replaced.
        if (!(types.getDefaultAttr() instanceof CustomAttr)) {
            types.setDefaultAttr(new CustomAttr());
        }
        ConditionCollection conditions = plot.getConditionCollection();
        // A plot without a condition collection is left as it is here.
        if (conditions != null && !(conditions.getDefaultAttr() instanceof CustomAttr)) {
            conditions.setDefaultAttr(new CustomAttr());
        }
    }
}
