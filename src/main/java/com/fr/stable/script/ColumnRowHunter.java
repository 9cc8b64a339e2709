package com.fr.stable.script;

import com.fr.stable.ColumnRow;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects the cells that a formula refers to on its own sheet: both ends of every range and the
 * targets of position references, each once, in formula order.
 */
public class ColumnRowHunter implements TinyHunter {

    /**
     * A linked set drops a cell seen before and keeps first-appearance order, by ColumnRow's
     * equals.
     */
    private final Set booty = new LinkedHashSet();

    public void hunt(Node node) {
        if (node instanceof ColumnRowRange) {
            ColumnRowRange range = (ColumnRowRange) node;
            // Only the target cells are collected. Cells named in locations such as [B1:2] are not
            // nodes and are not added.
            booty.add(range.getFrom().getTargetColumnRow());
            if (range.getTo() != null) {
                booty.add(range.getTo().getTargetColumnRow());
            }
        } else if (node instanceof CRAddress) {
            booty.add(((CRAddress) node).getTarget());
        }
    }

    /**
     * An empty array when the formula holds no reference.
     */
    public ColumnRow[] getColumnRowBooty() {
        return (ColumnRow[]) booty.toArray(new ColumnRow[booty.size()]);
    }
}
