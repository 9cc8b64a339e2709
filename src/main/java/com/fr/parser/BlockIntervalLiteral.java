package com.fr.parser;

import com.fr.stable.Primitive;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;

/**
 * A reference to a range in another block or form element case, as in Block1@A1:B3 or
 * 'My block'@A1. The name spaces (LNS) give its value.
 */
public class BlockIntervalLiteral extends Atom {

    private final String name;
    private final Atom atom;

    public BlockIntervalLiteral(String name, Atom atom) {
        this.name = name;
        this.atom = atom;
    }

    public String getBlockName() {
        return name;
    }

    /** The reference inside the block (a ColumnRowRange). */
    public Atom getBlockAtom() {
        return atom;
    }

    /**
     * What the name spaces answer for the reference; Primitive.NULL when none knows it.
     */
    public Object eval(CalculatorProvider calculator) {
        Object v = calculator.resolveVariable(this);
        // A null answer becomes Primitive.NULL, so callers never see null.
        return v == null ? Primitive.NULL : v;
    }

    public String toString() {
        // Always quoted, with inner quotes doubled, so a name such as it's prints as 'it''s'@A1
        // and parses back.
        return "'" + name.replace("'", "''") + "'@" + atom;
    }
}
