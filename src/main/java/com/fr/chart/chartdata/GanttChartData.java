package com.fr.chart.chartdata;

/**
 * Gantt data: per step (row) the planned and real start and end of each item and its progress.
 * The steps are the categories, the items the series.
 */
public class GanttChartData extends AbstractChartData implements GanttData {
    private Object[] steps = new Object[0];
    private Object[] items = new Object[0];
    private Object[][] planStart = new Object[0][];
    private Object[][] planEnd = new Object[0][];
    private Object[][] realStart = new Object[0][];
    private Object[][] realEnd = new Object[0][];
    private Object[][] progress = new Object[0][];

    /**
     * The items come last, after the five value arrays.
     */
    public void initsData(Object[] steps, Object[][] planStart, Object[][] planEnd, Object[][] realStart,
                          Object[][] realEnd, Object[][] progress, Object[] items) {
        // Each null array becomes empty, so the counts are 0 and every getter gives null.
        this.steps = orEmpty(steps);
        this.planStart = orEmpty(planStart);
        this.planEnd = orEmpty(planEnd);
        this.realStart = orEmpty(realStart);
        this.realEnd = orEmpty(realEnd);
        this.progress = orEmpty(progress);
        this.items = orEmpty(items);
    }

    public int getCategoryLabelCount() {
        // The count comes from the steps alone; value rows may be shorter, and reads past their
        // end give null.
        return steps.length;
    }

    public String getCategoryPresentLabel(int index) {
        return text(at(steps, index));
    }

    public int getSeriesCount() {
        // The count comes from the item names alone.
        return items.length;
    }

    /** @return the name of an item */
    public String getItem(int index) {
        return text(at(items, index));
    }

    /** @return the planned start of an item at a step, as given (a date or a text) */
    public Object getPlanStart(int step, int item) {
        // The arrays are indexed [step][item], e.g. planStart[1][0] is the first item's planned
        // start at the second step.
        return at(planStart, step, item);
    }

    /** @return the planned end of an item at a step */
    public Object getPlanEnd(int step, int item) {
        return at(planEnd, step, item);
    }

    /** @return the real start of an item at a step */
    public Object getRealStart(int step, int item) {
        return at(realStart, step, item);
    }

    /** @return the real end of an item at a step */
    public Object getRealEnd(int step, int item) {
        return at(realEnd, step, item);
    }

    /** @return the progress of an item at a step, null when it is no number */
    public Number getProgress(int step, int item) {
        return number(at(progress, step, item));
    }
}
