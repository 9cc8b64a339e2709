package com.fr.chart.base;

import com.fr.base.ChartPreStyleServerManager;
import com.fr.json.JSONArray;
import com.fr.stable.StableUtils;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.regex.Pattern;

/**
 * Helpers shared by the chart parts.
 */
public class ChartUtils {

    /** Sample categories (dates) of the charts drawn without data, six of them. */
    public static final Object[] LONG_CATEGORY_DATE = {"2014-01-01", "2014-02-01", "2014-03-01", "2014-04-01", "2014-05-01", "2014-06-01"};
    /** Sample categories of the charts drawn without data, six of them. */
    public static final Object[] LONG_CATEGORY_STRING = {"A", "B", "C", "D", "E", "F"};
    /** Sample series of the multi-level category charts drawn without data. */
    public static final Object[] MORE_SERIES = {"S1", "S2"};
    /** Sample categories of a two-level chart: the first level repeated for each second-level label. */
    public static final Object[] MORE_SECOND_CATE = {"A", "B", "A", "B"};
    /** Sample second-level labels of a two-level chart, each over an equal run of categories. */
    public static final Object[] SECOND_CATE = {"X", "Y"};
    /** Sample values of a two-level chart, one row per sample series. */
    public static final Object[][] MORE_SECOND_VALUES = {{"10", "20", "30", "40"}, {"15", "25", "35", "45"}};
    /** Sample categories of a three-level chart. */
    public static final Object[] MORE_THIRD_CATE = {"A", "B", "A", "B", "A", "B", "A", "B"};
    /** Sample second-level labels of a three-level chart. */
    public static final Object[] THIRD_SECOND_CATE = {"X", "Y"};
    /** Sample third-level labels of a three-level chart. */
    public static final Object[] THIRD_CATE = {"P", "Q"};
    /** Sample values of a three-level chart, one row per sample series. */
    public static final Object[][] MORE_THIRD_VALUES = {{"10", "20", "30", "40", "50", "60", "70", "80"},
            {"15", "25", "35", "45", "55", "65", "75", "85"}};

    private ChartUtils() {
    }

    /**
     * The top and bottom sides of a rectangle, as two separate lines.
     *
     * @param rect the rectangle
     * @return the path
     */
    public static GeneralPath getBoundsTopAndBottom(Rectangle2D rect) {
        GeneralPath path = new GeneralPath();
        // GeneralPath stores floats, so every coordinate is rounded to float precision.
        path.moveTo((float) rect.getMinX(), (float) rect.getMinY());
        path.lineTo((float) rect.getMaxX(), (float) rect.getMinY());
        // The second moveTo starts a separate subpath, so the two sides are not joined.
        path.moveTo((float) rect.getMinX(), (float) rect.getMaxY());
        path.lineTo((float) rect.getMaxX(), (float) rect.getMaxY());
        return path;
    }

    /**
     * The left and right sides of a rectangle, as two separate lines.
     *
     * @param rect the rectangle
     * @return the path
     */
    public static GeneralPath getBoundsLeftAndRight(Rectangle2D rect) {
        GeneralPath path = new GeneralPath();
        path.moveTo((float) rect.getMinX(), (float) rect.getMinY());
        path.lineTo((float) rect.getMinX(), (float) rect.getMaxY());
        path.moveTo((float) rect.getMaxX(), (float) rect.getMinY());
        path.lineTo((float) rect.getMaxX(), (float) rect.getMaxY());
        return path;
    }

    /**
     * The border of a rectangle without its left side: bottom-left to bottom-right, up the right
     * side, to top-left.
     *
     * @param rect the rectangle
     * @return the open path
     */
    public static GeneralPath getBoundsWithoutLeft(Rectangle2D rect) {
        // For the rectangle (0, 0, 10 wide, 5 high) the path runs (0,5) to (10,5) to (10,0) to
        // (0,0). It stays open, so the left side is never drawn.
        return openPath(rect.getMinX(), rect.getMaxY(), rect.getMaxX(), rect.getMaxY(),
                rect.getMaxX(), rect.getMinY(), rect.getMinX(), rect.getMinY());
    }

    /**
     * The border of a rectangle without its right side: top-right to top-left, down the left
     * side, to bottom-right.
     *
     * @param rect the rectangle
     * @return the open path
     */
    public static GeneralPath getBoundsWithoutRight(Rectangle2D rect) {
        // The path is left open so that the right side is not drawn.
        return openPath(rect.getMaxX(), rect.getMinY(), rect.getMinX(), rect.getMinY(),
                rect.getMinX(), rect.getMaxY(), rect.getMaxX(), rect.getMaxY());
    }

    /**
     * The border of a rectangle without its top side: top-left down, along the bottom, up to
     * top-right.
     *
     * @param rect the rectangle
     * @return the open path
     */
    public static GeneralPath getBoundsWithoutTop(Rectangle2D rect) {
        // The path is left open so that the top side is not drawn.
        return openPath(rect.getMinX(), rect.getMinY(), rect.getMinX(), rect.getMaxY(),
                rect.getMaxX(), rect.getMaxY(), rect.getMaxX(), rect.getMinY());
    }

