package com.fr.chart.base;

/**
 * The enumerations of the chart settings.
 */
public class ChartEnumDefinitions {

    private ChartEnumDefinitions() {
    }

    /**
     * How a map shows the values of its areas: coloured areas, or bubbles, pies or columns drawn
     * on the areas. Saved by name.
     */
    public enum MapType {
        /**
         * Values are saved by name, so renaming a constant stops older files from reading it.
         */
        Map_Normal, Map_Bubble, Map_Pie, Map_Column
    }
}
