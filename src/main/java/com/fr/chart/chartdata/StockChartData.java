package com.fr.chart.chartdata;

/**
 * Stock data: per category (day) the open, high, low and close prices and the volume, with the
 * names shown for these five values.
 */
public class StockChartData extends AbstractChartData implements StockData {
    /** Positions of the five values. */
    public static final int OPEN = 0, HIGH = 1, LOW = 2, CLOSE = 3, VOLUME = 4;

    private Object[] categories = new Object[0];
    private Object[][] values = new Object[5][0];
    private StockLabel label = new StockLabel();

    public void initsData(Object[] categories, Object[] open, Object[] high, Object[] low, Object[] close, Object[] volume) {
        this.categories = orEmpty(categories);
        // The rows follow the OPEN to VOLUME positions, so the argument order here must match
        // those constants.
        this.values = new Object[][]{orEmpty(open), orEmpty(high), orEmpty(low), orEmpty(close), orEmpty(volume)};
    }

    public void initLabels(StockLabel label) {
        // Null resets to the default names rather than keeping the earlier labels.
        this.label = label == null ? new StockLabel() : label;
    }

    public int getCategoryLabelCount() {
        return categories.length;
    }

    public String getCategoryPresentLabel(int index) {
        return text(at(categories, index));
    }

    /** The five values (open, high, low, close, volume) are the series. */
    public int getSeriesCount() {
        // Always 5, even before initsData or with empty arrays, because values holds one row per
        // kind.
        return values.length;
    }

    /**
     * @param kind  {@link #OPEN}, {@link #HIGH}, {@link #LOW}, {@link #CLOSE} or {@link #VOLUME}
     * @param index the category
     * @return the value, null when it is no number
     */
    public Number getValue(int kind, int index) {
        return number(at(values, kind, index));
    }

    /** @return the names shown for the five values */
    public StockLabel getStockLabel() {
        return label;
    }
}
