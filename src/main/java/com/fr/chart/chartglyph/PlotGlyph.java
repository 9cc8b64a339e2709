package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrFillStyle;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The plot area of a chart: its series of data points, the conditions that style them, the
 * hyperlinks and tooltips of the points, and the fill colours of the series. Each kind of plot
 * lays out its series (and axes) in its bounds and draws them; the series' coordinates are
 * relative to the plot's top left corner.
 */
public abstract class PlotGlyph extends RectangleGlyph {

    private List<DataSeries> seriesList = new ArrayList<DataSeries>();
    private ConditionCollection conditionCollection = new ConditionCollection();
    private NameJavaScriptGroup hotHyperLink;
    private AttrContents hotTooltipStyle;
    private boolean isNullValueBreak = true;
    private int autoRefreshPerSecond = 0;
    private boolean seriesDragEnable = false;
    private AttrFillStyle plotFillStyle;
    private int plotStyle = 0;
    private Background wholeChartBackground;
    private double combinedSize = 50;
    private transient JSONArray hotHyperLinkJS;

    /**
     * @return the kind of plot glyph, for the page (the simple name of its class)
     */
    public String getPlotGlyphType() {
        // Subclass names feed the page and getChartType, so renaming a plot class changes its
        // exported type.
        return getClass().getSimpleName();
    }

    /**
     * @return the chart type of the option config: the glyph type without "PlotGlyph"
     */
    public String getChartType() {
        String type = getPlotGlyphType();
        // For example, "PiePlotGlyph" gives "Pie"; a name without the suffix stays as it is.
        return type.endsWith("PlotGlyph") ? type.substring(0, type.length() - "PlotGlyph".length()) : type;
    }

    /**
     * @return the detailed type named in the chart's image export (the glyph type by default)
     */
    public String getPlotDetailType() {
        return getPlotGlyphType();
    }

    /**
     * @return the small icon type of the chart switcher (the chart type by default)
     */
    public String getSmallIconType() {
        return getChartType();
    }

    /**
     * @return whether the plot draws in 3D
     */
    public boolean is3DPlotGlyph() {
        return false;
    }

    /**
     * @return the canvases the page needs beyond the standard ones
     */
    public int getAdditionalCanvasCount() {
        return 0;
    }

    /**
     * @return whether the page may zoom the plot
     */
    public boolean isZoom() {
        return false;
    }

    /**
     * @return whether the plot shows a legend of its series
     */
    public boolean isSupportLegend() {
        return true;
    }

    /**
     * @return whether the data config is an array of series (else an object of categories and
     *         series)
     */
    public boolean isArrayTypeData() {
        return false;
    }

    public void addSeries(DataSeries series) {
        seriesList.add(series);
    }

    /**
     * Keeps only the series whose indexes are given (a combined plot lets each of its part plots
     * draw only the series of its kind).
     *
     * @param seriesIndexes the indexes of the series to keep
     */
    void retainSeries(Set<Integer> seriesIndexes) {
        // Matches by each series' own index, not its place in the list; removing through the
        // iterator avoids a concurrent modification error.
        for (Iterator<DataSeries> it = seriesList.iterator(); it.hasNext(); ) {
            if (!seriesIndexes.contains(Integer.valueOf(it.next().getSeriesIndex()))) {
                it.remove();
            }
        }
    }

    /**
     * The index is a place in the list, which after retainSeries may differ from the series' own
     * index.
     */
    public DataSeries getSeries(int index) {
        return seriesList.get(index);
    }

    public int getSeriesSize() {
        return seriesList.size();
    }

    /**
     * @return the number of categories, the most points any series has
     */
    public int getCategoryCount() {
        // Series may differ in length: series of 3 and 5 points give 5 categories.
        int count = 0;
        for (int i = 0; i < seriesList.size(); i++) {
            count = Math.max(count, seriesList.get(i).getDataPointCount());
        }
        return count;
    }

