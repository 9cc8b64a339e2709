/*
 * Keeps an ordered list of highlights and runs them against one cell: execute tests each
 * highlight's condition on the cell's current value and, where it holds, lets that highlight
 * change the cell. The list goes to XML as a HighlightList element with one Highlight child per
 * entry. clone copies each highlight, so the copy can be changed without touching the original.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The conditional highlights of a cell, applied in order: each whose condition holds for the
 * cell's value runs its actions on the cell.
 */
public class HighlightGroup implements XMLable, Cloneable {

    private List<Highlight> highlights = new ArrayList<Highlight>();

    public HighlightGroup() {
    }

    public HighlightGroup(Highlight[] highlights) {
        // A null array gives an empty group, and addHighlight skips null entries.
        for (int i = 0; highlights != null && i < highlights.length; i++) {
            addHighlight(highlights[i]);
        }
    }

    public int size() {
        return highlights.size();
    }

    public Highlight getHighlight(int index) {
        return highlights.get(index);
    }

    public void addHighlight(Highlight highlight) {
        if (highlight != null) {
            highlights.add(highlight);
        }
    }

    /**
     * Runs, in order, the actions of each highlight whose condition holds for the cell's value.
     */
    public void execute(CellElement cellElement, Calculator calculator) {
        if (cellElement == null) {
            return;
        }
        for (Highlight h : highlights) {
            // The value is read again for each highlight, so an earlier action that sets the value
            // changes what later conditions see.
            if (h.eval(cellElement.getValue(), calculator)) {
                h.action(cellElement, calculator);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        // Called once per child element; only Highlight tags that read back as a Highlight are
        // kept, and any other child is skipped.
        if (reader.isChildNode() && "Highlight".equals(reader.getTagName())) {
            XMLable x = GeneralXMLTools.readXMLable(reader);
            if (x instanceof Highlight) {
                highlights.add((Highlight) x);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("HighlightList");
        for (Highlight h : highlights) {
            GeneralXMLTools.writeXMLable(writer, h, "Highlight");
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        HighlightGroup g = (HighlightGroup) super.clone();
        g.highlights = new ArrayList<Highlight>();
        for (Highlight h : highlights) {
            g.highlights.add((Highlight) h.clone());
        }
        return g;
    }

    public boolean equals(Object o) {
        return o instanceof HighlightGroup && ComparatorUtils.equals(highlights, ((HighlightGroup) o).highlights);
    }

    public int hashCode() {
        // Equal groups hold lists of the same size, so this hash agrees with equals.
        return highlights.size();
    }
}
