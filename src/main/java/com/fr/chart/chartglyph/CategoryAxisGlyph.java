package com.fr.chart.chartglyph;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * An axis of categories. Category i takes the unit from i to i + 1 of the axis and its label
 * sits in the middle of it; the range is the categories shown (0 to their count unless the user
 * set it). Main ticks and grid lines mark the borders of the units (or their middles when the
 * points are drawn on the ticks). Second and third level labels group the categories.
 */
public class CategoryAxisGlyph extends AxisGlyph {

    /**
     * Stays in step with the categories: entry i is the label of category i. Never null, because
     * the setter swaps null for an empty list.
     */
    private List categoryLabelList = new ArrayList();
    private List secondLabelList = new ArrayList();
    private List thirdLabelList = new ArrayList();
    private int mainType = 0;
    private int secondType = 0;
    private List timeSwitchMap = new ArrayList();

    public CategoryAxisGlyph() {
    }

    public List getCategoryLabelList() {
        return categoryLabelList;
    }

    public void setCategoryLabelList(List categoryLabelList) {
        // Null becomes an empty list, so value2String, shownCategories and toJSONObject can call
        // size() without checks.
        this.categoryLabelList = categoryLabelList == null ? new ArrayList() : categoryLabelList;
    }

    public void addCategoryLabel(Object label) {
        categoryLabelList.add(label);
    }

    /**
     * Adds a label of the second level, which groups the categories evenly.
     *
     * @param label the label
     */
    public void addSecondLabel(Object label) {
        secondLabelList.add(label);
    }

    /**
     * Adds a label of the third level, which groups the second level evenly.
     *
     * @param label the label
     */
    public void addThirdLabel(Object label) {
        thirdLabelList.add(label);
    }