    /**
     * @return the series' indexes in the order they are drawn (the plot's order by default)
     */
    public int[] getDrawSequence() {
        int[] sequence = new int[getSeriesSize()];
        for (int i = 0; i < sequence.length; i++) {
            sequence[i] = i;
        }
        return sequence;
    }

    /**
     * @return the first point of the first series, or null without points
     */
    public DataPoint getFirstDataPoint() {
        for (int i = 0; i < seriesList.size(); i++) {
            // Empty series are passed over, so the point may come from a later series.
            if (seriesList.get(i).getDataPointCount() > 0) {
                return seriesList.get(i).getDataPoint(0);
            }
        }
        return null;
    }

    /**
     * Sets each point's share of its category: its value over the sum of the category's values
     * (by size; a point without value counts 0).
     */
    public void calculateDataPointPercentValue() {
        int categories = getCategoryCount();
        for (int c = 0; c < categories; c++) {
            double sum = 0;
            for (int s = 0; s < seriesList.size(); s++) {
                DataSeries ds = seriesList.get(s);
                // Points missing from a shorter series, or without value, add nothing to the sum.
                if (c < ds.getDataPointCount() && !ds.getDataPoint(c).isValueIsNull()) {
                    sum += Math.abs(ds.getDataPoint(c).getValue());
                }
            }
            for (int s = 0; s < seriesList.size(); s++) {
                DataSeries ds = seriesList.get(s);
                if (c < ds.getDataPointCount()) {
                    DataPoint dp = ds.getDataPoint(c);
                    // Sizes count, not signs: 2 and -6 give 0.25 and 0.75. A zero sum gives 0
                    // rather than NaN.
                    dp.setPercentValue(sum == 0 || dp.isValueIsNull() ? 0 : Math.abs(dp.getValue()) / sum);
                }
            }
        }
    }

    /**
     * @return one colour per series index, from the plot's fill style (or the preset or default
     *         colours); a part of a combined plot keeps the colours of its series' indexes
     */
    public Color[] createColors4Series() {
        // There is at least one colour, and enough to reach the highest series index: after
        // retainSeries keeps indexes 1 and 4, five colours are made so that index 4 keeps its
        // colour.
        int count = Math.max(getSeriesSize(), 1);
        for (DataSeries series : seriesList) {
            count = Math.max(count, series.getSeriesIndex() + 1);
        }
        return ChartBaseUtils.createFillColorArray(plotFillStyle, count);
    }

    public ConditionCollection getConditionCollection() {
        return conditionCollection;
    }

    public void setConditionCollection(ConditionCollection conditionCollection) {
        this.conditionCollection = conditionCollection;
    }

    public NameJavaScriptGroup getHotHyperLink() {
        return hotHyperLink;
    }

    public void setHotHyperLink(NameJavaScriptGroup hotHyperLink) {
        this.hotHyperLink = hotHyperLink;
    }

    /**
     * @return the content and style of the points' tooltips
     */
    public AttrContents getHotTooltipStyle() {
        return hotTooltipStyle;
    }

    public void setHotTooltipStyle(AttrContents hotTooltipStyle) {
        this.hotTooltipStyle = hotTooltipStyle;
    }

    /**
     * @return the label settings of the points (the default condition's contents), or null
     */
    public AttrContents getAttrLableInfo() {
        return conditionCollection == null ? null
                : (AttrContents) conditionCollection.getDefaultAttr().getExisted(AttrContents.class);
    }

    /**
     * @return whether a line breaks at a point without value (else it joins its neighbours)
     */
    public boolean isNullValueBreak() {
        return isNullValueBreak;
    }

    public void setIsNullValueBreak(boolean isNullValueBreak) {
        this.isNullValueBreak = isNullValueBreak;
    }

    /**
     * @return how often, in seconds, the page refreshes the chart (0 never)
     */
    public int getAutoRefreshPerSecond() {
        return autoRefreshPerSecond;
    }

    public void setAutoRefreshPerSecond(int autoRefreshPerSecond) {
        this.autoRefreshPerSecond = autoRefreshPerSecond;
    }

