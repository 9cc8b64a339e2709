package com.fr.chart.chartdata;

/**
 * Meter data: one meter per name, each with its value. The names are the categories.
 */
public class MeterChartData extends AbstractChartData implements MeterData {
    private Object[] names = new Object[0];
    private Object[] values = new Object[0];

    public void initsData(Object[] names, Object[] values) {
        this.names = orEmpty(names);
        this.values = orEmpty(values);
    }

    public int getCategoryLabelCount() {
        return names.length;
    }

    public String getCategoryPresentLabel(int index) {
        return text(at(names, index));
    }

    /** Each meter shows one value. */
    public int getSeriesCount() {
        // One series whenever there is a meter. The values array is not checked against the names,
        // and its length never changes the counts.
        return names.length == 0 ? 0 : 1;
    }

    /** @return the value of a meter, null when it is no number */
    public Number getValue(int index) {
        return number(at(values, index));
    }
}
