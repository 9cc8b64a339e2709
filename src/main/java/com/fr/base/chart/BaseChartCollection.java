package com.fr.base.chart;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLable;

import java.util.List;

/**
 * The charts of one cell, float element or chart block, as the report engine sees them: it
 * resolves their formulas, computes their data and turns them into a painter.
 */
public interface BaseChartCollection extends XMLable, FCloneable {

    /**
     * Adds a chart under the default name.
     *
     * @param chart the chart
     */
    void addChart(BaseChart chart);

    /**
     * The number of charts.
     *
     * @return the count
     */
    int getChartCount();

    /**
     * The chart at an index.
     *
     * @param index the index
     * @return the chart
     */
    BaseChart getChartWithIndex(int index);

    /**
     * The name of the chart at an index.
     *
     * @param index the index
     * @return the name
     */
    String getChartName(int index);

    /**
     * The chart shown first.
     *
     * @return the selected chart, or null when there is none
     */
    BaseChart getSelectedChart();

    /**
     * The plot kind of the selected chart.
     *
     * @return the kind, empty when there is no chart
     */
    String getPlotType();

    /**
     * Gives the selected chart another plot.
     *
     * @param plot the new plot
     */
    void switchPlot(BasePlot plot);

    /**
     * Whether the page shows a refresh button for these charts.
     *
     * @return true to show it
     */
    boolean isNeedRefreshButton();

    /**
     * Sets the id the web page finds the charts by.
     *
     * @param id the id
     */
    void setID(String id);

    /**
     * Sets the index of the sheet the charts sit on.
     *
     * @param index the sheet index
     */
    void setSheetIndex(int index);

    /**
     * Sets the name of the form element case the charts sit in.
     *
     * @param name the name
     */
    void setECName(String name);

    /**
     * The names of the parameters and widgets the charts' formulas depend on.
     *
     * @param cal the calculator
     * @return the names
     */
    String[] dependence(CalculatorProvider cal);

    /**
     * Replaces the formulas of the charts (names, titles, definitions) by their values.
     *
     * @param calculator the calculator
     */
    void dealFormula(Calculator calculator);

    /**
     * The formulas of the charts in the order they must be calculated.
     *
     * @param calculator the calculator
     * @return the formulas
     */
    List buidExecuteSequenceList(Calculator calculator);

    /**
     * The block attributes the calculator holds for a chart block.
     *
     * @param calculator the calculator
     * @return the block attributes
     */
    List getCalculatorBlockAttr(Calculator calculator);

    /**
     * A painter with the size and ids set and no chart data yet.
     *
     * @param calculator the calculator
     * @param width      the width in pixels
     * @param height     the height in pixels
     * @return the painter
     */
    BaseChartPainter createChartPainterNoData(Calculator calculator, int width, int height);

    /**
     * Resolves the formulas, computes the data from table data and report definitions, and gives
     * the painter of the charts.
     *
     * @param calculator the calculator
     * @param width      the width in pixels
     * @param height     the height in pixels
     * @return the painter, or null when there is no chart
     */
    BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator calculator, int width, int height);

    /**
     * Shifts cell references in the charts' formulas after rows or columns were inserted or deleted.
     *
     * @param mod the insert or delete
     */
    void modFormulaString(MOD_COLUMN_ROW mod);
}
