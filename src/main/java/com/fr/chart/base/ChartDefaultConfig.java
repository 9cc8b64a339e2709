package com.fr.chart.base;

import com.fr.general.FRFont;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;

/**
 * The default settings of chart parts, by name. The option config for the web page writes only
 * the settings that differ from these, so each value equals the default of the part's own field.
 */
public class ChartDefaultConfig {

    /** Axis defaults (AxisGlyph's fields). */
    public static final HashMap<String, Object> AXIS_DEFAULT = new HashMap<String, Object>();

    /** Legend defaults (LegendGlyph's position 4, right; the default font). */
    public static final HashMap<String, Object> LEGEND_DEFAULT = new HashMap<String, Object>();

    /** Meter defaults (MeterStyle's fields and its constructor's text attributes). */
    public static final HashMap<String, Object> METER_STYLE_DEFAULT = new HashMap<String, Object>();

    /** Text defaults (TextAttr's fields). */
    public static final HashMap<String, Object> TEXT_ATTR_DEFAULT = new HashMap<String, Object>();

    static {
        // Each value must equal the default of the part's own field. If one drifts, the config
        // writes settings that are defaults or drops ones that are not.
        TEXT_ATTR_DEFAULT.put("rotation", Integer.valueOf(0));
        TEXT_ATTR_DEFAULT.put("alignText", Integer.valueOf(TextAttr.HORIZONTAL));

        // Position 3 is the one getPositionString names "bottom".
        AXIS_DEFAULT.put("position", Integer.valueOf(3));
        AXIS_DEFAULT.put("mainGridStyle", Integer.valueOf(0));
        AXIS_DEFAULT.put("isArrowShow", Boolean.FALSE);
        AXIS_DEFAULT.put("axisReversed", Boolean.FALSE);
        AXIS_DEFAULT.put("textAttr", new TextAttr());
        AXIS_DEFAULT.put("isShowAxisLabel", Boolean.TRUE);
        AXIS_DEFAULT.put("labelNumber", Integer.valueOf(0));
        AXIS_DEFAULT.put("lineColor", new Color(176, 176, 176));
        AXIS_DEFAULT.put("lineStyle", Integer.valueOf(1));
        AXIS_DEFAULT.put("tickMarkType", Integer.valueOf(2));
        AXIS_DEFAULT.put("secTickMarkType", Integer.valueOf(1));
        AXIS_DEFAULT.put("drawBetweenTick", Boolean.FALSE);
        AXIS_DEFAULT.put("isCustomMinValue", Boolean.FALSE);
        AXIS_DEFAULT.put("isCustomMaxValue", Boolean.FALSE);
        AXIS_DEFAULT.put("isCustomMainUnit", Boolean.FALSE);
        AXIS_DEFAULT.put("isCustomSecUnit", Boolean.FALSE);
        // These take effect only when the matching isCustom flag is set.
        AXIS_DEFAULT.put("minValue", Double.valueOf(0));
        AXIS_DEFAULT.put("maxValue", Double.valueOf(0));

        // Position 4 falls to "right" in getPositionString.
        LEGEND_DEFAULT.put("position", Integer.valueOf(4));
        LEGEND_DEFAULT.put("font", FRFont.getInstance());

        METER_STYLE_DEFAULT.put("maxArrowAngle", Integer.valueOf(180));
        METER_STYLE_DEFAULT.put("isShowTitle", Boolean.TRUE);
        METER_STYLE_DEFAULT.put("order", Integer.valueOf(0));
        // These fonts and sizes must stay equal to those set in MeterStyle's constructor.
        METER_STYLE_DEFAULT.put("titleTextAttr", new TextAttr(FRFont.getInstance("Microsoft Yahei", Font.PLAIN, 10)));
        METER_STYLE_DEFAULT.put("valueTextAttr", new TextAttr(FRFont.getInstance("Century Gothic", Font.BOLD, 18)));
        METER_STYLE_DEFAULT.put("unitTextAttr", new TextAttr(FRFont.getInstance("Microsoft Yahei", Font.PLAIN, 12)));
    }

    private ChartDefaultConfig() {
    }
}
