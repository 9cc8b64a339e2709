package com.fr.data;

import com.fr.general.data.TableDataColumn;
import com.fr.stable.Primitive;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;

/**
 * A column of a data set named in a formula, ds1.name taken as a whole column in the context of
 * the current cell; the name spaces give its values.
 */
public class SimpleDSColumn extends Atom {
    private final String dsName;
    private final TableDataColumn column;

    public SimpleDSColumn(String dsName, TableDataColumn column) {
        this.dsName = dsName;
        this.column = column;
    }

    public String getDsName() {
        return dsName;
    }

    public TableDataColumn getColumn() {
        return column;
    }

    /**
     * What the name spaces answer for this column; Primitive.NULL when none knows it.
     */
    public Object eval(CalculatorProvider calculator) {
        Object v = calculator.resolveVariable(this);
        // null from every name space becomes Primitive.NULL, so eval never returns null.
        return v == null ? Primitive.NULL : v;
    }

    public String toString() {
        // Renders as ds1.name, the form in which the column is written in a formula.
        return dsName + "." + TableDataColumn.getColumnName(column);
    }
}
