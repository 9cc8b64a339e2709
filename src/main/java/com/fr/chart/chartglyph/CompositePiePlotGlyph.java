package com.fr.chart.chartglyph;

/**
 * A pie whose small slices (shares below the small percent) leave the main pie: the plot's last
 * series gathers them into one slice of the main pie, and a smaller pie beside it shows them
 * one by one.
 */
public class CompositePiePlotGlyph extends PiePlotGlyph {

    /** The share of each category's cell the main pie takes. */
    private static final double MAIN_SHARE = 0.65;

    private int subType = 3;
    private double smallPercent = 0.05;

    public int getSubType() {
        return subType;
    }

    /**
     * @param subType the kind of composite pie the model chose
     */
    public void setSubType(int subType) {
        this.subType = subType;
    }

    public double getSmallPercent() {
        return smallPercent;
    }

    public void setSmallPercent(double smallPercent) {
        this.smallPercent = smallPercent;
    }

    protected double getMainPieShare() {
        return MAIN_SHARE;
    }

    /**
     * The gathering slice (of the last series) and the slices of at least the small percent stay
     * in the main pie.
     */
    protected boolean isInMainPie(DataPoint dp) {
        return dp.getSeriesIndex() == getSeriesSize() - 1 || dp.getPercentValue() >= smallPercent;
    }

    public boolean equals(Object obj) {
        return obj instanceof CompositePiePlotGlyph && super.equals(obj)
                && ((CompositePiePlotGlyph) obj).subType == subType
                && ((CompositePiePlotGlyph) obj).smallPercent == smallPercent;
    }

    public int hashCode() {
        return super.hashCode();
    }
}
