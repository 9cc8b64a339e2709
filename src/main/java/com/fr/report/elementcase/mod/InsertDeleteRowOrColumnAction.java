package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;
import com.fr.base.Formula;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.ObjectCondition;
import com.fr.data.core.Compare;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.stable.ColumnRow;

/**
 * A row or column inserted into or removed from a grid: the sizes shift, and every reference to a
 * row (column) after it is moved so that it still points at the same content. A reference to a
 * removed row (column) is left on that place, where the next row (column) moved up.
 */
public abstract class InsertDeleteRowOrColumnAction implements MOD_COLUMN_ROW {

    private final int index;
    private final DynamicUnitList sizeList;
    private final boolean row;
    private final boolean insert;

    protected InsertDeleteRowOrColumnAction(int index, DynamicUnitList sizeList, boolean row, boolean insert) {
        this.index = index;
        this.sizeList = sizeList;
        this.row = row;
        this.insert = insert;
    }

    /**
     * @return the row or column inserted or removed
     */
    public int getIndex() {
        return index;
    }

    /**
     * @return true for a negative index: there is nothing to change
     */
    public boolean intercept() {
        // A negative index means the other MOD methods must not be applied.
        return index < 0;
    }

    /**
     * Inserts a default size at the index, or removes the size of the index.
     */
    public void mod_cwidth_rheight() {
        // Without a size list, only the references move.
        if (sizeList == null) {
            return;
        }
        if (insert) {
            sizeList.insert(index);
        } else {
            sizeList.remove(index);
        }
    }

    /**
     * @param i a row (column) index
     * @return where it is after the change
     */
    public int shift(int i) {
        if (insert) {
            // Insert at 3: 3 becomes 4, 2 stays 2. Delete at 3: 5 becomes 4, and 3 stays 3, where
            // the next one moved up.
            return i >= index ? i + 1 : i;
        }
        return i > index ? i - 1 : i;
    }

    public ColumnRow mod_columnrow(ColumnRow columnRow) {
        // An invalid reference is given back unchanged.
        if (!ColumnRow.validate(columnRow)) {
            return columnRow;
        }
        return row ? ColumnRow.valueOf(columnRow.getColumn(), shift(columnRow.getRow()))
                : ColumnRow.valueOf(shift(columnRow.getColumn()), columnRow.getRow());
    }

