package com.fr.data;

import com.fr.base.FRContext;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.Primitive;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one row of a data model to formulas: a column name (any case) is answered with that
 * column's value in the current row, an empty value as Primitive.NULL. Other names, and every
 * name while no row is set (a negative row index), are left to the next name space. The row
 * moves with {@link #setRowIndex(int)}, so one name space serves a loop over many rows.
 */
public class SingleRowNameSpace extends AbstractNameSpace {

    private final DataModel dataModel;
    private int rowIndex;
    /**
     * Built once and then only read. It may be shared with other name spaces on the same model.
     */
    private Map columnIndexMap;

    /**
     * @param dataModel      the data model whose rows are shown
     * @param rowIndex       the row shown first, -1 for none yet
     * @param columnIndexMap upper-cased column name to Integer column index, to share among name
     *                       spaces on the same model; null builds it from the model when first needed
     */
    public SingleRowNameSpace(DataModel dataModel, int rowIndex, Map columnIndexMap) {
        this.dataModel = dataModel;
        this.rowIndex = rowIndex;
        this.columnIndexMap = columnIndexMap;
    }

    /**
     * @param rowIndex the row of the data model that names are answered from, -1 for none
     */
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public Object getVariable(Object name, CalculatorProvider calculator) {
        // null is not an error here: it lets the next name space try the name.
        if (!(name instanceof String) || dataModel == null || rowIndex < 0) {
            return null;
        }
        try {
            // Names are matched upper-cased, so amount, Amount and AMOUNT find the same column.
            Integer column = (Integer) columnIndexMap().get(((String) name).toUpperCase());
            if (column == null) {
                return null;
            }
            Object value = dataModel.getValueAt(rowIndex, column.intValue());
            // An empty cell becomes Primitive.NULL so that the search stops here; returning null
            // would pass the name on.
            return value == null ? Primitive.NULL : value;
        } catch (TableDataException e) {
            FRContext.getLogger().error("Cannot read " + name + " of row " + rowIndex + ": " + e.getMessage(), e);
            // A read failure gives an error value instead of null, so the name is not looked up in
            // a later name space.
            return Primitive.ERROR_VALUE;
        }
    }

    /**
     * The column names of the model, upper-cased, to their indices; the first of two equal names wins.
     */
    private Map columnIndexMap() throws TableDataException {
        if (columnIndexMap == null) {
            Map map = new HashMap();
            for (int i = 0, count = dataModel.getColumnCount(); i < count; i++) {
                String columnName = dataModel.getColumnName(i);
                // Keeps the first index among names that are equal up to case. Example: columns id
                // and ID give ID -> 0.
                if (columnName != null && !map.containsKey(columnName.toUpperCase())) {
                    map.put(columnName.toUpperCase(), Integer.valueOf(i));
                }
            }
            columnIndexMap = map;
        }
        return columnIndexMap;
    }
}
