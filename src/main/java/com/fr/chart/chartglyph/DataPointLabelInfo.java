package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.StyleContactWithConditionCollection;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartdata.MapAreaValue;

import java.text.Format;

/**
 * What a point's label says, as its conditions' contents give it: a pattern where ${SERIES},
 * ${CATEGORY}, ${VALUE} and ${PERCENT} stand for the point's series name, category name,
 * value and share, the formats of the value and the share, and how the text is written. An
 * empty pattern gives no label.
 */
public class DataPointLabelInfo implements StyleContactWithConditionCollection {

    public static final String SERIES = "${SERIES}";
    public static final String CATEGORY = "${CATEGORY}";
    public static final String VALUE = "${VALUE}";
    public static final String PERCENT = "${PERCENT}";

    /**
     * Starts empty, so there is no label until contents supply a pattern.
     */
    private String seriesLabel = "";
    private Format format;
    private Format percentFormat;
    private TextAttr textAttr;

    public String getSeriesLabel() {
        return seriesLabel;
    }

    public void setSeriesLabel(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    /**
     * The label of a point.
     *
     * @param dp the point
     * @return the text, empty without a pattern
     */
    public String createLabelText(DataPoint dp) {
        return fill(seriesLabel, dp.getSeriesName(), dp.getCategoryName(), dp.isValueIsNull() ? null : Double.valueOf(dp.getValue()),
                dp.getPercentValue(), format, percentFormat);
    }

    /**
     * The label of a map area: the category is the area's name and the value its value for the
     * point's series (the title of the map data).
     *
     * @param dp the point of the area
     * @return the text, empty without a pattern
     */
    public String createLabelText4Map(DataPoint dp) {
        // Uses the area name as the data gave it, falling back to the formatted name when there is
        // none.
        String area = dp.getCategoryOriginalName() != null ? dp.getCategoryOriginalName() : dp.getCategoryName();
        Double value = dp.isValueIsNull() ? null : Double.valueOf(dp.getValue());
        if (dp instanceof DataPoint4Map && ((DataPoint4Map) dp).getAreaValue() != null) {
            MapAreaValue av = ((DataPoint4Map) dp).getAreaValue();
            // A series index past the area's values keeps the point's own value, which may be
            // null.
            if (dp.getSeriesIndex() < av.titleValueSize()) {
                // The area's value replaces the point's, even when the point has none.
                value = Double.valueOf(av.getTitleValueByIndex(dp.getSeriesIndex()));
            }
        }
        return fill(seriesLabel, dp.getSeriesName(), area, value, dp.getPercentValue(), format, percentFormat);
    }

    /**
     * Puts a point's values into a label pattern.
     *
     * @return the text; empty for an empty pattern
     */
    static String fill(String pattern, String series, String category, Double value, double percent,
                       Format format, Format percentFormat) {
        if (pattern == null || pattern.length() == 0) {
            return "";
        }
        // A missing value becomes empty text. With no format, general formatting applies.
        String valueText = value == null ? "" : (format != null ? format.format(value) : ChartBaseUtils.generalFormat(value.doubleValue()));
        String percentText = percentFormat != null ? percentFormat.format(Double.valueOf(percent))
                : ChartBaseUtils.generalFormat(Math.round(percent * 10000) / 100.0) + "%";
        // Every occurrence of each placeholder is replaced. The replacements run in this order,
        // each one over the result of the one before. Null names become empty text.
        return pattern.replace(SERIES, series == null ? "" : series)
                .replace(CATEGORY, category == null ? "" : category)
                .replace(VALUE, valueText)
                .replace(PERCENT, percentText);
    }

    /**
     * Takes the pattern, formats and text style of the contents.
     */
    public void changeStyleAttrContents(AttrContents attrContents) {
        if (attrContents == null) {
            return;
        }
        // The pattern and formats are taken even when the contents hold null. The text style is
        // kept when the contents have none.
        seriesLabel = attrContents.getSeriesLabel();
        format = attrContents.getFormat();
        percentFormat = attrContents.getPercentFormat();
        if (attrContents.getTextAttr() != null) {
            textAttr = attrContents.getTextAttr();
        }
    }

    /**
     * The label's text does not depend on the series colour.
     */
    public void changeStyleAttrColor(AttrColor attrColor) {
    }

    /**
     * The label's text does not depend on the series opacity.
     */
    public void changeStyleAttrAlpha(AttrAlpha attrAlpha) {
    }

    /**
     * The label's text does not depend on the series border.
     */
    public void changeStyleAttrBorder(AttrBorder attrBorder) {
    }

    /**
     * The label's text does not depend on the series fill.
     */
    public void changeStyleAttrBackground(AttrBackground attrBackground) {
    }

    /**
     * The label's text does not depend on the series line.
     */
    public void changeStyleAttrLineStyle(AttrLineStyle attrLineStyle) {
    }
}