    /**
     * Moves the cell references of a formula text (with or without its "="). References inside
     * quoted texts, to other sheets ("Sheet2!A1") and names followed by "(" are left alone.
     */
    public String mod_fm_statement(String statement) {
        if (statement == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(statement.length() + 4);
        int n = statement.length();
        int i = 0;
        while (i < n) {
            char ch = statement.charAt(i);
            // Quoted text is copied verbatim; an unclosed quote runs to the end of the statement.
            if (ch == '"' || ch == '\'') {
                int end = statement.indexOf(ch, i + 1);
                end = end < 0 ? n : end + 1;
                out.append(statement, i, end);
                i = end;
                continue;
            }
            // A word takes letters, digits, '_', '.' and '$', so a dotted name such as ds1.A1 is
            // one word and is not taken for a reference.
            if (isWordChar(ch) || ch == '$') {
                int end = i;
                while (end < n && (isWordChar(statement.charAt(end)) || statement.charAt(end) == '$')) {
                    end++;
                }
                String word = statement.substring(i, end);
                boolean otherSheet = i > 0 && statement.charAt(i - 1) == '!';
                // A word directly before "(" is a function name, even when it looks like a
                // reference (LOG10).
                boolean call = end < n && statement.charAt(end) == '(';
                String moved = otherSheet || call ? null : moveReference(word);
                out.append(moved == null ? word : moved);
                i = end;
                continue;
            }
            out.append(ch);
            i++;
        }
        return out.toString();
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.';
    }

    /**
     * @return the reference moved, or null when the word is not a cell reference
     */
    private String moveReference(String word) {
        int i = 0;
        int n = word.length();
        boolean absColumn = false;
        boolean absRow = false;
        if (i < n && word.charAt(i) == '$') {
            absColumn = true;
            i++;
        }
        int letterStart = i;
        // Only upper-case column letters count; "a1" is left alone.
        while (i < n && word.charAt(i) >= 'A' && word.charAt(i) <= 'Z') {
            i++;
        }
        String letters = word.substring(letterStart, i);
        // Column letters must be one to three long.
        if (letters.isEmpty() || letters.length() > 3) {
            return null;
        }
        if (i < n && word.charAt(i) == '$') {
            absRow = true;
            i++;
        }
        int digitStart = i;
        while (i < n && Character.isDigit(word.charAt(i))) {
            i++;
        }
        // The word must end right after at least one digit; "A$" or "A1x" is not a reference.
        if (i != n || digitStart == n) {
            return null;
        }
        ColumnRow cr = ColumnRow.valueOf(letters + word.substring(digitStart));
        if (!ColumnRow.validate(cr)) {
            return null;
        }
        ColumnRow moved = mod_columnrow(cr);
        // Rows are 0-based inside and 1-based in text: B5 is row 4, an insert at row 2 moves it to
        // 5, written B6. The "$" marks are kept, and absolute references move too.
        return (absColumn ? "$" : "") + ColumnRow.columnName(moved.getColumn()) + (absRow ? "$" : "")
                + (moved.getRow() + 1);
    }

    /**
     * Moves the references held in a value: a formula, a cell, a condition (and the conditions
     * it joins, and the formulas it compares with).
     */
    public Object mod_object(Object value) {
        // A Formula is changed in place. A ColumnRow is replaced, so callers must use the returned
        // value.
        if (value instanceof Formula) {
            ((Formula) value).modColumnRow(this);
        } else if (value instanceof ColumnRow) {
            return mod_columnrow((ColumnRow) value);
        } else if (value instanceof FormulaCondition) {
            FormulaCondition fc = (FormulaCondition) value;
            fc.setFormula(mod_fm_statement(fc.getFormula()));
        } else if (value instanceof CommonCondition) {
            modCompare(((CommonCondition) value).getCompare());
        } else if (value instanceof ObjectCondition) {
            modCompare(((ObjectCondition) value).getCompare());
        } else if (value instanceof ListCondition) {
            ListCondition lc = (ListCondition) value;
            // Joined conditions are handled by recursion, so nested lists of any depth are moved.
            for (int i = 0; i < lc.getJoinConditionCount(); i++) {
                mod_object(lc.getJoinCondition(i).getCondition());
            }
        }
        return value;
    }

    private void modCompare(Compare compare) {
        if (compare != null) {
            // The compare value may be a ColumnRow, which is only moved through the returned
            // value, so it is set back.
            compare.setValue(mod_object(compare.getValue()));
        }
    }

    /**
     * Moves the repeated title and footer rows (columns) of the print attributes.
     */
    public void mod_pageAttr(ReportPageAttrProvider attr) {
        if (attr == null) {
            return;
        }
        if (row) {
            attr.setRepeatHeaderRowFrom(shiftSet(attr.getRepeatHeaderRowFrom()));
            attr.setRepeatHeaderRowTo(shiftSet(attr.getRepeatHeaderRowTo()));
            attr.setRepeatFooterRowFrom(shiftSet(attr.getRepeatFooterRowFrom()));
            attr.setRepeatFooterRowTo(shiftSet(attr.getRepeatFooterRowTo()));
        } else {
            attr.setRepeatHeaderColumnFrom(shiftSet(attr.getRepeatHeaderColumnFrom()));
            attr.setRepeatHeaderColumnTo(shiftSet(attr.getRepeatHeaderColumnTo()));
            attr.setRepeatFooterColumnFrom(shiftSet(attr.getRepeatFooterColumnFrom()));
            attr.setRepeatFooterColumnTo(shiftSet(attr.getRepeatFooterColumnTo()));
        }
    }

    /**
     * Moves the cut range of a column break: its own range when the change is in the cut
     * direction (rows for a row break), the range that moves with it otherwise.
     */
    public void mod_sheetAttr(WorkSheetAttr attr) {
        if (attr == null) {
            return;
        }
        boolean cutRows = attr.getDirection() == WorkSheetAttr.ROW_BREAK;
        // A change along the cut direction moves the break's own range; a change across it moves
        // the opposite range.
        if (cutRows == row) {
            attr.setStartIndex(shiftSet(attr.getStartIndex()));
            attr.setEndIndex(shiftSet(attr.getEndIndex()));
        } else {
            attr.setOppoStartIndex(shiftSet(attr.getOppoStartIndex()));
            attr.setOppoEndIndex(shiftSet(attr.getOppoEndIndex()));
        }
    }

    /** Moves an index that is set (-1 stays). */
    private int shiftSet(int i) {
        // Unset (-1) stays unset. On a delete, a bound equal to the removed index stays at that
        // index.
        return i < 0 ? i : shift(i);
    }
}
