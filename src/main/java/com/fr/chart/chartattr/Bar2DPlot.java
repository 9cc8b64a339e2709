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
public class Bar2DPlot extends CategoryPlot {

    private static final long serialVersionUID = 1L;
    /** The series overlap of bars side by side: a small gap between them. */
    public static final double DEFAULT_SERIES_OVERLAP = -0.15;
    static final Object[] DEMO_CATEGORIES = {"A", "B", "C", "D", "E", "F"};
    static final Object[] DEMO_SERIES = {"N", "C"};
    static final Object[][] DEMO_VALUES = {
            {"30", "46", "28", "54", "70", "85"},
            {"36", "75", "53", "57", "40", "45"},
    };

    private double seriesOverlapPercent = DEFAULT_SERIES_OVERLAP;
    private double categoryIntervalPercent = 1.0;
    private boolean isSimulation3D = true;

    public Bar2DPlot() {
        this(false);
    }

    /**
     * @param stacked whether the series of a category stack on each other (they overlap fully)
     */
    public Bar2DPlot(boolean stacked) {
        setStacked(stacked);
        if (stacked) {
            seriesOverlapPercent = 1;
        }
    }

    /**
     * @return true for horizontal bars: the category axis is on the left (position 2) or right (4)
     */
    public boolean isHorizontal() {
        int position = getxAxis() == null ? 3 : getxAxis().getPosition();
        return position == 2 || position == 4;
    }

    /**
     * Makes the bars horizontal (category axis left, value axis bottom) or vertical.
     */
    public void setHorizontal(boolean horizontal) {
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

    public void setSeriesOverlapPercent(double seriesOverlapPercent) {
        this.seriesOverlapPercent = seriesOverlapPercent;
    }

    public void setCategoryIntervalPercent(double categoryIntervalPercent) {
        this.categoryIntervalPercent = categoryIntervalPercent;
    }

    public void setSimulation3D(boolean simulation3D) {
        this.isSimulation3D = simulation3D;
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        Bar2DPlotGlyph glyph = new Bar2DPlotGlyph();
        install4PlotGlyph(glyph, chartData);
        installAxisGlyph(glyph, chartData);
        glyph.setSeriesOverlapPercent(seriesOverlapPercent);
        glyph.setCategoryIntervalPercent(categoryIntervalPercent);
        glyph.setSimulation3D(isSimulation3D);
        glyph.setStacked(isStacked());
        glyph.setHorizontal(isHorizontal());
        return glyph;
    }

    public boolean isSupportTrendLine() {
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
        String name = Inter.getLocText(isHorizontal() ? "FR-Chart-Type_Bar" : "FR-Chart-Type_Column");
        if (isStacked()) {
            name = Inter.getLocText("FR-Chart-Type_Stacked") + name;
        }
        if (getyAxis() != null && getyAxis().isPercentage()) {
            name = Inter.getLocText("Chart-Use_Percent") + name;
        }
        return name;
    }

    public boolean matchPlotType(Plot plot) {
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
        if (reader.isChildNode() && "Bar2DAttr".equals(reader.getTagName())) {
            seriesOverlapPercent = reader.getAttrAsDouble("seriesOverlapPercent", seriesOverlapPercent);
            categoryIntervalPercent = reader.getAttrAsDouble("categoryIntervalPercent", categoryIntervalPercent);
            isSimulation3D = reader.getAttrAsBoolean("isSimulation3D", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CategoryPlot");
        super.writeXML(writer);
        writer.startTAG("Bar2DAttr").attr("seriesOverlapPercent", seriesOverlapPercent)
                .attr("categoryIntervalPercent", categoryIntervalPercent)
                .attr("isSimulation3D", isSimulation3D).end();
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof Bar2DPlot && super.equals(obj)
                && ((Bar2DPlot) obj).seriesOverlapPercent == seriesOverlapPercent
                && ((Bar2DPlot) obj).categoryIntervalPercent == categoryIntervalPercent
                && ((Bar2DPlot) obj).isSimulation3D == isSimulation3D;
    }

    public boolean accept(Class<? extends Plot> plotClass) {
        return Bar2DPlot.class.equals(plotClass);
    }
}
