package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.ChartAxisPosition;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.CategoryAxisGlyph;
import com.fr.chart.chartglyph.RectanglePlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * A plot of series over categories with a category axis (x), a value axis (y, left) and a second
 * value axis (right) for the series that conditions place there; the series may be stacked.
 * The axes are kept as &lt;xAxis&gt;&lt;CategoryAxis class&gt;..., &lt;yAxis&gt;, &lt;secondAxis&gt;.
 */
public abstract class CategoryPlot extends Plot {

    private static final long serialVersionUID = 1L;
    private static final double EMPTY_RANGE = 10d;

    /**
     * The default positions are category at 3, values at 2 and the second axis at 4.
     */
    private Axis xAxis = new CategoryAxis(3);
    private Axis yAxis = new ValueAxis(2);
    private Axis secondAxis = new ValueAxis(4);
    private boolean isStacked = false;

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

    public Axis getSecondAxis() {
        return secondAxis;
    }

    public void setSecondAxis(Axis secondAxis) {
        this.secondAxis = secondAxis;
    }

    public boolean isStacked() {
        return isStacked;
    }

    public void setStacked(boolean isStacked) {
        this.isStacked = isStacked;
    }

    /**
     * Makes the axis glyphs for the data: the category axis, the value axis over the values of the
     * series on the left (sums per category when stacked, 0..1 for a percentage axis), and the
     * second value axis when some series are on the right.
     *
     * @param plotGlyph the plot's glyph, whose series are installed
     * @param data      the data
     */
    public void installAxisGlyph(RectanglePlotGlyph plotGlyph, ChartData data) {
        AxisGlyph xGlyph = xAxis.createAxisGlyph(data);
        xGlyph.setAxisType(X_AXIS);
        plotGlyph.setxAxisGlyph(xGlyph);

        // The glyph is made before the range because its log setting goes into valueRange.
        AxisGlyph yGlyph = yAxis.createAxisGlyph(data);
        yGlyph.setAxisType(Y_AXIS);
        double[] range = valueRange(data, ChartAxisPosition.AXIS_LEFT, yAxis, yGlyph.isLog());
        yGlyph.initMinMaxValue(range[0], range[1]);
        plotGlyph.setyAxisGlyph(yGlyph);

        // The second axis glyph is made only when the axis exists and isUseSecondAxis says so.
        // Otherwise the plot glyph gets none.
        if (secondAxis != null && isUseSecondAxis()) {
            AxisGlyph sGlyph = secondAxis.createAxisGlyph(data);
            sGlyph.setAxisType(SECOND_AXIS);
            range = valueRange(data, ChartAxisPosition.AXIS_RIGHT, secondAxis, sGlyph.isLog());
            sGlyph.initMinMaxValue(range[0], range[1]);
            plotGlyph.setSecondAxisGlyph(sGlyph);
        }
    }