    /**
     * The border of a rectangle without its bottom side: bottom-left up, along the top, down to
     * bottom-right.
     *
     * @param rect the rectangle
     * @return the open path
     */
    public static GeneralPath getBoundsWithoutBottom(Rectangle2D rect) {
        // The path is left open so that the bottom side is not drawn.
        return openPath(rect.getMinX(), rect.getMaxY(), rect.getMinX(), rect.getMinY(),
                rect.getMaxX(), rect.getMinY(), rect.getMaxX(), rect.getMaxY());
    }

    /**
     * The name of a position for the web page: 0 "center", 1 "top", 2 "left", 3 "bottom",
     * 4 "right", 8 "right-top"; other values "right".
     *
     * @param position the position constant
     * @return its name
     */
    public static String getPositionString(int position) {
        // Position 4 has no case of its own and, like 5 to 7 and any unlisted number, falls to
        // "right".
        switch (position) {
            case 0:
                return "center";
            case 1:
                return "top";
            case 2:
                return "left";
            case 3:
                return "bottom";
            case 8:
                return "right-top";
            default:
                return "right";
        }
    }

    /**
     * The name of a condition column for the web page: SERIES_INDEX gives "seriesIndex",
     * CATEGORY_NAME "categoryName" and so on; a name of another form is given back as it is.
     *
     * @param columnName the column a condition tests
     * @return the name
     */
    public static String getConditionName(String columnName) {
        // Only upper-case words joined by single underscores are converted. Null, lower-case text
        // or names with digits come back unchanged.
        if (columnName == null || !columnName.matches("[A-Z]+(_[A-Z]+)*")) {
            return columnName;
        }
        StringBuilder sb = new StringBuilder();
        // The pattern rules out empty parts, so charAt(0) always has a character. For example,
        // "CATEGORY_NAME" splits into "category" and "name", giving "categoryName".
        String[] parts = columnName.toLowerCase().split("_");
        for (int i = 0; i < parts.length; i++) {
            sb.append(i == 0 ? parts[i] : Character.toUpperCase(parts[i].charAt(0)) + parts[i].substring(1));
        }
        return sb.toString();
    }

    /**
     * The path has four points and three lines and is never closed, which leaves the fourth side
     * open.
     */
    private static GeneralPath openPath(double x1, double y1, double x2, double y2,
                                        double x3, double y3, double x4, double y4) {
        GeneralPath path = new GeneralPath();
        path.moveTo((float) x1, (float) y1);
        path.lineTo((float) x2, (float) y2);
        path.lineTo((float) x3, (float) y3);
        path.lineTo((float) x4, (float) y4);
        return path;
    }

    /**
     * A letter run and then a digit run, each optionally after "$", with an optional range part;
     * it must match the whole text. For example, "$A$1:B9" matches.
     */
    private static final Pattern CELL_REFERENCE =
            Pattern.compile("\\$?[A-Za-z]+\\$?\\d+(:\\$?[A-Za-z]+\\$?\\d+)?");

    /**
     * Turns a definition text of an older file into the form definitions hold now: a formula
     * ("=SUM(A1:A3)") stays as it is, a bare cell reference or range ("A1", "B2:B9") becomes a
     * formula ("=B2:B9"), any other text (a series name) stays plain text.
     *
     * @param text the text, may be null
     * @return the text in formula form where it refers to cells
     */
    public static String string2FormulaStr(String text) {
        if (text == null) {
            return null;
        }
        // The trimmed text is used only for the test and for the returned formula. Text that is
        // not a reference comes back with its spaces.
        String s = text.trim();
        // A name shaped like a cell, such as "Q1", is taken as a reference and becomes "=Q1". Text
        // that already starts with "=" is kept as it is.
        if (!s.startsWith("=") && CELL_REFERENCE.matcher(s).matches()) {
            return "=" + s;
        }
        return text;
    }

    /** The colour style names the web page knows, by style number (auto, accumulate, gradient). */
    private static final String[] COLOR_STYLE_NAMES = {"auto", "accumulate", "gradient"};

    /**
     * The name the web page knows a fill's colour style by.
     *
     * @param colorStyle 0 automatic, 1 the listed colours in turn, 2 a gradient between two colours
     * @return the name; an unknown number is treated as automatic
     */
    public static String getColorStyleString(int colorStyle) {
        // Negative or too-large numbers give "auto".
        return colorStyle >= 0 && colorStyle < COLOR_STYLE_NAMES.length ? COLOR_STYLE_NAMES[colorStyle] : COLOR_STYLE_NAMES[0];
    }

    /**
     * The colours of a server preset, as CSS colours for the web page.
     *
     * @param name the preset name
     * @return the colours; empty when there is no such preset
     */
    public static JSONArray getDefinedColorsByName(String name) {
        JSONArray array = new JSONArray();
        AttrFillStyle style = ChartPreStyleServerManager.getInstance().getPreStyle(name);
        if (style != null) {
            for (int i = 0; i < style.getColorSize(); i++) {
                Color c = style.getColorIndex(i);
                // Null colours are skipped, so the array can be shorter than getColorSize and
                // later colours move to lower positions.
                if (c != null) {
                    array.put(StableUtils.javaColorToCSSColor(c));
                }
            }
        }
        return array;
    }

    /**
     * The server preset that charts with an automatic fill use.
     *
     * @return the fill style, null when the server sets none
     */
    public static AttrFillStyle getColorFillStyleInPre() {
        return ChartPreStyleServerManager.getInstance().getCurrentPreStyle();
    }
}
