package com.fr.chart.base;

import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * One colour band of a heat map or a meter: the values from one bound to the other get the
 * colour. The bounds are formulas (a number is a formula of that number); callers do not rely on
 * which bound is the larger. XML: &lt;AreaColor max="" min="" color=""/&gt;.
 */
public class AreaColor implements XMLable {

    /**
     * Both bounds start as the formula "0", so a band read from XML without max or min still has
     * that bound, and getMaxNum or getMinNum then gives 0.
     */
    private Formula max = new Formula("0");
    private Formula min = new Formula("0");
    private Color areaColor = Color.white;

    /**
     * A band from 0 to 0 in white; reading XML fills it.
     */
    public AreaColor() {
    }

    /**
     * @param max the first bound
     * @param min the second bound
     * @param areaColor the colour
     */
    public AreaColor(Formula max, Formula min, Color areaColor) {
        this.max = max;
        this.min = min;
        this.areaColor = areaColor;
    }

    /**
     * @param max the first bound
     * @param min the second bound
     * @param areaColor the colour
     */
    public AreaColor(double max, double min, Color areaColor) {
        this(number(max), number(min), areaColor);
    }

    /**
     * The number is stored both as the formula text and as a ready result, so no evaluation is
     * needed to read it. For example, 2.5 becomes the formula "2.5" with the result 2.5.
     */
    private static Formula number(double value) {
        Formula f = new Formula(Double.toString(value));
        f.setResult(Double.valueOf(value));
        return f;
    }

    public Formula getMax() {
        return max;
    }

    public Formula getMin() {
        return min;
    }

    public Color getAreaColor() {
        return areaColor;
    }

    /**
     * @return the first bound as a number: the formula's result, or its text read as a number;
     *         0 when neither is a number
     */
    public double getMaxNum() {
        return Utils.formulaToNumber(max);
    }

    /**
     * @return the second bound as a number (see getMaxNum)
     */
    public double getMinNum() {
        return Utils.formulaToNumber(min);
    }

    /**
     * Evaluates both bounds with the calculator and keeps the results.
     *
     * @param c the calculator
     */
    public void dealFormula(Calculator c) {
        // The results are kept inside the Formula objects, and getMaxNum and getMinNum read them
        // from there.
        Utils.dealFormulaValue(max, c);
        Utils.dealFormulaValue(min, c);
    }

    /**
     * The band for the web page: the bounds as numbers and the CSS colour.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("max", getMaxNum());
        jo.put("min", getMinNum());
        jo.put("color", StableUtils.javaColorToCSSColor(areaColor));
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute keeps the bound already held, so a tag naming only one bound
            // leaves the other unchanged.
            String maxText = reader.getAttrAsString("max", null);
            if (maxText != null) {
                max = new Formula(maxText);
            }
            String minText = reader.getAttrAsString("min", null);
            if (minText != null) {
                min = new Formula(minText);
            }
            areaColor = reader.getAttrAsColor("color", areaColor);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("AreaColor");
        if (max != null) {
            // Only the formula text is written, not a kept result. After reading, a bound is its
            // text until dealFormula runs again.
            writer.attr("max", max.getContent());
        }
        if (min != null) {
            writer.attr("min", min.getContent());
        }
        if (areaColor != null) {
            // The colour is stored as the packed ARGB int from getRGB.
            writer.attr("color", areaColor.getRGB());
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof AreaColor && ComparatorUtils.equals(((AreaColor) obj).max, max)
                && ComparatorUtils.equals(((AreaColor) obj).min, min)
                && ComparatorUtils.equals(((AreaColor) obj).areaColor, areaColor);
    }

    public int hashCode() {
        // The hash uses the same three fields as equals, with a null field counting as 0.
        return (areaColor == null ? 0 : areaColor.hashCode()) * 31 + getCode(max) * 7 + getCode(min);
    }

    private static int getCode(Formula f) {
        return f == null ? 0 : f.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        // The clone gets its own Formula objects for both bounds. Color is immutable, so it is
        // shared.
        AreaColor cloned = (AreaColor) super.clone();
        if (max != null) {
            cloned.max = (Formula) max.clone();
        }
        if (min != null) {
            cloned.min = (Formula) min.clone();
        }
        return cloned;
    }
}
