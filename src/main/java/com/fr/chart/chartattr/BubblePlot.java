/*
 * Builds bubble charts from bubble data. Each point of a series becomes a DataPoint4Bubble with x,
 * y and size, drawn in a BubblePlotGlyph between a value axis across the chart and one going up.
 * createPlotGlyph installs the shared plot parts and copies the bubble settings. It then gives
 * each axis glyph a range that range() works out from the data, with 0 always included. xyData
 * decides which data is used: anything but BubbleChartData yields no series and the default range
 * of 0 to 10. readXML and writeXML keep the bubble settings in a BubbleAttr child and each axis
 * inside its own axis element.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.chartdata.BubbleChartData;
import com.fr.chart.chartdata.ScatterChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.BubblePlotGlyph;
import com.fr.chart.chartglyph.DataPoint4Bubble;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A plot of bubbles: each bubble of a series stands at (x, y) with an area for its size, on a
 * value axis across (x, bottom) and a value axis up (y, left). Kept as &lt;BubblePlot&gt;.
 */
public class BubblePlot extends Plot {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "BubblePlot";
    /**
     * Diameter of the largest bubble when none is set, or when BubbleAttr lacks the attribute.
     */
    private static final int DEFAULT_MAX_BUBBLE_PIXEL = 60;
    /**
     * Width added to a range whose min and max are equal, so the axis never has zero span.
     */
    private static final double EMPTY_RANGE = 10d;

    /** Demo data: two series of three bubbles; also the template of the bubbles in map areas. */
    public static final BubbleChartData BUBBLE_CHART_DATA = new BubbleChartData();

    static {
        // Filled once when the class loads. defaultChartData returns this same object to every
        // plot, so changing it changes every plot's default data.
        BUBBLE_CHART_DATA.initsData(new Object[]{"N", "C"},
                new Object[][]{{"10", "30", "50"}, {"20", "40", "60"}},
                new Object[][]{{"30", "60", "40"}, {"50", "20", "70"}},
                new Object[][]{{"10", "20", "30"}, {"25", "15", "35"}});
    }

    /**
     * Position 3 is the bottom and 2 the left, the same way Bar2DPlot reads axis positions.
     */
    private Axis xAxis = new ValueAxis(3);
    private Axis yAxis = new ValueAxis(2);
    private int maxBubblePixel = DEFAULT_MAX_BUBBLE_PIXEL;
    private boolean showNegativeBubble = false;

    public Axis getxAxis() {
        return xAxis;
    }

    public void setxAxis(Axis xAxis) {
        this.xAxis = xAxis;
    }

    public Axis getyAxis() {
        return yAxis;
    }

    public void setyAxis(Axis yAxis) {
        this.yAxis = yAxis;
    }

    /**
     * @param maxBubblePixel the diameter in pixels of the largest bubble
     */
    public void setMaxBubblePixel(int maxBubblePixel) {
        this.maxBubblePixel = maxBubblePixel;
    }

    /**
     * @return the data as the points of this plot (bubble data), null when this plot draws none of it
     */
    protected ScatterChartData xyData(ChartData data) {
        // Scatter data that is not bubble data also gives null here, so neither series nor range
        // is built from it.
        return data instanceof BubbleChartData ? (ScatterChartData) data : null;
    }

    /**
     * One series per data series, one point per bubble (x, y as value, size; 1 for scatter data).
     */
    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        ScatterChartData sdata = xyData(data);
        // Without bubble data, no series are added and no labels are made.
        if (sdata == null) {
            return;
        }
        for (int i = 0; i < sdata.getSeriesCount(); i++) {
            DataSeries ds = createDataSeries(i);
            ds.setSeriesName(sdata.getSeriesName(i));
            plotGlyph.addSeries(ds);
            for (int j = 0; j < sdata.getPointCount(i); j++) {
                DataPoint4Bubble dp = new DataPoint4Bubble();
                dp.setSeriesIndex(i);
                dp.setCategoryIndex(j);
                dp.setSeriesName(sdata.getSeriesName(i));
                Number x = sdata.getX(i, j);
                Number y = sdata.getY(i, j);
                // Scatter data carries no sizes, so each of its points gets size 1.
                Number size = sdata instanceof BubbleChartData ? ((BubbleChartData) sdata).getSize(i, j) : Integer.valueOf(1);
                // A missing x, y or size marks the point as null, and the missing parts fall back
                // to 0. For example, x 10, y missing and size 5 gives (10, 0, 5) marked null.
                dp.setValueIsNull(x == null || y == null || size == null);
                dp.setX(x == null ? 0 : x.doubleValue());
                dp.setValue(y == null ? 0 : y.doubleValue());
                dp.setSizeValue(size == null ? 0 : size.doubleValue());
                ds.addDataPoint(dp);
            }
        }
        // Labels are made only after every series and point has been added.
        createDataPointLabel(plotGlyph);
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        BubblePlotGlyph glyph = new BubblePlotGlyph();
        install4PlotGlyph(glyph, chartData);
        glyph.setMaxBubblePixel(maxBubblePixel);
        glyph.setShowNegativeBubble(showNegativeBubble);

