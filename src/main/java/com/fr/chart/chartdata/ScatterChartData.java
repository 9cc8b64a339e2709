package com.fr.chart.chartdata;

/**
 * Scatter data: per series the x and y of its points. Points have no categories.
 */
public class ScatterChartData extends AbstractChartData implements ScatterData {
    private Object[] names = new Object[0];
    private Object[][] x = new Object[0][];
    private Object[][] y = new Object[0][];

    /**
     * Row i of x and y belongs to names[i]. The series count comes from names alone, so rows of x
     * or y past its length are never reached through getSeriesCount.
     */
    public void initsData(Object[] names, Object[][] x, Object[][] y) {
        this.names = orEmpty(names);
        this.x = orEmpty(x);
        this.y = orEmpty(y);
    }

    /** Points have no categories. */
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

    /** @return the number of points of a series (the shorter of its x and y lists) */
    public int getPointCount(int series) {
        // A missing or null row counts as no points. Five x values and three y values give 3
        // points, and the unpaired x values are never read.
        int nx = series < x.length && x[series] != null ? x[series].length : 0;
        int ny = series < y.length && y[series] != null ? y[series].length : 0;
        return Math.min(nx, ny);
    }

    /** @return the x of a point, null when it is no number */
    public Number getX(int series, int i) {
        return number(at(x, series, i));
    }

    /** @return the y of a point, null when it is no number */
    public Number getY(int series, int i) {
        return number(at(y, series, i));
    }
}
