package com.fr.stable;

/**
 * A formula: its cell references follow row and column changes ({@link #modColumnRow}).
 */
public interface FormulaProvider extends ColumnRowModifier {
}