    public boolean isSeriesDragEnable() {
        return seriesDragEnable;
    }

    public void setSeriesDragEnable(boolean seriesDragEnable) {
        this.seriesDragEnable = seriesDragEnable;
    }

    public AttrFillStyle getPlotFillStyle() {
        return plotFillStyle;
    }

    public void setPlotFillStyle(AttrFillStyle plotFillStyle) {
        this.plotFillStyle = plotFillStyle;
    }

    /**
     * @return the look of the series (0 plain; others add shading)
     */
    public int getPlotStyle() {
        return plotStyle;
    }

    public void setPlotStyle(int plotStyle) {
        this.plotStyle = plotStyle;
    }

    /**
     * @param wholeChartBackground the background of the whole chart, which the page repaints
     *                             behind the plot's canvas
     */
    public void setWholeChartBackground(Background wholeChartBackground) {
        this.wholeChartBackground = wholeChartBackground;
    }

    /**
     * @return the size of this plot when it is drawn inside another (a map area), in percent
     */
    public double getCombinedSize() {
        return combinedSize;
    }

    public void setCombinedSize(double combinedSize) {
        this.combinedSize = combinedSize;
    }

    /**
     * Lays out the axes in the plot's bounds; a plot without axes has none.
     *
     * @param resolution dots per inch
     */
    public void layoutAxisGlyph(int resolution) {
    }

    /**
     * Gives each data point its shape and label in the plot's bounds.
     *
     * @param resolution dots per inch
     */
    public abstract void layoutDataSeriesGlyph(int resolution);

    /**
     * @return the room to keep at the right of the plot for the axes' last labels
     */
    public double getPreGap4AxisRightUnit() {
        return 0;
    }

    /**
     * @return the room to keep above the plot for the axes' last labels
     */
    public double getPreGap4AxisTopUnit() {
        return 0;
    }

    /**
     * @param resolution dots per inch
     * @return the room the plot keeps at its left, where a data sheet below puts its row titles
     */
    public double getPreLeft4DataSheet(int resolution) {
        return 0;
    }

    /**
     * Paints the plot's background and border.
     *
     * @param g the graphics
     */
    public void drawInfo(Graphics g) {
        // The frame is always painted at 96 dpi, whatever resolution draw receives.
        super.draw(g, 96);
    }

    /**
     * Draws the frame, then the series' shapes and then their labels, in the plot's frame.
     */
    public void draw(Graphics g, int resolution) {
        if (getBounds() == null) {
            return;
        }
        drawInfo(g);
        Graphics2D g2d = (Graphics2D) g;
        // Series coordinates are relative to the plot's top left, so the graphics move there; the
        // translate at the end must undo this exactly.
        g2d.translate(getBounds().getX(), getBounds().getY());
        for (int i = 0; i < getSeriesSize(); i++) {
            getSeries(i).draw(g2d, resolution);
        }
        // Labels go in a second pass, after every series' shapes, so no shape covers a label.
        for (int i = 0; i < getSeriesSize(); i++) {
            getSeries(i).drawLabel(g2d, resolution);
        }
        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }

    /**
     * @return whether the plot has hyperlinks whose scripts the page needs
     */
    public boolean isNeedDealHotHyperlink() {
        return hotHyperLink != null && hotHyperLink.size() > 0;
    }

