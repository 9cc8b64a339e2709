package com.fr.chart.chartdata;

/**
 * Bubble data: per series the x, y and size of its bubbles. Bubbles have no categories; each
 * series is one legend entry.
 */
public class BubbleChartData extends ScatterChartData implements BubbleData {
    private Object[][] size = new Object[0][];

    public void initsData(Object[] names, Object[][] x, Object[][] y, Object[][] size) {
        initsData(names, x, y);
        // A null array becomes empty, which leaves every series with no bubbles.
        this.size = orEmpty(size);
    }

    /** @return the number of bubbles of a series (the shortest of its x, y and size lists) */
    public int getPointCount(int series) {
        // E.g. a series with 5 x and y values but 3 sizes has 3 bubbles; a series without a size
        // row has none.
        return Math.min(super.getPointCount(series), series < size.length && size[series] != null ? size[series].length : 0);
    }

    /** @return the size of a bubble, null when it is no number */
    public Number getSize(int series, int i) {
        return number(at(size, series, i));
    }
}
