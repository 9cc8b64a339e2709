package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.Bar2DPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A plot of bars: vertical columns, or horizontal bars when the category axis is on the left;
 * side by side, or stacked. Kept inside &lt;CategoryPlot&gt; with a &lt;Bar2DAttr&gt; child.
 */
public class Bar2DPlot extends BarPlot {

    private static final long serialVersionUID = 1L;
    /** The series overlap of bars side by side: a small gap between them. */
    public static final double DEFAULT_SERIES_OVERLAP = -0.15;
    /**
     * Shared with Bar3DPlot's demo data: six categories and two series, where each row of values
     * belongs to one series.
     */
    static final Object[] DEMO_CATEGORIES = {"A", "B", "C", "D", "E", "F"};
    static final Object[] DEMO_SERIES = {"N", "C"};
    static final Object[][] DEMO_VALUES = {
            {"30", "46", "28", "54", "70", "85"},
            {"36", "75", "53", "57", "40", "45"},
    };

    private boolean isSimulation3D = true;

    public Bar2DPlot() {
        this(false);
    }

    /**
     * @param stacked whether the series of a category stack on each other (they overlap fully)
     */
    public Bar2DPlot(boolean stacked) {
        super(stacked);
    }

    /**
     * @return true for horizontal bars: the category axis is on the left (position 2) or right (4)
     */
    public boolean isHorizontal() {
        // A missing category axis counts as position 3, the position setHorizontal gives for
        // vertical bars.
        int position = getxAxis() == null ? 3 : getxAxis().getPosition();
        return position == 2 || position == 4;
    }

    /**
     * Makes the bars horizontal (category axis left, value axis bottom) or vertical.
     */
    public void setHorizontal(boolean horizontal) {
        // Each axis moves only when present. The positions pair up as 2/3/1 for horizontal and
        // 3/2/4 for vertical, but isHorizontal reads only the category axis.
        if (getxAxis() != null) {
            getxAxis().setPosition(horizontal ? 2 : 3);
        }
        if (getyAxis() != null) {
            getyAxis().setPosition(horizontal ? 3 : 2);
        }
        if (getSecondAxis() != null) {
            getSecondAxis().setPosition(horizontal ? 1 : 4);
        }
    }

    public void setSimulation3D(boolean simulation3D) {
        this.isSimulation3D = simulation3D;
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        Bar2DPlotGlyph glyph = new Bar2DPlotGlyph();
        installBarGlyph(glyph, chartData);
        glyph.setSimulation3D(isSimulation3D);
        // The direction is worked out from the axis position on each call and is never stored.
        glyph.setHorizontal(isHorizontal());
        return glyph;
    }

    public boolean isSupportTrendLine() {
        // Stacked bars offer no trend line.
        return !isStacked();
    }

    public boolean isSupportSeriesDrag() {
        return true;
    }

    public boolean isSupportAxisReverse() {
        return true;
    }

    public boolean isSupportMoreCate() {
        return true;
    }

    public String getPlotName() {
        return prefixedPlotName(Inter.getLocText(isHorizontal() ? "FR-Chart-Type_Bar" : "FR-Chart-Type_Column"));
    }

    public boolean matchPlotType(Plot plot) {
        // Vertical and horizontal bars are different plot types, so changing the direction changes
        // the type.
        return plot instanceof Bar2DPlot && ((Bar2DPlot) plot).isHorizontal() == isHorizontal();
    }

    public ChartData defaultChartData() {
        return new NormalChartData(DEMO_CATEGORIES, DEMO_SERIES, DEMO_VALUES);
    }

    public ChartTypeValueCollection getPlotType() {
        return isHorizontal() ? ChartTypeValueCollection.BAR : ChartTypeValueCollection.COLUMN;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // This runs after super.readXML, which reads the overlap and gap from this same element. A
        // missing attribute gives true.
        if (reader.isChildNode() && "Bar2DAttr".equals(reader.getTagName())) {
            isSimulation3D = reader.getAttrAsBoolean("isSimulation3D", true);
        }
    }

    protected String barAttrTag() {
        return "Bar2DAttr";
    }

    protected void writeMoreBarAttr(XMLPrintWriter writer) {
        writer.attr("isSimulation3D", isSimulation3D);
    }

    public boolean equals(Object obj) {
        // The direction is not compared here; it rests on the axes that the superclass compares.
        return obj instanceof Bar2DPlot && super.equals(obj)
                && ((Bar2DPlot) obj).isSimulation3D == isSimulation3D;
    }

    public boolean accept(Class<? extends Plot> plotClass) {
        return Bar2DPlot.class.equals(plotClass);
    }
}
