package com.fr.report.cell;

import com.fr.base.Formula;
import com.fr.general.FArray;
import com.fr.stable.Primitive;
import com.fr.stable.script.ValueConverter;

/**
 * The report engine's value converter: a reference that resolved to cells (one cell, an array of
 * cells, or an FArray holding cells) becomes the values those cells hold. A formula held by a cell
 * stands for its result, and an empty cell for {@link Primitive#NULL}.
 */
public class CellElementValueConverter implements ValueConverter {

    /**
     * The plain value of a resolved reference; anything that is not a cell is returned as it is.
     */
    public Object result2Value(Object result) {
        if (result instanceof CellElement) {
            return cv_of_ce((CellElement) result);
        }
        if (result instanceof CellElement[]) {
            return cv_of_ce_array((CellElement[]) result, false);
        }
        // Elements that are not cells are kept as they are, so the FArray keeps its length and
        // order.
        if (result instanceof FArray) {
            FArray array = (FArray) result;
            FArray values = new FArray();
            for (int i = 0, len = array.length(); i < len; i++) {
                Object element = array.elementAt(i);
                values.add(element instanceof CellElement ? cv_of_ce((CellElement) element) : element);
            }
            return values;
        }
        return result;
    }

    /**
     * The value of several cells as one value.
     *
     * @param ces       the cells, in order
     * @param keepArray true: always an FArray of the cells' values (empty for no cells); false: a
     *                  single cell gives its bare value and no cells give null
     * @return the converted value
     */
    public static Object cv_of_ce_array(CellElement[] ces, boolean keepArray) {
        // Without keepArray, a one-cell range reads like a single cell reference, and an empty or
        // null range gives plain null.
        if (!keepArray) {
            if (ces == null || ces.length == 0) {
                return null;
            }
            if (ces.length == 1) {
                return cv_of_ce(ces[0]);
            }
        }
        FArray values = new FArray();
        // With keepArray, a null array gives an empty FArray, never null.
        if (ces != null) {
            for (int i = 0; i < ces.length; i++) {
                values.add(cv_of_ce(ces[i]));
            }
        }
        return values;
    }

    /**
     * The value of one cell: a formula gives its result, and a missing cell or value gives
     * {@link Primitive#NULL}.
     */
    private static Object cv_of_ce(CellElement ce) {
        Object value = ce == null ? null : ce.getValue();
        if (value instanceof Formula) {
            value = ((Formula) value).getResult();
        }
        // Null becomes Primitive.NULL so that an empty cell stays a value inside an FArray.
        return value == null ? Primitive.NULL : value;
    }
}
