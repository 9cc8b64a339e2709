package com.fr.report.cell.cellattr;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a template cell expands when calculated: its direction (down, right or not at all), its
 * left and upper parent cells (by default found from the grid, or given), whether the cells
 * around may be pushed aside in each direction, and a formula to sort the expanded values by.
 */
public class CellExpandAttr implements XMLable, Cloneable {

    /** Direction: the values expand down, one row each. */
    public static final byte TOP_TO_BOTTOM = 0;
    /** Direction: the values expand right, one column each. */
    public static final byte LEFT_TO_RIGHT = 1;
    /** Direction: the cell does not expand. */
    public static final byte NONE = 2;

    /** Extendable: the cells around may be pushed aside both ways. */
    public static final byte BOTH_EXTENDABLE = 0;
    /** Extendable: only the cells below may be pushed down. */
    public static final byte VERTICAL_EXTENDABLE = 1;
    /** Extendable: only the cells to the right may be pushed right. */
    public static final byte HORIZONTAL_EXTENDABLE = 2;

    private byte direction = NONE;
    private boolean leftParentDefault = true;
    private ColumnRow leftParentColumnRow;
    private boolean upParentDefault = true;
    private ColumnRow upParentColumnRow;
    private byte extendable = BOTH_EXTENDABLE;
    private String sortFormula;
    /**
     * -1 means no padding; readXML and writeXML share it as the default, so it is written only
     * when set.
     */
    private int multipleNumber = -1;
    // the order the boxes are sorted in after expanding: 0 none, 1 ascending, 2 descending
    private int order;

    /**
     * @return whether an extendable setting lets the cells below be pushed down
     */
    public static boolean verticalExtendable(byte extendable) {
        // Example: HORIZONTAL_EXTENDABLE gives false here and true in horizontalExtendable;
        // BOTH_EXTENDABLE gives true in both.
        return extendable == BOTH_EXTENDABLE || extendable == VERTICAL_EXTENDABLE;
    }

    /**
     * @return whether an extendable setting lets the cells to the right be pushed right
     */
    public static boolean horizontalExtendable(byte extendable) {
        return extendable == BOTH_EXTENDABLE || extendable == HORIZONTAL_EXTENDABLE;
    }

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public boolean isLeftParentDefault() {
        return leftParentDefault;
    }

    public void setLeftParentDefault(boolean leftParentDefault) {
        this.leftParentDefault = leftParentDefault;
    }

    /**
     * @return the left parent given (when not default), or null
     */
    public ColumnRow getLeftParentColumnRow() {
        return leftParentColumnRow;
    }

    public void setLeftParentColumnRow(ColumnRow leftParentColumnRow) {
        this.leftParentColumnRow = leftParentColumnRow;
    }

    public boolean isUpParentDefault() {
        return upParentDefault;
    }

    /**
     * @return the upper parent given (when not default), or null
     */
    public ColumnRow getUpParentColumnRow() {
        return upParentColumnRow;
    }

    public void setUpParentColumnRow(ColumnRow upParentColumnRow) {
        this.upParentColumnRow = upParentColumnRow;
    }

    public byte getExtendable() {
        return extendable;
    }

    /**
     * @return how the boxes are sorted after expanding: 0 not at all, 1 ascending, 2 descending
     *         (by the sort formula)
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * @return the formula the expanded values sort by ("=..." or bare), or null
     */
    public String getSortFormula() {
        return sortFormula;
    }

    public void setSortFormula(String sortFormula) {
        this.sortFormula = sortFormula;
    }

    /**
     * @return to how many records the expansion is padded with blanks (-1 none)
     */
    public int getMultipleNumber() {
        return multipleNumber;
    }

    /**
     * Makes the given parents follow an insert or delete of rows or columns.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod) {
        // Only parents that were given are moved; the default flags are left as they are.
        if (leftParentColumnRow != null) {
            leftParentColumnRow = mod.mod_columnrow(leftParentColumnRow);
        }
        if (upParentColumnRow != null) {
            upParentColumnRow = mod.mod_columnrow(upParentColumnRow);
        }
        if (sortFormula != null) {
            // References in the sort formula follow the same insert or delete as the parents.
            sortFormula = mod.mod_fm_statement(sortFormula);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute falls back to the field default: no expansion, default parents,
            // both extendable, no sort formula, no padding, no order.
            direction = (byte) reader.getAttrAsInt("dir", NONE);
            leftParentDefault = reader.getAttrAsBoolean("leftParentDefault", true);
            // The left parent's attribute is "left" and the upper one's is "upParent"; writeXML
            // must use the same names.
            leftParentColumnRow = readColumnRow(reader.getAttrAsString("left", null));
            upParentDefault = reader.getAttrAsBoolean("upParentDefault", true);
            upParentColumnRow = readColumnRow(reader.getAttrAsString("upParent", null));
            extendable = (byte) reader.getAttrAsInt("extendable", BOTH_EXTENDABLE);
            sortFormula = reader.getAttrAsString("sortFormula", null);
            multipleNumber = reader.getAttrAsInt("multipleNumber", -1);
            order = reader.getAttrAsInt("order", 0);
        }
    }

    private static ColumnRow readColumnRow(String s) {
        // No attribute means no given parent.
        return s == null ? null : ColumnRow.valueOf(s);
    }

    public void writeXML(XMLPrintWriter writer) {
        // Direction, default flags and extendable are always written; the rest only when set, and
        // readXML's defaults restore them.
        writer.startTAG("Expand").attr("dir", direction).attr("leftParentDefault", leftParentDefault)
                .attr("upParentDefault", upParentDefault).attr("extendable", extendable);
        if (leftParentColumnRow != null) {
            writer.attr("left", leftParentColumnRow.toString());
        }
        if (upParentColumnRow != null) {
            writer.attr("upParent", upParentColumnRow.toString());
        }
        if (sortFormula != null) {
            writer.attr("sortFormula", sortFormula);
        }
        if (multipleNumber != -1) {
            writer.attr("multipleNumber", multipleNumber);
        }
        if (order != 0) {
            writer.attr("order", order);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy: the parent ColumnRow objects are shared with the original.
        return super.clone();
    }

    public boolean equals(Object o) {
        if (!(o instanceof CellExpandAttr)) {
            return false;
        }
        CellExpandAttr a = (CellExpandAttr) o;
        return direction == a.direction && leftParentDefault == a.leftParentDefault
                && upParentDefault == a.upParentDefault && extendable == a.extendable
                && multipleNumber == a.multipleNumber && order == a.order
                && ComparatorUtils.equals(leftParentColumnRow, a.leftParentColumnRow)
                && ComparatorUtils.equals(upParentColumnRow, a.upParentColumnRow)
                && ComparatorUtils.equals(sortFormula, a.sortFormula);
    }

    public int hashCode() {
        // Only direction and extendable are hashed, and equals compares both, so equal attributes
        // hash alike: TOP_TO_BOTTOM with VERTICAL_EXTENDABLE gives 0*31+1 = 1.
        return direction * 31 + extendable;
    }
}
