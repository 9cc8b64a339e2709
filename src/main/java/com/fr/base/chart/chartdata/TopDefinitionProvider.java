package com.fr.base.chart.chartdata;

import com.fr.base.present.Present;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLable;

/**
 * A chart's data definition: where the data comes from and how the computed data is cut down
 * (top categories and series) and presented.
 */
public interface TopDefinitionProvider extends XMLable, FCloneable {

    /**
     * Applies the top-N and present settings to data computed by this definition.
     *
     * @param data the computed data
     * @param c    the calculator the presents evaluate with
     * @return the data to draw
     */
    ChartData createTopChartData(ChartData data, Calculator c);

    /**
     * The names of the parameters and widgets this definition's formulas depend on.
     *
     * @param cal the calculator
     * @return the names, never null
     */
    String[] dependence(CalculatorProvider cal);

    /**
     * Shifts cell references in this definition's formulas after rows or columns were inserted or deleted.
     *
     * @param mod the insert or delete
     */
    void modDefinitionFormulaString(MOD_COLUMN_ROW mod);

    /**
     * The number of extra category levels (0 for plain categories).
     *
     * @return the count of extra levels
     */
    int getMoreCateSize();

    /**
     * How category labels are shown.
     *
     * @return the present, or null for the raw value
     */
    Present getCategoryPresent();

    /**
     * Sets how category labels are shown.
     *
     * @param present the present, or null for the raw value
     */
    void setCategoryPresent(Present present);

    /**
     * How series names are shown.
     *
     * @return the present, or null for the raw value
     */
    Present getSeriesPresent();

    /**
     * Sets how series names are shown.
     *
     * @param present the present, or null for the raw value
     */
    void setSeriesPresent(Present present);
}
