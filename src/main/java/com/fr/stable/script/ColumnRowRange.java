package com.fr.stable.script;

import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;

import java.util.ArrayList;
import java.util.List;

/**
 * A cell reference of a formula: one cell (A1, to is null) or the rectangle between two cells
 * (A1:B3). Its value is what the calculator's name spaces answer for it.
 */
public class ColumnRowRange extends Atom {

    /**
     * Resolves a rectangle of cells for {@link ColumnRowRange#resolve}.
     */
    public interface IntersectAction {
        /**
         * The value of the cells from (col, row) spanning column_span columns and row_span rows.
         */
        Object intersect(CalculatorProvider calculator, int col, int row, int column_span, int row_span);
    }

    private final ColumnRowLiteral from;
    private final ColumnRowLiteral to;

    public ColumnRowRange(ColumnRowLiteral from, ColumnRowLiteral to) {
        this.from = from;
        this.to = to;
    }

    /**
     * The one-cell range of a cell.
     */
    public static ColumnRowRange columnRow2Range(ColumnRow columnRow) {
        // A range with no "to" end, which resolve and toString treat as a single cell.
        return new ColumnRowRange(new ColumnRowLiteral(columnRow), null);
    }

    public ColumnRowLiteral getFrom() {
        return from;
    }

    public ColumnRowLiteral getTo() {
        return to;
    }

    /**
     * Hands the rectangle of the range (the smaller column and row first, whatever order the ends
     * are written in) to the action and returns its answer.
     */
    public Object resolve(CalculatorProvider calculator, IntersectAction action) {
        // A single cell uses its own cell as both ends.
        ColumnRow f = from.getTargetColumnRow();
        ColumnRow t = to == null ? f : to.getTargetColumnRow();
        // The corner is the smaller column and row of the two ends. For example, from column 3,
        // row 5 to column 1, row 2 gives column 1, row 2, with 3 columns and 4 rows. A single cell
        // spans 1 by 1.
        int col = Math.min(f.getColumn(), t.getColumn());
        int row = Math.min(f.getRow(), t.getRow());
        return action.intersect(calculator, col, row,
                Math.max(f.getColumn(), t.getColumn()) - col + 1, Math.max(f.getRow(), t.getRow()) - row + 1);
    }

    /**
     * What the name spaces answer for the range; Primitive.NULL when none knows it (an empty cell).
     */
    public Object eval(CalculatorProvider calculator) {
        // A null from every name space becomes Primitive.NULL, so eval never returns null.
        Object v = calculator.resolveVariable(this);
        return v == null ? Primitive.NULL : v;
    }

    /**
     * Holds the condition and slice nodes of "from", then those of "to". Target cells are not
     * nodes, so hunters see them only through this range.
     */
    public Node[] children() {
        List list = new ArrayList();
        from.addNodes(list);
        if (to != null) {
            to.addNodes(list);
        }
        return (Node[]) list.toArray(new Node[list.size()]);
    }

    public String toString() {
        // A single cell prints as its one end. A rectangle prints as "from:to".
        return to == null ? from.toString() : from + ":" + to;
    }
}
