package com.fr.chart.chartglyph;

import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.List;

/**
 * One coloured interval of a meter's dial: a label, the value it begins at and the value it ends
 * at (formulas), and its colour. XML: &lt;MeterInterval label color beginValue endValue/&gt;.
 */
public class MeterInterval implements XMLable {

    private String label = "";
    /**
     * Both bounds start as "0", so a new interval is empty until set or read.
     */
    private Formula beginValue = new Formula("0");
    private Formula endValue = new Formula("0");
    private Color backgroundColor = Color.white;

    /**
     * An interval from 0 to 0; reading XML fills it.
     */
    public MeterInterval() {
    }

    /**
     * @param label the label
     * @param beginValue where it begins
     * @param endValue where it ends
     */
    public MeterInterval(String label, Formula beginValue, Formula endValue) {
        this.label = label;
        this.beginValue = beginValue;
        this.endValue = endValue;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setBeginValue(Formula beginValue) {
        this.beginValue = beginValue;
    }

    public Formula getEndValue() {
        return endValue;
    }

    public void setEndValue(Formula endValue) {
        this.endValue = endValue;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * @return the begin value as a number: the formula's result, else its text; 0 when neither
     *         is a number
     */
    public double getStartValueResult() {
        return Utils.formulaToNumber(beginValue);
    }

    /**
     * @return the end value as a number (see getStartValueResult)
     */
    public double getEndValueResult() {
        return Utils.formulaToNumber(endValue);
    }

    /**
     * Evaluates both bounds with the calculator and keeps the results.
     *
     * @param calculator the calculator
     */
    public void dealFormula(Calculator calculator) {
        Utils.dealFormulaValue(beginValue, calculator);
        Utils.dealFormulaValue(endValue, calculator);
    }

    /**
     * Adds what the bounds depend on to the execution order.
     *
     * @param list the execution order
     * @param calculator the calculator
     */
    public void buidExecuteSequenceList(List list, Calculator calculator) {
        // The null checks matter only after a setter was given null; both fields start non-null.
        if (beginValue != null) {
            GeneralUtils.dealBuidExecuteSequence(beginValue, list, calculator);
        }
        if (endValue != null) {
            GeneralUtils.dealBuidExecuteSequence(endValue, list, calculator);
        }
    }

    /**
     * Moves the cell references of the bounds after rows or columns were inserted or removed.
     *
     * @param columnRow the move
     */
    public void modFormulaString(MOD_COLUMN_ROW columnRow) {
        if (beginValue != null) {
            beginValue.modColumnRow(columnRow);
        }
        if (endValue != null) {
            endValue.modColumnRow(columnRow);
        }
    }

    /**
     * The interval for the web page: label, begin and end as numbers, CSS colour.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("label", label);
        // The page gets numbers, not formulas. A bound that is not a number is sent as 0.
        jo.put("beginValue", getStartValueResult());
        jo.put("endValue", getEndValueResult());
        jo.put("color", StableUtils.javaColorToCSSColor(backgroundColor));
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            label = reader.getAttrAsString("label", "");
            // A missing colour reads as white, the same as the default.
            backgroundColor = reader.getAttrAsColor("color", Color.white);
            // A missing bound attribute keeps the current formula, which is "0" for a new
            // interval.
            String begin = reader.getAttrAsString("beginValue", null);
            if (begin != null) {
                beginValue = new Formula(begin);
            }
            String end = reader.getAttrAsString("endValue", null);
            if (end != null) {
                endValue = new Formula(end);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("MeterInterval").attr("label", label);
        if (backgroundColor != null) {
            // The colour is written as the int from getRGB, alpha in the top byte, and read back
            // by getAttrAsColor.
            writer.attr("color", backgroundColor.getRGB());
        }
        if (beginValue != null) {
            writer.attr("beginValue", beginValue.getContent());
        }
        if (endValue != null) {
            writer.attr("endValue", endValue.getContent());
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof MeterInterval
                && ComparatorUtils.equals(((MeterInterval) obj).label, label)
                && ComparatorUtils.equals(((MeterInterval) obj).beginValue, beginValue)
                && ComparatorUtils.equals(((MeterInterval) obj).endValue, endValue)
                && ComparatorUtils.equals(((MeterInterval) obj).backgroundColor, backgroundColor);
    }

    /**
     * Only label and colour are hashed, a subset of what equals compares, so equal intervals share
     * a hash.
     */
    public int hashCode() {
        return (label == null ? 0 : label.hashCode()) * 31 + (backgroundColor == null ? 0 : backgroundColor.hashCode());
    }

    /**
     * Both formulas are copied, so evaluating or moving references in the clone leaves this
     * interval alone.
     */
    public Object clone() throws CloneNotSupportedException {
        MeterInterval cloned = (MeterInterval) super.clone();
        if (beginValue != null) {
            cloned.beginValue = (Formula) beginValue.clone();
        }
        if (endValue != null) {
            cloned.endValue = (Formula) endValue.clone();
        }
        return cloned;
    }
}
