package com.fr.base;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.ColumnRow;
import com.fr.stable.FCloneable;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.script.ColumnRowHunter;
import com.fr.third.antlr.ANTLRException;
import com.fr.parser.FormulaParser;

import java.io.Serializable;

/**
 * A formula value of a cell or an attribute: its text, starting with '=' ("=SUM(A1:A3)"), and the
 * result of its last calculation.
 */
public class Formula implements FormulaProvider, FCloneable, Serializable {

    private String content;
    private Object result;
    private boolean reserveInResult;
    private boolean reserveOnWriteOrAnaly;

    public Formula() {
        this("");
    }

    /**
     * @param content the formula text; a leading '=' is added when it lacks one
     */
    public Formula(String content) {
        setContent(content);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        String c = content == null ? "" : content;
        // The text always starts with '='. Null or "" becomes "=", "SUM(A1)" becomes "=SUM(A1)",
        // and "=A1" stays as it is.
        this.content = c.startsWith("=") ? c : "=" + c;
    }

    /**
     * The text without its leading '='.
     */
    public String getPureContent() {
        return getPureFormulaContent(content);
    }

    /**
     * A formula text without its leading '=' (the text itself when it has none).
     */
    public static String getPureFormulaContent(String content) {
        if (content == null) {
            return "";
        }
        // Trimmed before the '=' test, so " =A1" gives "A1". Only one '=' is removed, so "==A1"
        // gives "=A1".
        String s = content.trim();
        return s.startsWith("=") ? s.substring(1) : s;
    }

    /**
     * Whether the formula has no text after its '='.
     */
    public boolean isEmpty() {
        return StringUtils.isBlank(getPureContent());
    }

    /**
     * Whether a value is a formula with no text after its '='.
     */
    public static boolean isEmptyFormula(Object value) {
        return value instanceof Formula && ((Formula) value).isEmpty();
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    /**
     * Whether the result sheet keeps the formula (with its result) in place of the plain result.
     */
    public boolean isReserveInResult() {
        return reserveInResult;
    }

    public void setReserveInResult(boolean reserveInResult) {
        this.reserveInResult = reserveInResult;
    }

    /**
     * Whether the formula is kept in fill-in and analysis results, to be calculated again there.
     */
    public boolean isReserveOnWriteOrAnaly() {
        return reserveOnWriteOrAnaly;
    }

    public void setReserveOnWriteOrAnaly(boolean reserveOnWriteOrAnaly) {
        this.reserveOnWriteOrAnaly = reserveOnWriteOrAnaly;
    }

    /**
     * The cells of this sheet that the formula refers to (none when it cannot be parsed).
     */
    public ColumnRow[] getRelatedColumnRows() {
        ColumnRowHunter hunter = new ColumnRowHunter();
        try {
            FormulaParser.parse(content).traversal4Tiny(hunter);
        } catch (ANTLRException e) {
            // A text that cannot be parsed refers to no cell instead of raising an error.
            return new ColumnRow[0];
        }
        return hunter.getColumnRowBooty();
    }

    /**
     * Makes the formula's cell references follow an insert or delete of rows or columns.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod) {
        // Goes through setContent, so the rewritten text keeps its leading '='.
        setContent(mod.mod_fm_statement(content));
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow: the clone shares the same result object.
        return super.clone();
    }

    public boolean equals(Object o) {
        // The class must match exactly, so a subclass never equals a plain Formula. The result is
        // not compared.
        return o instanceof Formula && o.getClass() == getClass() && content.equals(((Formula) o).content)
                && reserveInResult == ((Formula) o).reserveInResult
                && reserveOnWriteOrAnaly == ((Formula) o).reserveOnWriteOrAnaly;
    }

    public int hashCode() {
        // Only content is hashed, which agrees with equals because equal formulas have equal
        // content.
        return content.hashCode();
    }

    /**
     * The result when there is one, otherwise the formula text.
     */
    public String toString() {
        return result == null ? content : String.valueOf(result);
    }
}
