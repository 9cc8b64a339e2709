package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.base.FRContext;

import java.awt.Color;

/**
 * The attribute a series gets when neither a condition nor the default gives one: its colour
 * (and a background of it) from the palette in turn, opaque, without border, without label, a
 * thin line, and a marker shape of its own.
 */
public class ConditionAttrFactory {

    private ConditionAttrFactory() {
    }

    /**
     * The default attribute of a kind for a series.
     *
     * @param clazz the kind of attribute (a DataSeriesCondition class)
     * @param seriesIndex the series, from 0
     * @param palette the colours to use in turn; null or empty for the chart's default colours
     * @return the attribute, or null for a kind that cannot be made
     */
    public static DataSeriesCondition createConditionAttr(Class clazz, int seriesIndex, Color[] palette) {
        if (clazz == AttrColor.class) {
            return new AttrColor(seriesColor(seriesIndex, palette));
        } else if (clazz == AttrBackground.class) {
            return new AttrBackground(ColorBackground.getInstance(seriesColor(seriesIndex, palette)));
        } else if (clazz == AttrAlpha.class) {
            return new AttrAlpha(1f);
        } else if (clazz == AttrBorder.class) {
            return new AttrBorder();
        } else if (clazz == AttrContents.class) {
            return new AttrContents();
        } else if (clazz == AttrLineStyle.class) {
            return new AttrLineStyle(1);
        } else if (clazz == AttrMarkerType.class) {
            // A negative index counts as series 0.
            return new AttrMarkerType(MarkerFactory.markerIndex2String(Math.max(seriesIndex, 0)));
        }
        try {
            // Other kinds need a no-argument constructor. A failing one is logged and gives null,
            // which callers must handle.
            return (DataSeriesCondition) clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error("No default for " + clazz + ": " + e.getMessage());
            return null;
        }
    }

    private static Color seriesColor(int seriesIndex, Color[] palette) {
        Color[] colors = palette == null || palette.length == 0 ? ChartConstants.CHART_COLOR_ARRAY : palette;
        // Wraps around the palette; abs lets a negative index still pick a colour. Example: 10
        // colours and series 12 give colour 2.
        return colors[Math.abs(seriesIndex) % colors.length];
    }
}
