/*
 * Holds the stored settings of a plot axis and moves them between three places: XML child elements
 * of the axis element, the axis glyph that draws it, and copies made by clone. The custom minimum,
 * maximum, main unit and secondary unit are each a flag plus a formula. dealFormula fills the
 * formulas' results, which initAxisGlyph reads through valueOf, falling back to the formula text
 * when there is no result. readXML is called once per child element and updates only the fields of
 * that element, and writeXML emits the children that readXML recognises.
 */
package com.fr.chart.chartattr;

import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The settings of one axis of a plot: position (2 left, 3 bottom, 4 right, 1 top), line, tick
 * marks, grid, labels, title, and custom minimum, maximum and units as formulas. Subclasses make
 * the glyph of their kind; this class hands the common settings to it. The subclass opens the
 * enclosing element; this class writes the children.
 */
public abstract class Axis implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * This grey is used only for a new axis; an AxisAttr element without a lineColor attribute
     * sets the colour to null rather than back to this grey.
     */
    private static final Color DEFAULT_LINE_COLOR = new Color(128, 128, 128);

    /**
     * The label settings read by the axis kinds.
     */
    public static class AxisData implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        /** Whether long labels wrap instead of being cut. */
        public boolean isLabelWrapShow = false;

        /**
         * Used by Axis.clone; AxisData holds only a boolean, so the shallow copy is complete.
         */
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * Bottom by default; readXML keeps the current value when the position attribute is missing.
     */
    protected int position = 3;
    /**
     * Protected so axis subclasses can read the label settings, and copied separately in clone
     * because it is a mutable object.
     */
    protected AxisData axisData = new AxisData();

    private Title title;
    private TextAttr textAttr = new TextAttr();
    private int lineStyle = 1;
    private Color lineColor = DEFAULT_LINE_COLOR;
    private int tickMarkType = 2;
    private int secTickMarkType = 0;
    private int mainGridStyle = 0;
    private Color mainGridColor = null;
    private boolean axisReversed = false;
    private boolean showAxisLabel = true;
    private boolean arrowShow = false;
    private boolean isPercentage = false;
    private boolean isLog = false;

    /**
     * Each custom value pairs a flag with a formula; the glyph uses the value only when the flag
     * is on and the formula is present.
     */
    private boolean isCustomMinValue = false;
    private Formula minValue;
    private boolean isCustomMaxValue = false;
    private Formula maxValue;
    private boolean isCustomMainUnit = false;
    private Formula mainUnit;
    private boolean isCustomSecUnit = false;
    private Formula secUnit;

    /**
     * The glyph that draws this axis for the given data.
     */
    public abstract AxisGlyph createAxisGlyph(ChartData chartData);

    /**
     * Hands the common settings to a glyph: position, line, ticks, grid, labels, title and the
     * custom values that are set.
     */
    public void initAxisGlyph(AxisGlyph glyph) {
        glyph.setPosition(position);
        glyph.setLineStyle(lineStyle);
        glyph.setLineColor(lineColor);
        glyph.setTickMarkType(tickMarkType);
        glyph.setSecTickMarkType(secTickMarkType);
        glyph.setMainGridStyle(mainGridStyle);
        glyph.setMainGridColor(mainGridColor);
        glyph.setTextAttr(textAttr);
        glyph.setAxisReversed(axisReversed);
        glyph.setShowAxisLabel(showAxisLabel);
        glyph.setArrowShow(arrowShow);
        glyph.setLabelWrap(axisData.isLabelWrapShow);
        glyph.setLog(isLog);
        // A title is optional; without one the glyph's title glyph is left untouched.
        if (title != null) {
            glyph.setTitleGlyph(title.createGlyph());
        }
        // Min and max are passed even when zero or negative; for example, a formula reading -5
        // sets the minimum to -5.
        if (isCustomMinValue && minValue != null) {
            glyph.setCustomMinValue(true);
            glyph.setMinValue(valueOf(minValue));
        }
        if (isCustomMaxValue && maxValue != null) {
            glyph.setCustomMaxValue(true);
            glyph.setMaxValue(valueOf(maxValue));
        }
        // Units must come out greater than zero; a formula of 0 fails the test and leaves the
        // glyph's own unit in place. valueOf is evaluated twice here, once for the test and once
        // for the value.
        if (isCustomMainUnit && mainUnit != null && valueOf(mainUnit) > 0) {
            glyph.setCustomMainUnit(true);
            // The main unit goes to the glyph as a BigDecimal, so 0.1 becomes
            // BigDecimal.valueOf(0.1), whose text is exactly 0.1; the secondary unit stays a
            // double.
            glyph.setMainUnit(BigDecimal.valueOf(valueOf(mainUnit)));
        }
        if (isCustomSecUnit && secUnit != null && valueOf(secUnit) > 0) {
            glyph.setCustomSecUnit(true);
            glyph.setSecUnit(valueOf(secUnit));
        }
    }

    /**
     * The number of a formula: its calculated result, else its text read as a number.
     */
    private static double valueOf(Formula f) {
        // Prefers the formula's calculated result, filled by dealFormula; when there is none, the
        // formula's text is converted instead.
        Object v = f.getResult() != null ? f.getResult() : f.getPureContent();
        return Utils.objectToNumber(v, false).doubleValue();
    }

    /**
     * Calculates the custom value formulas and the title.
     */
    public void dealFormula(Calculator calculator) {
        // All four formulas are calculated whether or not their custom flags are on.
        Formula[] fs = {minValue, maxValue, mainUnit, secUnit};
        for (int i = 0; i < fs.length; i++) {
            Utils.dealFormulaValue(fs[i], calculator);
        }
        if (title != null) {
            title.dealFormula(calculator);
        }
    }

    /**
     * Makes the custom value formulas follow an insert or delete of rows or columns.
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        // Null formulas are skipped; each present one rewrites its cell references even when its
        // custom flag is off, so a value that is kept but unused still follows the sheet.
        Formula[] fs = {minValue, maxValue, mainUnit, secUnit};
        for (int i = 0; i < fs.length; i++) {
            if (fs[i] != null) {
                fs[i].modColumnRow(mod);
            }
        }
        if (title != null) {
            title.modFormulaString(mod);
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public void setTickMarkType(int tickMarkType) {
        this.tickMarkType = tickMarkType;
    }

    public void setMainGridStyle(int mainGridStyle) {
        this.mainGridStyle = mainGridStyle;
    }

    public void setMainGridColor(Color mainGridColor) {
        this.mainGridColor = mainGridColor;
    }

    public boolean isPercentage() {
        return isPercentage;
    }

    public void setPercentage(boolean isPercentage) {
        this.isPercentage = isPercentage;
    }

    public void setCustomMinValue(boolean isCustomMinValue) {
        this.isCustomMinValue = isCustomMinValue;
    }

    public void setMinValue(Formula minValue) {
        this.minValue = minValue;
    }

    public void setCustomMaxValue(boolean isCustomMaxValue) {
        this.isCustomMaxValue = isCustomMaxValue;
    }

    public void setMaxValue(Formula maxValue) {
        this.maxValue = maxValue;
    }

    public Formula getMaxValue() {
        return maxValue;
    }

    public void setCustomMainUnit(boolean isCustomMainUnit) {
        this.isCustomMainUnit = isCustomMainUnit;
    }

    public void setMainUnit(Formula mainUnit) {
        this.mainUnit = mainUnit;
    }

    public void setCustomSecUnit(boolean isCustomSecUnit) {
        this.isCustomSecUnit = isCustomSecUnit;
    }

    public void setSecUnit(Formula secUnit) {
        this.secUnit = secUnit;
    }

    public void readXML(XMLableReader reader) {
        // The call for the enclosing element itself returns at once; settings come only from child
        // elements.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("AxisAttr".equals(tagName)) {
            // Missing numeric attributes keep the current field value, whereas missing booleans
            // fall back to fixed defaults and missing colours become null.
            position = reader.getAttrAsInt("position", position);
            lineStyle = reader.getAttrAsInt("lineStyle", lineStyle);
            lineColor = reader.getAttrAsColor("lineColor", null);
            tickMarkType = reader.getAttrAsInt("tickMarkType", tickMarkType);
            secTickMarkType = reader.getAttrAsInt("secTickMarkType", secTickMarkType);
            mainGridStyle = reader.getAttrAsInt("mainGridStyle", mainGridStyle);
            mainGridColor = reader.getAttrAsColor("mainGridColor", null);
            axisReversed = reader.getAttrAsBoolean("axisReversed", false);
            showAxisLabel = reader.getAttrAsBoolean("showAxisLabel", true);
            arrowShow = reader.getAttrAsBoolean("arrowShow", false);
            axisData.isLabelWrapShow = reader.getAttrAsBoolean("labelWrap", false);
            isPercentage = reader.getAttrAsBoolean("percentage", false);
            isLog = reader.getAttrAsBoolean("log", false);
        } else if ("Title".equals(tagName)) {
            // Title and TextAttr are read into fresh objects that replace any existing ones.
            title = (Title) reader.readXMLObject(new Title());
        } else if ("TextAttr".equals(tagName)) {
            textAttr = (TextAttr) reader.readXMLObject(new TextAttr());
        } else if ("CustomMin".equals(tagName)) {
            // The flag and formula share one element; a missing formula attribute leaves the
            // formula null, so initAxisGlyph ignores the value even when custom is true.
            isCustomMinValue = reader.getAttrAsBoolean("custom", false);
            minValue = readFormula(reader);
        } else if ("CustomMax".equals(tagName)) {
            isCustomMaxValue = reader.getAttrAsBoolean("custom", false);
            maxValue = readFormula(reader);
        } else if ("CustomMainUnit".equals(tagName)) {
            isCustomMainUnit = reader.getAttrAsBoolean("custom", false);
            mainUnit = readFormula(reader);
        } else if ("CustomSecUnit".equals(tagName)) {
            isCustomSecUnit = reader.getAttrAsBoolean("custom", false);
            secUnit = readFormula(reader);
        }
    }

    private static Formula readFormula(XMLableReader reader) {
        String value = reader.getAttrAsString("formula", null);
        return value == null ? null : new Formula(value);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("AxisAttr").attr("position", position).attr("lineStyle", lineStyle)
                .attr("tickMarkType", tickMarkType).attr("secTickMarkType", secTickMarkType)
                .attr("mainGridStyle", mainGridStyle).attr("axisReversed", axisReversed)
                .attr("showAxisLabel", showAxisLabel).attr("arrowShow", arrowShow)
                .attr("labelWrap", axisData.isLabelWrapShow).attr("percentage", isPercentage).attr("log", isLog);
        // Colours are written only when set, added to the still-open AxisAttr element before end
        // closes it, so a null colour reads back as null.
        if (lineColor != null) {
            writer.attr("lineColor", lineColor.getRGB());
        }
        if (mainGridColor != null) {
            writer.attr("mainGridColor", mainGridColor.getRGB());
        }
        writer.end();
        // The child elements follow AxisAttr inside the same enclosing element, and each is
        // written only when present.
        if (title != null) {
            title.writeXML(writer);
        }
        if (textAttr != null) {
            textAttr.writeXML(writer);
        }
        writeFormula(writer, "CustomMin", isCustomMinValue, minValue);
        writeFormula(writer, "CustomMax", isCustomMaxValue, maxValue);
        writeFormula(writer, "CustomMainUnit", isCustomMainUnit, mainUnit);
        writeFormula(writer, "CustomSecUnit", isCustomSecUnit, secUnit);
    }

    private static void writeFormula(XMLPrintWriter writer, String tag, boolean custom, Formula f) {
        // An element is written when the flag is on or a formula exists; for example, custom false
        // with a formula of 5 still saves the formula, so it is not lost while unused.
        if (!custom && f == null) {
            return;
        }
        writer.startTAG(tag).attr("custom", custom);
        if (f != null) {
            writer.attr("formula", f.getContent());
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the mutable parts are copied here to keep edits
        // to the clone away from this axis. Colours stay shared, and java.awt.Color has no
        // setters.
        Axis cloned = (Axis) super.clone();
        cloned.axisData = (AxisData) axisData.clone();
        if (title != null) {
            cloned.title = (Title) title.clone();
        }
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        cloned.minValue = minValue == null ? null : (Formula) minValue.clone();
        cloned.maxValue = maxValue == null ? null : (Formula) maxValue.clone();
        cloned.mainUnit = mainUnit == null ? null : (Formula) mainUnit.clone();
        cloned.secUnit = secUnit == null ? null : (Formula) secUnit.clone();
        return cloned;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Axis)) {
            return false;
        }
        Axis a = (Axis) o;
        // Compares every setting that writeXML saves, including the custom flags and formulas,
        // with the colours compared by value.
        return a.position == position && a.lineStyle == lineStyle && a.tickMarkType == tickMarkType
                && a.secTickMarkType == secTickMarkType && a.mainGridStyle == mainGridStyle
                && a.axisReversed == axisReversed && a.showAxisLabel == showAxisLabel && a.arrowShow == arrowShow
                && a.axisData.isLabelWrapShow == axisData.isLabelWrapShow && a.isPercentage == isPercentage
                && a.isLog == isLog && ComparatorUtils.equals(a.lineColor, lineColor)
                && ComparatorUtils.equals(a.mainGridColor, mainGridColor) && ComparatorUtils.equals(a.title, title)
                && ComparatorUtils.equals(a.textAttr, textAttr)
                && a.isCustomMinValue == isCustomMinValue && ComparatorUtils.equals(a.minValue, minValue)
                && a.isCustomMaxValue == isCustomMaxValue && ComparatorUtils.equals(a.maxValue, maxValue)
                && a.isCustomMainUnit == isCustomMainUnit && ComparatorUtils.equals(a.mainUnit, mainUnit)
                && a.isCustomSecUnit == isCustomSecUnit && ComparatorUtils.equals(a.secUnit, secUnit);
    }

    public int hashCode() {
        // Uses only two fields that equals also compares, so equal axes always share a hash code.
        return position * 31 + tickMarkType;
    }
}
