/*
 * Shows a cell value as its dictionary entry, or unchanged when no dictionary is set. When the
 * dictionary is a FormulaDictionary with a non-blank shown formula, dependency and cell-binding
 * work go to a FormulaPresent built from that formula, and the bound formula is written back to
 * the dictionary. The dictionary is read and written as one Dictionary child and copied deeply on
 * clone.
 */
package com.fr.base.present;

import com.fr.data.Dictionary;
import com.fr.data.impl.FormulaDictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Shows a cell's value through a data dictionary (a code as its name).
 */
public class DictPresent implements Present {

    private Dictionary dictionary;

    public DictPresent() {
    }

    public DictPresent(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    public Object present(Object value, Calculator calculator, ColumnRow columnRow) {
        return dictionary == null ? value : dictionary.get(value, calculator);
    }

    /**
     * @return the cells that a formula dictionary's shown formula names
     */
    public String[] dependence(Calculator calculator) {
        FormulaPresent shown = shownFormula();
        // Without such a formula the present depends on no names.
        return shown == null ? new String[0] : shown.dependence(calculator);
    }

    /**
     * Binds the cells that a formula dictionary's shown formula names to the cell being
     * calculated, as {@link FormulaPresent} does.
     */
    public void analyzeCorrelative(Calculator calculator, ExTool exTool, ColumnRow columnRow) {
        FormulaPresent shown = shownFormula();
        if (shown != null) {
            // The temporary present rewrites its own formula for this cell, so it must be copied
            // back into the dictionary to take effect.
            shown.analyzeCorrelative(calculator, exTool, columnRow);
            ((FormulaDictionary) dictionary).setExcuteFormula(shown.getFormulaContent());
        }
    }

    /** The formula that a formula dictionary shows a value through; null for other dictionaries. */
    private FormulaPresent shownFormula() {
        if (!(dictionary instanceof FormulaDictionary)
                || StringUtils.isBlank(((FormulaDictionary) dictionary).getExcuteFormula())) {
            return null;
        }
        // A new FormulaPresent is built on each call, so changes to it reach the dictionary only
        // when copied back.
        return new FormulaPresent(((FormulaDictionary) dictionary).getExcuteFormula());
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Dictionary".equals(reader.getTagName())) {
            XMLable x = GeneralXMLTools.readXMLable(reader);
            // A child that is not a Dictionary leaves the current one in place.
            if (x instanceof Dictionary) {
                dictionary = (Dictionary) x;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        GeneralXMLTools.writeXMLable(writer, dictionary, "Dictionary");
    }

    public Object clone() throws CloneNotSupportedException {
        DictPresent p = (DictPresent) super.clone();
        // A deep copy, so binding the formula in one clone does not change the other's dictionary.
        if (dictionary != null) {
            p.dictionary = (Dictionary) dictionary.clone();
        }
        return p;
    }

    public boolean equals(Object o) {
        return o instanceof DictPresent && ComparatorUtils.equals(dictionary, ((DictPresent) o).dictionary);
    }

    public int hashCode() {
        return dictionary == null ? 0 : dictionary.hashCode();
    }
}