    /**
     * The data range {min, max} of the series on one axis.
     */
    protected double[] valueRange(ChartData data, ChartAxisPosition pos, Axis axis, boolean isLog) {
        // A percentage axis always spans 0..1, stacked or not.
        if (axis.isPercentage()) {
            return new double[]{0d, 1d};
        }
        // Data that is not NormalChartData gets a fixed range of {0, 10}.
        if (!(data instanceof NormalChartData)) {
            return new double[]{0d, EMPTY_RANGE};
        }
        if (!isStacked) {
            return new double[]{getMinValueFromData(data, isLog, pos), getMaxValueFromData(data, pos)};
        }
        NormalChartData sdata = (NormalChartData) data;
        // Stacked: per category, positive and negative values on this axis are summed separately,
        // and the bounds start at 0. For example, 30, -10 and 20 on the left give {-10, 50}.
        double min = 0d;
        double max = 0d;
        for (int j = 0; j < sdata.getCategoryLabelCount(); j++) {
            double positive = 0d;
            double negative = 0d;
            for (int i = 0; i < sdata.getSeriesCount(); i++) {
                Number number = sdata.getValueAt(i, j);
                AttrAxisPosition ap = (AttrAxisPosition) getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, i);
                // Null values and series placed on the other axis are left out of the sums.
                if (number == null || !ComparatorUtils.equals(ap.getAxisPosition(), pos)) {
                    continue;
                }
                if (number.doubleValue() >= 0) {
                    positive += number.doubleValue();
                } else {
                    negative += number.doubleValue();
                }
            }
            max = Math.max(max, positive);
            min = Math.min(min, negative);
        }
        // When there is no data, or every sum is 0, the range is {0, 10}.
        if (max == min) {
            max += EMPTY_RANGE;
        }
        return new double[]{min, max};
    }

    /**
     * Whether a category lies inside the part of the category axis that is shown: a category
     * the axis does not list is outside; with a custom range, only categories whose index lies
     * in [min, max) of the axis are inside.
     *
     * @param axisGlyph    the category axis glyph
     * @param categoryName the category
     * @return true when inside
     */
    protected boolean isInCategoryField(AxisGlyph axisGlyph, String categoryName) {
        // Axes other than category axes hide no category.
        if (!(axisGlyph instanceof CategoryAxisGlyph)) {
            return true;
        }
        List labels = ((CategoryAxisGlyph) axisGlyph).getCategoryLabelList();
        int index = labels.indexOf(categoryName);
        if (index < 0) {
            return false;
        }
        // The bounds are widened to whole indexes. For example, min 1.2 and max 3.5 take indexes
        // 1, 2 and 3 (from floor 1 up to, but not including, ceil 4).
        return index >= Math.floor(axisGlyph.getMinValue()) && index < Math.ceil(axisGlyph.getMaxValue());
    }

    public void dealFormula(Calculator calculator) {
        super.dealFormula(calculator);
        // Null axes are skipped, for example a removed second axis.
        Axis[] axes = {xAxis, yAxis, secondAxis};
        for (int i = 0; i < axes.length; i++) {
            if (axes[i] != null) {
                axes[i].dealFormula(calculator);
            }
        }
    }

    public void modFormulaString(MOD_COLUMN_ROW mcr) {
        super.modFormulaString(mcr);
        Axis[] axes = {xAxis, yAxis, secondAxis};
        for (int i = 0; i < axes.length; i++) {
            if (axes[i] != null) {
                axes[i].modFormulaString(mcr);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("CategoryAttr".equals(tagName)) {
            isStacked = reader.getAttrAsBoolean("isStacked", false);
        } else if (X_AXIS.equals(tagName)) {
            // An axis element that holds no readable axis keeps the current axis.
            xAxis = readAxis(reader, xAxis);
        } else if (Y_AXIS.equals(tagName)) {
            yAxis = readAxis(reader, yAxis);
        } else if (SECOND_AXIS.equals(tagName)) {
            secondAxis = readAxis(reader, secondAxis);
        }
    }

    /**
     * The axis inside an axis element; the current one when none can be read.
     */
    private static Axis readAxis(XMLableReader reader, Axis current) {
        // A one-element array carries the result out of the anonymous reader.
        final Axis[] axis = new Axis[1];
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                // Only the first child read as an Axis is taken; other children are skipped.
                if (r.isChildNode() && axis[0] == null) {
                    XMLable x = GeneralXMLTools.readXMLable(r);
                    if (x instanceof Axis) {
                        axis[0] = (Axis) x;
                    }
                }
            }
        });
        return axis[0] == null ? current : axis[0];
    }

    public void writeXML(XMLPrintWriter writer) {
        // Only the contents are written here. The enclosing element is opened and closed by the
        // subclass, for example BarPlot's CategoryPlot.
        super.writeXML(writer);
        writer.startTAG("CategoryAttr").attr("isStacked", isStacked).end();
        writeAxis(writer, X_AXIS, xAxis);
        writeAxis(writer, Y_AXIS, yAxis);
        writeAxis(writer, SECOND_AXIS, secondAxis);
    }

    private static void writeAxis(XMLPrintWriter writer, String tag, Axis axis) {
        // A null axis writes no element. Reading it back then keeps the field's default axis, not
        // null.
        if (axis == null) {
            return;
        }
        writer.startTAG(tag);
        axis.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        CategoryPlot cloned = (CategoryPlot) super.clone();
        // The axes are cloned one by one, and null stays null.
        cloned.xAxis = xAxis == null ? null : (Axis) xAxis.clone();
        cloned.yAxis = yAxis == null ? null : (Axis) yAxis.clone();
        cloned.secondAxis = secondAxis == null ? null : (Axis) secondAxis.clone();
        return cloned;
    }

    /**
     * @return the type name with the stacked and the percentage prefixes when they apply
     */
    protected String prefixedPlotName(String name) {
        // The stacked prefix is added first, so with a percentage axis the name reads percent,
        // stacked, then the type.
        if (isStacked()) {
            name = Inter.getLocText("FR-Chart-Type_Stacked") + name;
        }
        if (getyAxis() != null && getyAxis().isPercentage()) {
            name = Inter.getLocText("Chart-Use_Percent") + name;
        }
        return name;
    }

    public boolean equals(Object obj) {
        // The axes are compared with ComparatorUtils so that null axes can be compared.
        return obj instanceof CategoryPlot && super.equals(obj)
                && ((CategoryPlot) obj).isStacked == isStacked
                && ComparatorUtils.equals(((CategoryPlot) obj).xAxis, xAxis)
                && ComparatorUtils.equals(((CategoryPlot) obj).yAxis, yAxis)
                && ComparatorUtils.equals(((CategoryPlot) obj).secondAxis, secondAxis);
    }
}