    /**
     * @return the main unit of a date axis (a DateUtils-like unit constant)
     */
    public int getMainType() {
        return mainType;
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    /**
     * @return the secondary unit of a date axis
     */
    public int getSecondType() {
        return secondType;
    }

    public void setSecondType(int secondType) {
        this.secondType = secondType;
    }

    /**
     * @return the steps a date axis may switch between (TimeSwitchAttr), finest first
     */
    public List getTimeSwitchMap() {
        return timeSwitchMap;
    }

    public void setTimeSwitchMap(List timeSwitchMap) {
        this.timeSwitchMap = timeSwitchMap == null ? new ArrayList() : timeSwitchMap;
    }

    /**
     * Sets the shown range: the given index span unless the user set the bounds. The main unit
     * is one category.
     *
     * @param min the first index
     * @param max the index after the last
     */
    public void initMinMaxValue(double min, double max) {
        if (!isCustomMinValue()) {
            minValue = min;
        }
        if (!isCustomMaxValue()) {
            maxValue = max;
        }
        // A main unit of one category puts exactly one main tick between neighbouring categories.
        if (!isCustomMainUnit()) {
            mainUnit = BigDecimal.ONE;
        }
    }

    /**
     * The other axis crosses at the start of the shown range, which is the left border of the
     * first shown category.
     */
    public double getCrossValue() {
        return getMinValue();
    }

    public double getArrowValue() {
        return getMaxValue();
    }

    public String getJSAxisType() {
        return "CategoryAxisGlyph";
    }

    public String getAxisName() {
        return "CategoryAxis";
    }

    /**
     * The label of a category, empty for an index without one.
     */
    protected String value2String(double d) {
        // Floor maps any value inside unit i to category i, e.g. 2.7 to 2. A negative value, one
        // past the list or a null label gives "".
        int i = (int) Math.floor(d);
        if (i < 0 || i >= categoryLabelList.size() || categoryLabelList.get(i) == null) {
            return "";
        }
        return String.valueOf(categoryLabelList.get(i));
    }

    protected void calculateAxisLengthUnit() {
        double span = getMaxValue() - getMinValue();
        // A span of 0 or less gives a unit length of 0 instead of dividing by zero. Example: an
        // axis of 300 px over 0 to 6 gives 50 px per category.
        setUnitLen(span > 0 ? getAxisLength() / span : 0);
    }

    /**
     * @return the indexes of the categories in the shown range
     */
    private List<Integer> shownCategories() {
        List<Integer> list = new ArrayList<Integer>();
        // Only categories whose whole unit lies in the range are shown, and never more than there
        // are labels. The 1e-9 absorbs rounding. Example: min 0.5, max 4 with 3 labels gives
        // categories 1 and 2.
        int first = (int) Math.max(0, Math.ceil(getMinValue() - 1e-9));
        int last = (int) Math.min(categoryLabelList.size(), Math.floor(getMaxValue() + 1e-9));
        for (int i = first; i < last; i++) {
            list.add(Integer.valueOf(i));
        }
        return list;
    }

    /**
     * @return the values of the main ticks and grid lines: the units' borders (or middles) in range
     */
    private List<Double> tickValues() {
        List<Double> list = new ArrayList<Double>();
        // Offset 0 puts the ticks on the units' borders; 0.5 puts them on the middles.
        double offset = isDrawBetweenTick() ? 0 : 0.5;
        // Starting at floor(min) can give a value just before min, e.g. 1.5 for min 1.7. The next
        // check drops it. Example: 0 to 3 gives 0, 1, 2, 3 on borders or 0.5, 1.5, 2.5 on middles.
        for (double v = Math.floor(getMinValue()) + offset; v <= getMaxValue() + 1e-9; v += 1) {
            if (v >= getMinValue() - 1e-9) {
                list.add(Double.valueOf(v));
            }
        }
        return list;
    }

    /**
     * Draws the grid lines at the units' borders (or middles) in the grid style and colour.
     */
    public void drawAxisGrid(Graphics g) {
        AxisGlyphPainter.drawGrid(this, g, tickValues());
    }

    protected void drawAxisLine(Graphics g, int index) {
        AxisGlyphPainter.drawAxisLine(this, g, index);
    }

    /**
     * Draws the main ticks at the units' borders (or middles) and each category's label in the
     * middle of its unit; with crowded labels only every n-th is written.
     */
    protected void drawTicks(Graphics g, int index) {
        BasicStroke stroke = new BasicStroke(TICK_WIDTH);
        List<Double> ticks = tickValues();
        for (int i = 0; i < ticks.size(); i++) {
            drawTickLine(g, getTickLine(ticks.get(i).doubleValue(), MAIN_TICK_LENGTH, tickMarkType), stroke);
        }
        List<Integer> shown = shownCategories();
        // At least 1, so the loop still advances when the sampling time is 0 or negative.
        int sampling = Math.max(1, getTickSamplingTime());
        for (int k = 0; k < shown.size(); k += sampling) {
            int i = shown.get(k).intValue();
            String label = value2String(i);
            if (isLabelWrap) {
                // The 0.5 places the label in the middle of unit i.
                drawLabelWrapWhenNeed(g, i, 0.5, label, index);
            } else {
                drawLabel(g, i, 0.5, label, index);
            }
        }
    }

    /**
     * The widest (left and right) or highest (top and bottom) label shown. The labels sit inside
     * their units, so none reaches past the axis ends.
     */
    protected double getMaxLabelWidthAndInitStartEndLabelDim(int index) {
        // Both are reset on every call and stay zero. Labels sit inside their units, so nothing
        // reaches past the axis ends.
        startLabelDim = new Dimension(0, 0);
        endLabelDim = new Dimension(0, 0);
        if (!isShowAxisLabel()) {
            return 0;
        }
        double max = 0;
        List<Integer> shown = shownCategories();
        for (int k = 0; k < shown.size(); k++) {
            max = Math.max(max, getAxisLabelWidth(value2String(shown.get(k).intValue()), index));
        }
        return max;
    }

    public double getPreLeftWidth4DataSheet(int index) {
        return AxisGlyphPainter.preLeftWidth4DataSheet(this, index);
    }

    /**
     * The axis for the page, with its category labels and the labels of the second and third
     * levels.
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        jo.put("categoryLabels", toArray(categoryLabelList));
        // The second and third levels are written only when present. categoryLabels is always
        // written, even when empty.
        if (!secondLabelList.isEmpty()) {
            jo.put("secondLabels", toArray(secondLabelList));
        }
        if (!thirdLabelList.isEmpty()) {
            jo.put("thirdLabels", toArray(thirdLabelList));
        }
        return jo;
    }

    private static JSONArray toArray(List list) {
        JSONArray ja = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            // A null label becomes "", so the array keeps one entry per category and the indexes
            // stay aligned.
            ja.put(list.get(i) == null ? "" : String.valueOf(list.get(i)));
        }
        return ja;
    }

    public Object clone() throws CloneNotSupportedException {
        CategoryAxisGlyph cloned = (CategoryAxisGlyph) super.clone();
        // The three label lists get their own copies, so adding labels to the clone leaves the
        // original unchanged.
        cloned.categoryLabelList = new ArrayList(categoryLabelList);
        cloned.secondLabelList = new ArrayList(secondLabelList);
        cloned.thirdLabelList = new ArrayList(thirdLabelList);
        return cloned;
    }

    public boolean equals(Object obj) {
        // Besides the parent's fields, only the category labels count. Second and third labels,
        // date types and time steps are ignored.
        return obj instanceof CategoryAxisGlyph && super.equals(obj)
                && ((CategoryAxisGlyph) obj).categoryLabelList.equals(categoryLabelList);
    }

    public int hashCode() {
        // Uses only the category labels, which equal objects always share.
        return categoryLabelList.hashCode();
    }
}
