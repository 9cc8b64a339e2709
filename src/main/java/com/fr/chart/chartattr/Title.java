/*
 * Chart or axis title whose text is either a plain value or a Formula, plus text attributes,
 * visibility and position; the border and background come from GeneralInfo. Each formula operation
 * (calculation, execution order, row and column shifts, parameter lookup) acts only when
 * textObject is a Formula and does nothing otherwise. getShowText resolves the text that
 * createGlyph hands to the TitleGlyph, so dealFormula must run before createGlyph for a formula's
 * result to appear. In XML a formula is stored as the formula attribute of the O element and any
 * other value through GeneralXMLTools; readXML reverses this by checking that attribute first.
 */
package com.fr.chart.chartattr;

import com.fr.base.Formula;
import com.fr.base.ParameterHelper;
import com.fr.base.Utils;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.TitleGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * The title of a chart (or of an axis): a text or a formula, its text attributes, whether it is
 * shown and where (0 centre, 2 left, 4 right), with the border and background of GeneralInfo.
 * Kept as &lt;Title&gt;&lt;GI.../&gt;&lt;O&gt;text&lt;/O&gt;&lt;TextAttr/&gt;&lt;TitleVisible/&gt;&lt;/Title&gt;.
 */
public class Title extends GeneralInfo {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "Title";

    /**
     * Holds either a plain value or a Formula; the type is checked at each use, and the default is
     * empty text.
     */
    private Object textObject = "";
    private TextAttr textAttr = new TextAttr();
    private boolean isTitleVisible = true;
    private int position = 0;

    public Title() {
    }

    /**
     * @param textObject the text, or a Formula
     */
    public Title(Object textObject) {
        this.textObject = textObject;
    }

    public Object getTextObject() {
        return textObject;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    /**
     * The text shown: a formula gives its calculated result (its text when not calculated).
     */
    public String getShowText() {
        if (textObject instanceof Formula) {
            Formula f = (Formula) textObject;
            // A formula that has not been calculated yet shows its own content rather than an
            // empty text.
            return Utils.objectToString(f.getResult() == null ? f.getContent() : f.getResult());
        }
        return Utils.objectToString(textObject);
    }

    /**
     * The glyph that draws this title.
     */
    public TitleGlyph createGlyph() {
        TitleGlyph glyph = new TitleGlyph();
        glyph.setText(getShowText());
        glyph.setTextAttr(textAttr);
        glyph.setPosition(position);
        glyph.setVisible(isTitleVisible);
        // The title itself supplies the border and background, since it is a GeneralInfo.
        glyph.setGeneralInfo(this);
        return glyph;
    }

    /**
     * Calculates a formula text.
     */
    public void dealFormula(Calculator calculator) {
        if (textObject instanceof Formula) {
            Utils.dealFormulaValue((Formula) textObject, calculator);
        }
    }

    /**
     * Adds the blocks a formula text refers to, which must be calculated first.
     */
    public void buidExecuteSequenceList(List list, Calculator calculator) {
        if (textObject instanceof Formula) {
            GeneralUtils.dealBuidExecuteSequence((Formula) textObject, list, calculator);
        }
    }

    /**
     * Makes a formula text follow an insert or delete of rows or columns.
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        if (textObject instanceof Formula) {
            ((Formula) textObject).modColumnRow(mod);
        }
    }

    /**
     * The names of the parameters a formula text uses.
     */
    public String[] dependence(CalculatorProvider cal) {
        if (!(textObject instanceof Formula)) {
            // Plain text depends on no parameters, so callers get an empty array rather than null.
            return new String[0];
        }
        // Parameters are parsed from the formula content, and the returned names keep the order of
        // that result.
        ParameterProvider[] ps = ParameterHelper.analyze4Parameters(((Formula) textObject).getContent(), true);
        String[] names = new String[ps.length];
        for (int i = 0; i < ps.length; i++) {
            names[i] = ps[i].getName();
        }
        return names;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (GeneralXMLTools.OBJECT_TAG.equals(tagName)) {
                // A formula attribute marks a formula text; without it, the element holds a plain
                // value read back by GeneralXMLTools.
                String formula = reader.getAttrAsString("formula", null);
                textObject = formula != null ? new Formula(formula) : GeneralXMLTools.readObject(reader);
            } else if ("TextAttr".equals(tagName)) {
                textAttr = (TextAttr) reader.readXMLObject(new TextAttr());
            } else if ("TitleVisible".equals(tagName)) {
                // Both settings share one element; missing attributes fall back to visible and
                // position 0.
                isTitleVisible = reader.getAttrAsBoolean("value", true);
                position = reader.getAttrAsInt("position", 0);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // A formula is written by its content only, so its calculated result is not kept and must
        // be calculated again after reading.
        if (textObject instanceof Formula) {
            writer.startTAG(GeneralXMLTools.OBJECT_TAG).attr("formula", ((Formula) textObject).getContent()).end();
        } else {
            GeneralXMLTools.writeObject(writer, textObject);
        }
        // A null textAttr is left out, and a later readXML then keeps the default TextAttr the
        // field starts with.
        if (textAttr != null) {
            textAttr.writeXML(writer);
        }
        writer.startTAG("TitleVisible").attr("value", isTitleVisible).attr("position", position).end();
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        Title cloned = (Title) super.clone();
        // The formula is copied so that calculating one title does not change the result shown by
        // the other.
        if (textObject instanceof Formula) {
            cloned.textObject = ((Formula) textObject).clone();
        }
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof Title && super.equals(o)
                && ComparatorUtils.equals(((Title) o).textObject, textObject)
                && ComparatorUtils.equals(((Title) o).textAttr, textAttr)
                && ((Title) o).isTitleVisible == isTitleVisible && ((Title) o).position == position;
    }
}