        AxisGlyph xGlyph = xAxis.createAxisGlyph(chartData);
        xGlyph.setAxisType(X_AXIS);
        // true selects the x values and false the y values. For example, x values from 10 to 60
        // give the axis 0 to 60.
        double[] range = range(chartData, true);
        xGlyph.initMinMaxValue(range[0], range[1]);
        glyph.setxAxisGlyph(xGlyph);

        AxisGlyph yGlyph = yAxis.createAxisGlyph(chartData);
        yGlyph.setAxisType(Y_AXIS);
        range = range(chartData, false);
        yGlyph.initMinMaxValue(range[0], range[1]);
        glyph.setyAxisGlyph(yGlyph);
        return glyph;
    }

    /**
     * {min, max} of the bubbles' x (or y), 0 included; an empty or flat range spans 10.
     */
    protected double[] range(ChartData data, boolean isX) {
        // Starting both ends at 0 keeps 0 in every range: values 20..60 give {0, 60}, and values
        // -5..-1 give {-5, 0}.
        double min = 0d;
        double max = 0d;
        ScatterChartData bdata = xyData(data);
        if (bdata != null) {
            for (int i = 0; i < bdata.getSeriesCount(); i++) {
                for (int j = 0; j < bdata.getPointCount(i); j++) {
                    Number n = isX ? bdata.getX(i, j) : bdata.getY(i, j);
                    // Missing values are skipped instead of being counted.
                    if (n != null) {
                        min = Math.min(min, n.doubleValue());
                        max = Math.max(max, n.doubleValue());
                    }
                }
            }
        }
        // This holds when there is no usable data or every value is 0, so {0, 0} becomes {0, 10}.
        if (max == min) {
            max += EMPTY_RANGE;
        }
        return new double[]{min, max};
    }

    public ChartData createNullChartData() {
        BubbleChartData data = new BubbleChartData();
        data.initsData(new Object[]{""}, new Object[][]{{""}}, new Object[][]{{""}}, new Object[][]{{""}});
        return data;
    }

    public String getPlotName() {
        return Inter.getLocText("FR-Chart-Type_Bubble");
    }

    public boolean matchPlotType(Plot plot) {
        // Compares the exact class, so neither null nor a subclass of BubblePlot matches.
        return plot != null && plot.getClass() == BubblePlot.class;
    }

    public ChartData defaultChartData() {
        return BUBBLE_CHART_DATA;
    }

    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.BUBBLE;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only child elements carry the bubble settings or the axes.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("BubbleAttr".equals(tagName)) {
            // Missing attributes fall back to the defaults, not to the current values.
            maxBubblePixel = reader.getAttrAsInt("maxBubblePixel", DEFAULT_MAX_BUBBLE_PIXEL);
            showNegativeBubble = reader.getAttrAsBoolean("showNegativeBubble", false);
        } else if (X_AXIS.equals(tagName) || Y_AXIS.equals(tagName)) {
            // A one-slot array lets the anonymous reader hand its result back.
            final Axis[] axis = new Axis[1];
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    // Takes the first child that reads as an Axis. A child that reads as something
                    // else leaves the slot empty, so the next child is tried.
                    if (r.isChildNode() && axis[0] == null) {
                        XMLable x = GeneralXMLTools.readXMLable(r);
                        axis[0] = x instanceof Axis ? (Axis) x : null;
                    }
                }
            });
            // An axis element with no readable axis keeps the current axis.
            if (axis[0] != null && X_AXIS.equals(tagName)) {
                xAxis = axis[0];
            } else if (axis[0] != null) {
                yAxis = axis[0];
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes the plot settings, then BubbleAttr, then the x and y axis elements, matching the
        // tags readXML checks.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("BubbleAttr").attr("maxBubblePixel", maxBubblePixel)
                .attr("showNegativeBubble", showNegativeBubble).end();
        writer.startTAG(X_AXIS);
        // Both axes must be non-null here and in clone, as they are used without a null check.
        xAxis.writeXML(writer);
        writer.end();
        writer.startTAG(Y_AXIS);
        yAxis.writeXML(writer);
        writer.end();
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        BubblePlot cloned = (BubblePlot) super.clone();
        // The axes are cloned so that changing the copy's axes leaves this plot's axes as they
        // are.
        cloned.xAxis = (Axis) xAxis.clone();
        cloned.yAxis = (Axis) yAxis.clone();
        return cloned;
    }

    public boolean equals(Object obj) {
        // On top of the base plot's fields, compares the largest bubble size, the negative-bubble
        // setting and both axes.
        return obj instanceof BubblePlot && super.equals(obj)
                && ((BubblePlot) obj).maxBubblePixel == maxBubblePixel
                && ((BubblePlot) obj).showNegativeBubble == showNegativeBubble
                && ComparatorUtils.equals(((BubblePlot) obj).xAxis, xAxis)
                && ComparatorUtils.equals(((BubblePlot) obj).yAxis, yAxis);
    }

    public boolean accept(Class<? extends Plot> plotClass) {
        return BubblePlot.class.equals(plotClass);
    }
}
