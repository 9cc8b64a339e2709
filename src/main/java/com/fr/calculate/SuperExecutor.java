package com.fr.calculate;

import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.FArray;

import java.util.List;

/**
 * The sheet executor as chart data definitions see it: it turns the results of cell formulas
 * (arrays of expanded cells) into sorted cells and into grids of values.
 */
public interface SuperExecutor {

    /**
     * The expanded cells held in an array of formula results, sorted by position.
     *
     * @param array           the formula results
     * @param isForcedRefresh true to drop repeated cells
     * @return the cells
     */
    BoxCEProvider[] collectAndSortAsBoxArray(FArray array, boolean isForcedRefresh);

    /**
     * Whether every element of the array is an array of expanded cells.
     *
     * @param array the formula results
     * @return true when all are cells and there is at least one
     */
    boolean checkAllBoxCE(FArray array);

    /**
     * The value of a cell value for a chart: a formula is evaluated, a present applied.
     *
     * @param value the cell value
     * @return the chart value
     */
    Object dealChartValueFormula(Object value);

    /**
     * The values of the cells of an array as a grid (rows and columns of the result).
     *
     * @param array the formula results
     * @return the grid
     */
    Object[][] boxCE2Array2D(FArray array);

    /**
     * The values of value cells as a grid of series by category, with multi-level categories
     * gathered into the lists.
     *
     * @param rowFormulaArray     the series cells
     * @param columnFormulaArray  the category cells
     * @param table2DFormulaArray the value cells
     * @param resultRowList       receives the categories
     * @param resultColumnList    receives the second-level categories
     * @param resultTable2DList   receives the third-level categories
     * @return the grid
     */
    Object[][] boxCE2Array2D4List(BoxCEProvider[] rowFormulaArray, BoxCEProvider[] columnFormulaArray,
                                  BoxCEProvider[] table2DFormulaArray, List resultRowList, List resultColumnList, List resultTable2DList);

    /**
     * The values of value cells as a grid of series by category.
     *
     * @param rowFormulaArray     the series cells
     * @param columnFormulaArray  the category cells
     * @param table2DFormulaArray the value cells
     * @return the grid
     */
    Object[][] boxCE2Array2D(BoxCEProvider[] rowFormulaArray, BoxCEProvider[] columnFormulaArray, BoxCEProvider[] table2DFormulaArray);
}
