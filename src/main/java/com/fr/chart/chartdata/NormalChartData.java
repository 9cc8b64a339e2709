package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;

import java.io.Serializable;

/**
 * Category/series data: a value for each series and category, the original labels and the
 * labels as shown (after presents), and optional second and third category levels.
 */
public class NormalChartData implements NormalData, Serializable {
    private static final long serialVersionUID = 1L;

    private Object[] categoryLabels = new Object[0];
    private Object[] seriesLabels = new Object[0];
    private Object[][] values = new Object[0][];
    private Object[] categoryPresentLabels;
    private Object[] seriesPresentLabels;
    private Object[] secondCates = new Object[0];
    private Object[] thirdCates = new Object[0];

    public NormalChartData() {
    }

    /**
     * @param categories the category labels
     * @param series     the series names
     * @param values     one row of values per series, one value per category
     */
    public NormalChartData(Object[] categories, Object[] series, Object[][] values) {
        initsData(categories, series, values);
    }

    public void initsData(Object[] categories, Object[] series, Object[][] values) {
        // Null arrays become empty. The given arrays are kept, not copied.
        this.categoryLabels = categories == null ? new Object[0] : categories;
        this.seriesLabels = series == null ? new Object[0] : series;
        this.values = values == null ? new Object[0][] : values;
        // The shown labels belonged to the old labels, so new data drops them.
        this.categoryPresentLabels = null;
        this.seriesPresentLabels = null;
    }

    public int getCategoryLabelCount() {
        return categoryLabels.length;
    }

    public int getSeriesCount() {
        return seriesLabels.length;
    }

    /**
     * The value of a series at a category as a number.
     *
     * @param seriesIndex   the series
     * @param categoryIndex the category
     * @return the number, or null when the cell is missing or holds no number
     */
    public Number getValueAt(int seriesIndex, int categoryIndex) {
        // Any index outside the data, or a missing series row, gives null rather than an
        // exception.
        if (seriesIndex < 0 || seriesIndex >= values.length || values[seriesIndex] == null
                || categoryIndex < 0 || categoryIndex >= values[seriesIndex].length) {
            return null;
        }
        return Utils.objectToNumber(values[seriesIndex][categoryIndex], true);
    }

    /**
     * @param index the category
     * @return the category label as computed
     */
    public Object getCategoryOriginalLabel(int index) {
        return index >= 0 && index < categoryLabels.length ? categoryLabels[index] : null;
    }

    /**
     * @param index the series
     * @return the series name as computed
     */
    public Object getSeriesOriginalLabel(int index) {
        return index >= 0 && index < seriesLabels.length ? seriesLabels[index] : null;
    }

    public String getCategoryPresentLabel(int index) {
        return shown(categoryPresentLabels, categoryLabels, index);
    }

    /**
     * @param index the series
     * @return the series name as shown
     */
    public String getSeriesPresentLabel(int index) {
        return shown(seriesPresentLabels, seriesLabels, index);
    }

    /**
     * A shown array, when set, wins at every index it covers, even where its entry is null.
     * Indexes past its end fall back to the computed label. Example: shown [X] over labels [a, b]
     * shows X, b.
     */
    private static String shown(Object[] present, Object[] original, int index) {
        Object o = present != null && index >= 0 && index < present.length ? present[index]
                : (index >= 0 && index < original.length ? original[index] : null);
        return o == null ? null : Utils.objectToString(o);
    }

    /**
     * Sets the category labels as shown; null shows the labels as computed.
     *
     * @param labels the shown labels, one per category
     */
    public void setCategoryPresentLabels(Object[] labels) {
        this.categoryPresentLabels = labels;
    }

    /**
     * Sets the series names as shown; null shows the names as computed.
     *
     * @param labels the shown names, one per series
     */
    public void setSeriesPresentLabels(Object[] labels) {
        this.seriesPresentLabels = labels;
    }

    /**
     * The category labels as computed; the array itself, so reordering it reorders the data.
     *
     * @return the labels
     */
    public Object[] getCategory_array() {
        return categoryLabels;
    }

    /**
     * Replaces the category labels by the same labels in another order (after sorting). Shown
     * labels set before follow their labels.
     *
     * @param categories the labels
     */
    public void setCategory_array(Object[] categories) {
        // Each new label takes the shown label of the first unused equal old label, so duplicates
        // keep their own. Example: labels [a, b, a] shown [A1, B, A2], reordered to [a, a, b],
        // show [A1, A2, B]. A new label with no match, or an old one past the end of the shown
        // array, shows null.
        Object[] shown = null;
        if (categoryPresentLabels != null && categories != null) {
            shown = new Object[categories.length];
            boolean[] used = new boolean[categoryLabels.length];
            for (int i = 0; i < categories.length; i++) {
                for (int j = 0; j < categoryLabels.length; j++) {
                    if (!used[j] && ComparatorUtils.equals(categoryLabels[j], categories[i])) {
                        used[j] = true;
                        shown[i] = j < categoryPresentLabels.length ? categoryPresentLabels[j] : null;
                        break;
                    }
                }
            }
        }
        // Only the labels move, and the value rows are left as they are. A null array becomes
        // empty.
        this.categoryLabels = categories == null ? new Object[0] : categories;
        this.categoryPresentLabels = shown;
    }

    /**
     * The values, one row per series; the array itself, so replacing a row changes the data.
     *
     * @return the values
     */
    public Object[][] getSeries_value_2D() {
        return values;
    }

    public Object[] getSecondCates() {
        return secondCates;
    }

    public void setSecondCates(Object[] cates) {
        this.secondCates = cates == null ? new Object[0] : cates;
    }

    public Object[] getThirdCates() {
        return thirdCates;
    }

    public void setThirdCates(Object[] cates) {
        this.thirdCates = cates == null ? new Object[0] : cates;
    }
}
