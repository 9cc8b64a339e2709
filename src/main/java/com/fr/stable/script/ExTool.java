package com.fr.stable.script;

import java.util.List;

/**
 * Rewrites the cell ranges of a formula to the result cells they stand for after expansion
 * (Calculator.exStatement finds it under {@link #TAG} among the calculator's attributes).
 */
public interface ExTool {

    /** Attribute key of the ExTool of a calculator. */
    Object TAG = new Object() {
        // Only names the key when printed. The key is matched by identity, since no equals is
        // defined.
        public String toString() {
            return "ExTool.TAG";
        }
    };

    /**
     * The result cell names that a range of the current sheet stands for, joined by commas.
     */
    String ex(CalculatorProvider provider, ColumnRowRange crRange);

    /**
     * The result cell names of a range on another sheet, each prefixed with the sheet, or null when
     * that sheet is not known.
     */
    String exSIL(CalculatorProvider provider, String sheetName, ColumnRowRange crRange);

    /**
     * The result boxes of a range.
     */
    List exBoxes(ColumnRowRange crRange);

    /**
     * Whether ex/exSIL also record the dependencies between the current cell and the range.
     */
    void setCreateRelation(boolean createRelation);
}
