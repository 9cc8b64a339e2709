package com.fr.chart.chartdata;

/**
 * Bubble data: per series the x, y and size of its bubbles. Bubbles have no categories; each
 * series is one legend entry.
 */
public class BubbleChartData extends AbstractChartData implements BubbleData {
    private Object[] names = new Object[0];
    private Object[][] x = new Object[0][];
    private Object[][] y = new Object[0][];
    private Object[][] size = new Object[0][];

    public void initsData(Object[] names, Object[][] x, Object[][] y, Object[][] size) {
        this.names = orEmpty(names);
        this.x = orEmpty(x);
        this.y = orEmpty(y);
        this.size = orEmpty(size);
    }

    /** Bubbles have no categories. */
    public int getCategoryLabelCount() {
        return 0;
    }

    public String getCategoryPresentLabel(int index) {
        return null;
    }

    public int getSeriesCount() {
        return names.length;
    }

    /** @return the name of a series */
    public String getSeriesName(int series) {
        return text(at(names, series));
    }

    /** @return the number of bubbles of a series (the shortest of its x, y and size lists) */
    public int getBubbleCount(int series) {
        int n = Integer.MAX_VALUE;
        for (Object[][] a : new Object[][][]{x, y, size}) {
            n = Math.min(n, series < a.length && a[series] != null ? a[series].length : 0);
        }
        return n;
    }

    /** @return the x of a bubble, null when it is no number */
    public Number getX(int series, int i) {
        return number(at(x, series, i));
    }

    /** @return the y of a bubble, null when it is no number */
    public Number getY(int series, int i) {
        return number(at(y, series, i));
    }

    /** @return the size of a bubble, null when it is no number */
    public Number getSize(int series, int i) {
        return number(at(size, series, i));
    }
}