    /**
     * Makes the scripts of the hyperlinks for the page that the request comes from.
     *
     * @param repo the request
     */
    public void dealPlotHotAttr(Repository repo) {
        // Reset on every call, so scripts from an earlier request do not linger; toJSONObject
        // sends hyperlinks only after this has run.
        hotHyperLinkJS = new JSONArray();
        if (hotHyperLink == null) {
            return;
        }
        for (int i = 0; i < hotHyperLink.size(); i++) {
            NameJavaScript link = hotHyperLink.getNameHyperlink(i);
            if (link != null && link.getJavaScript() != null) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("name", link.getName());
                    jo.put("js", link.getJavaScript().createJS(repo));
                } catch (JSONException e) {
                    // A link whose JSON cannot be built is left out, and the others still go.
                    continue;
                }
                hotHyperLinkJS.put(jo);
            }
        }
    }

    /**
     * The series' config: the condition attributes with the series and points they take.
     *
     * @return the JSON object (empty without conditions)
     * @throws JSONException if the JSON cannot be built
     */
    public JSONObject exportSeriesConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        // Without conditions the object is empty rather than carrying an empty list.
        if (conditionCollection != null && conditionCollection.getConditionAttrSize() > 0) {
            jo.put("conditions", conditionCollection.exportConditionConfig());
        }
        return jo;
    }

    /**
     * The data as an array of series: [{seriesName, value: [[category, value], ...]}, ...].
     *
     * @return the array
     * @throws JSONException if the JSON cannot be built
     */
    public JSONArray exportDataConfigArray() throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries ds = getSeries(i);
            JSONObject so = new JSONObject();
            JSONArray values = new JSONArray();
            for (int j = 0; j < ds.getDataPointCount(); j++) {
                DataPoint dp = ds.getDataPoint(j);
                JSONArray pair = new JSONArray();
                pair.put(dp.getCategoryName());
                // A point without value is sent as JSON null, keeping its category in the pair.
                pair.put(dp.isValueIsNull() ? JSONObject.NULL : Double.valueOf(dp.getValue()));
                values.put(pair);
            }
            so.put("seriesName", ds.getSeriesName());
            so.put("value", values);
            result.put(so);
        }
        return result;
    }

    /**
     * The data as categories and series: {category: [...], series: [{name, value: [...]}, ...]}.
     *
     * @return the object
     * @throws JSONException if the JSON cannot be built
     */
    public JSONObject exportDataConfigObject() throws JSONException {
        JSONObject result = new JSONObject();
        JSONArray categories = new JSONArray();
        DataSeries longest = null;
        for (int i = 0; i < getSeriesSize(); i++) {
            // Categories come from the longest series; on a tie the first wins, and shorter series
            // get shorter value arrays.
            if (longest == null || getSeries(i).getDataPointCount() > longest.getDataPointCount()) {
                longest = getSeries(i);
            }
        }
        // The longest series stays null when there are no series, which leaves the category list
        // empty.
        for (int j = 0; longest != null && j < longest.getDataPointCount(); j++) {
            categories.put(longest.getDataPoint(j).getCategoryName());
        }
        result.put("category", categories);
        JSONArray series = new JSONArray();
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries ds = getSeries(i);
            JSONObject so = new JSONObject();
            JSONArray values = new JSONArray();
            for (int j = 0; j < ds.getDataPointCount(); j++) {
                DataPoint dp = ds.getDataPoint(j);
                values.put(dp.isValueIsNull() ? JSONObject.NULL : Double.valueOf(dp.getValue()));
            }
            so.put("name", ds.getSeriesName());
            so.put("value", values);
            series.put(so);
        }
        result.put("series", series);
        return result;
    }

    /**
     * The plot for the page: frame, type, series with their points, conditions, tooltip and
     * hyperlink scripts, and the drawing settings.
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        jo.put("plotGlyphType", getPlotGlyphType());
        JSONArray series = new JSONArray();
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries ds = getSeries(i);
            JSONObject so = new JSONObject();
            so.put("seriesIndex", ds.getSeriesIndex());
            so.put("seriesName", ds.getSeriesName());
            // The original name is read from the first point, so an empty series sends none.
            if (ds.getDataPointCount() > 0) {
                so.put("seriesOriginalName", ds.getDataPoint(0).getSeriesOriginalName());
            }
            JSONArray points = new JSONArray();
            for (int j = 0; j < ds.getDataPointCount(); j++) {
                DataPoint dp = ds.getDataPoint(j);
                JSONObject po = new JSONObject();
                po.put("categoryIndex", dp.getCategoryIndex());
                po.put("categoryName", dp.getCategoryName());
                po.put("valueIsNull", dp.isValueIsNull());
                // The value goes out even when valueIsNull is true; the page has that flag to tell
                // them apart.
                po.put("value", dp.getValue());
                po.put("valueByUnit", dp.getValueByUnit());
                po.put("percentValue", dp.getPercentValue());
                if (dp.getDataLabel() != null) {
                    po.put("dataLabel", dp.getDataLabel().toJSONObject(repo));
                }
                points.put(po);
            }
            so.put("dataPoints", points);
            series.put(so);
        }
        jo.put("series", series);
        // The conditions receive the series in the plot's order.
        DataSeries[] seriesArray = seriesList.toArray(new DataSeries[seriesList.size()]);
        if (conditionCollection != null) {
            jo.put("conditionCollection", conditionCollection.toJSONObject(repo, seriesArray));
        }
        if (hotTooltipStyle != null) {
            jo.put("hotTooltipStyle", hotTooltipStyle.toJSONObject(repo));
        }
        // Hyperlinks go out only if dealPlotHotAttr has run and built at least one script.
        if (hotHyperLinkJS != null && hotHyperLinkJS.length() > 0) {
            jo.put("hotHyperLink", hotHyperLinkJS);
        }
        if (plotFillStyle != null) {
            jo.put("plotFillStyle", plotFillStyle.toJSONObject(repo));
        }
        if (wholeChartBackground != null) {
            jo.put("wholeChartBackground", wholeChartBackground.toJSONObject());
        }
        jo.put("plotStyle", plotStyle);
        jo.put("isNullValueBreak", isNullValueBreak);
        jo.put("seriesDragEnable", seriesDragEnable);
        jo.put("autoRefreshPerSecond", autoRefreshPerSecond);
        return jo;
    }

    /**
     * The plot settings that differ from the defaults, for the option config.
     */
    public JSONObject changedAttrToJSONObject() throws JSONException {
        JSONObject jo = super.changedAttrToJSONObject();
        // Only values that differ from the defaults go out, so plotStyle 0 and isNullValueBreak
        // true are left out.
        if (plotStyle != 0) {
            jo.put("plotStyle", plotStyle);
        }
        if (!isNullValueBreak) {
            jo.put("isNullValueBreak", false);
        }
        if (plotFillStyle != null) {
            jo.put("plotFillStyle", plotFillStyle.changedAttrToJSONObject());
        }
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies references, so the series and conditions are copied again here; the
        // other object fields stay shared with the original.
        PlotGlyph cloned = (PlotGlyph) super.clone();
        cloned.seriesList = new ArrayList<DataSeries>();
        for (int i = 0; i < seriesList.size(); i++) {
            cloned.seriesList.add((DataSeries) seriesList.get(i).clone());
        }
        if (conditionCollection != null) {
            cloned.conditionCollection = (ConditionCollection) conditionCollection.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof PlotGlyph) || !super.equals(obj)) {
            return false;
        }
        PlotGlyph o = (PlotGlyph) obj;
        return ComparatorUtils.equals(o.seriesList, seriesList)
                && ComparatorUtils.equals(o.conditionCollection, conditionCollection)
                && ComparatorUtils.equals(o.hotTooltipStyle, hotTooltipStyle)
                && ComparatorUtils.equals(o.hotHyperLink, hotHyperLink)
                && ComparatorUtils.equals(o.plotFillStyle, plotFillStyle)
                && ComparatorUtils.equals(o.wholeChartBackground, wholeChartBackground)
                && o.combinedSize == combinedSize
                && o.isNullValueBreak == isNullValueBreak && o.plotStyle == plotStyle
                && o.autoRefreshPerSecond == autoRefreshPerSecond && o.seriesDragEnable == seriesDragEnable;
    }

    public int hashCode() {
        // Uses only fields that equals also compares, so equal plots hash alike.
        return seriesList.size() * 31 + plotStyle;
    }
}
