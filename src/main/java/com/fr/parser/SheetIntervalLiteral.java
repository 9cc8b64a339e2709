package com.fr.parser;

import com.fr.stable.Primitive;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;

/**
 * A reference to a range on another sheet, as in Sheet2!A1:B3 or 'My sheet'!A1. The name
 * spaces (LNS, CellValueNameSpace and SheetInterval4CheckNameSpace) give its value.
 */
public class SheetIntervalLiteral extends Atom {

    private final String name;
    private final Atom atom;

    public SheetIntervalLiteral(String name, Atom atom) {
        this.name = name;
        this.atom = atom;
    }

    public String getSheetName() {
        return name;
    }

    /** The reference inside the sheet (a ColumnRowRange). */
    public Atom getSheetAtom() {
        return atom;
    }

    /**
     * What the name spaces answer for the reference; Primitive.NULL when none knows it.
     */
    public Object eval(CalculatorProvider calculator) {
        // The whole literal goes to the name spaces, not just the name, so they see both the sheet
        // and the reference in it.
        Object v = calculator.resolveVariable(this);
        return v == null ? Primitive.NULL : v;
    }

    public String toString() {
        // The sheet name is always quoted, with inner quotes doubled: Sheet2!A1 comes back as
        // 'Sheet2'!A1.
        return "'" + name.replace("'", "''") + "'!" + atom;
    }
}
