package com.fr.report.poly;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.UnitRectangle;

import java.util.Map;

/**
 * A block of template cells placed at a rectangle of a poly sheet.
 */
public abstract class AbstractPolyECBlock extends AbstractECBlock implements TemplateBlock, TemplateElementCase {

    /**
     * The block's cells are template cells: SE calculates a block as a template element case.
     */
    public TemplateCellElement getTemplateCellElement(int column, int row) {
        // Holds only while every cell is a template cell; createDefaultCellElementCase keeps that
        // for the cells the case makes.
        return (TemplateCellElement) getCellElement(column, row);
    }

    public void addCellElement(TemplateCellElement cellElement, boolean replace) {
        super.addCellElement((CellElement) cellElement, replace);
    }

    public TemplateCellElement removeTemplateCellElement(int column, int row) {
        return (TemplateCellElement) removeCellElement(column, row);
    }

    /** Template blocks hold template cells. */
    protected CellElement createDefaultCellElementCase() {
        return new DefaultTemplateCellElement();
    }

    public SheetExecutor createExecutor(PolyWorkSheet report, Map parameterMap, BlockSequenceExecutor bse) {
        return createSheetExecutor(report, this, parameterMap, bse);
    }

    /**
     * The executor that calculates this block of the report.
     */
    protected abstract SheetExecutor createSheetExecutor(TemplateReport report, AbstractPolyECBlock polyBlock, Map dsMap,
                                                         BlockSequenceExecutor bse);

    /**
     * Copies all but the cells into another element case (sizes, page attributes, floats); a
     * result block also gets this block's place, name and attributes.
     */
    @Override
    public void cloneWithoutCellCase(AbstractElementCase ec) throws CloneNotSupportedException {
        super.cloneWithoutCellCase(ec);
        // Only a result block gets place, name and attributes; any other target gets just the
        // super part.
        if (ec instanceof ResultECBlock) {
            ResultECBlock rb = (ResultECBlock) ec;
            rb.setBounds(getBounds() == null ? null : (UnitRectangle) getBounds().clone());
            rb.setBlockName(getBlockName());
            // Copied, not shared, so the result block can be frozen or moved alone.
            rb.setBlockAttr(getBlockAttr() == null ? null : (PolyBlockAttr) getBlockAttr().clone());
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equal only with equal cells and other super state, plus equal place, name and
        // attributes.
        if (!(o instanceof AbstractPolyECBlock) || !super.equals(o)) {
            return false;
        }
        AbstractPolyECBlock b = (AbstractPolyECBlock) o;
        return equal(getBounds(), b.getBounds()) && equal(getBlockName(), b.getBlockName()) && equal(getBlockAttr(), b.getBlockAttr());
    }

    @Override
    public int hashCode() {
        // Only the name is hashed: equal blocks have equal names, so the equals contract holds.
        // Unnamed blocks all hash to 0.
        return getBlockName() == null ? 0 : getBlockName().hashCode();
    }

    private static boolean equal(Object a, Object b) {
        // Null-safe: two nulls are equal.
        return a == null ? b == null : a.equals(b);
    }
}
