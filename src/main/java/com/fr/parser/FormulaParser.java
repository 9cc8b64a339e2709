/*
 * Turns formula text into an Expression tree by recursive descent, with one method per precedence
 * level that calls the next higher one. All methods share one cursor, pos, into text; most steps
 * skip white space before looking, and at stamps each node with the span from its first token to
 * the cursor. While parsing, each cell name outside a sheet or block reference is recorded with
 * its span, and modColumnRows uses these records to rewrite the names in place. Each entry point
 * builds a fresh parser, so the cursor and records never carry over between formulas.
 */
package com.fr.parser;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowLocation;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.script.LocationDim;
import com.fr.stable.script.Node;
import com.fr.third.antlr.ANTLRException;

import java.util.ArrayList;
import java.util.List;

/**
 * Recursive-descent parser of the formula language. From the lowest precedence to the highest:
 * <pre>
 *   ||   &amp;&amp;   = == &lt;&gt; != &lt; &lt;= &gt; &gt;=   &amp;   + -   * / %   ^   unary - + !
 * </pre>
 * Operands: numbers (12, 1.5, 2e3), texts in double quotes ("a\"b" or "a""b"), true, false, null,
 * (expr), names with dollar signs ($para, $$page_number, $$$, $A1), cells (A1) and ranges (A1:B3),
 * a cell's location, condition and slice (A1[B1:2;C1:+1]{B1 &gt; 3}[1:-1], !0 for every copy),
 * position references (&amp;A1), other sheets (Sheet2!A1, 'My sheet'!A1:B3), blocks (Block1@A1),
 * function calls (SUM(A1:A3, 2)), data set functions (ds1.select(name, age &gt; 20)) and data set
 * columns (ds1.name, the same as ds1.select(name)). A leading '=' is skipped.
 */
public final class FormulaParser {

    private final String text;
    /**
     * Every read method moves the cursor past what it consumed. A failed read of a cell name or a
     * text moves it back, so the error points at the start.
     */
    private int pos;
    /** The cell names read outside other sheets and blocks: {start, end} and their ColumnRow. */
    private final List cellTokens = new ArrayList();
    /**
     * Above zero while the reference after Sheet! or Block@ is read, so token skips recording its
     * cells.
     */
    private int intervalDepth;

    private FormulaParser(String text) {
        this.text = text;
    }

    /**
     * Parses a formula.
     *
     * @throws ANTLRException when the text is not a formula
     */
    public static Expression parse(String statement) throws ANTLRException {
        String s = statement == null ? "" : statement;
        FormulaParser p = new FormulaParser(s);
        p.skipSpace();
        // A single leading = is skipped, but == is left for the parser, so "==1" fails instead of
        // silently losing one sign.
        if (p.peek() == '=' && p.peek(1) != '=') {
            p.pos++;
        }
        p.skipSpace();
        if (p.pos >= s.length()) {
            // An empty or blank formula becomes a null literal rather than an error.
            return new Expression(new Literal(null));
        }
        Node root = p.or();
        p.skipSpace();
        // Text left after a complete expression, as in "1 2", is an error instead of being
        // dropped.
        if (p.pos < s.length()) {
            throw p.error("unexpected '" + s.charAt(p.pos) + "'");
        }
        return new Expression(root);
    }

    /**
     * The formula with each cell name of its own sheet (ranges, locations, position references;
     * not those of other sheets or blocks) replaced by the cell that the change moves it to; a
     * cell the change removes becomes #REF!. A text that is not a formula comes back unchanged.
     */
    public static String modColumnRows(String statement, MOD_COLUMN_ROW mod) {
        if (statement == null) {
            return null;
        }
        FormulaParser p = new FormulaParser(statement);
        try {
            p.skipSpace();
            if (p.peek() == '=' && p.peek(1) != '=') {
                p.pos++;
            }
            // Blank formulas and texts that do not parse to the end come back as given, with no
            // cell rewritten.
            if (p.peek() == 0) {
                return statement;
            }
            p.or();
            if (p.peek() != 0) {
                return statement;
            }
        } catch (ANTLRException e) {
            return statement;
        }
        StringBuilder sb = new StringBuilder(statement);
        // Replacing from the last recorded cell to the first keeps the spans of earlier cells
        // valid when a name changes length. In "A1+B2", moving B2 to B10 rewrites 3..5 first, and
        // A1 at 0..2 is unaffected.
        for (int i = p.cellTokens.size() - 1; i >= 0; i--) {
            Object[] t = (Object[]) p.cellTokens.get(i);
            int[] at = (int[]) t[0];
            ColumnRow moved = mod.mod_columnrow((ColumnRow) t[1]);
            sb.replace(at[0], at[1], String.valueOf(moved == null ? ColumnRow.ERROR : moved));
        }
        return sb.toString();
    }

    // ---- expressions, lowest precedence first

    private Node or() throws ANTLRException {
        int start = mark();
        Node n = and();
        while (accept("||")) {
            // The loop makes the operator left-associative, so a || b || c becomes (a || b) || c,
            // with every node spanning from start.
            n = at(new BinaryExpression("||", n, and()), start);
        }
        return n;
    }

    private Node and() throws ANTLRException {
        int start = mark();
        Node n = comparison();
        while (accept("&&")) {
            n = at(new BinaryExpression("&&", n, comparison()), start);
        }
        return n;
    }

    /**
     * Two-character operators come first because acceptAny takes the first match. With = listed
     * before ==, "a==b" would read = and then fail on the second =.
     */
    private static final String[] COMPARISONS = {"==", "<>", "!=", "<=", ">=", "=", "<", ">"};

    private Node comparison() throws ANTLRException {
        int start = mark();
        Node n = concat();
        for (String op = acceptAny(COMPARISONS); op != null; op = acceptAny(COMPARISONS)) {
            n = at(new BinaryExpression(op, n, concat()), start);
        }
        return n;
    }

    private Node concat() throws ANTLRException {
        int start = mark();
        Node n = additive();
        // skipSpace always returns true and only moves the cursor here. A second & is left for
        // and(), so a && b is not read as two joins.
        while (skipSpace() && peek() == '&' && peek(1) != '&') {
            pos++;
            n = at(new BinaryExpression("&", n, additive()), start);
        }
        return n;
    }

    private Node additive() throws ANTLRException {
        int start = mark();
        Node n = multiplicative();
        for (String op = acceptAny(new String[]{"+", "-"}); op != null; op = acceptAny(new String[]{"+", "-"})) {
            n = at(new BinaryExpression(op, n, multiplicative()), start);
        }
        return n;
    }

    private Node multiplicative() throws ANTLRException {
        int start = mark();
        Node n = power();
        for (String op = acceptAny(new String[]{"*", "/", "%"}); op != null; op = acceptAny(new String[]{"*", "/", "%"})) {
            n = at(new BinaryExpression(op, n, power()), start);
        }
        return n;
    }

    private Node power() throws ANTLRException {
        int start = mark();
        Node n = unary();
        // Recursion on the right makes ^ right-associative, so 2^3^2 is 2^(3^2) = 512. Because
        // unary sits below this level, -2^2 parses as (-2)^2.
        if (accept("^")) {
            n = at(new BinaryExpression("^", n, power()), start);
        }
        return n;
    }

    private Node unary() throws ANTLRException {
        int start = mark();
        char c = peek();
        // A ! directly before = is not negation, which leaves != for the comparison level.
        if ((c == '-' || c == '+') || (c == '!' && peek(1) != '=')) {
            pos++;
            return at(new UnaryExpression(c, unary()), start);
        }
        return primary();
    }

    // ---- operands

    private Node primary() throws ANTLRException {
        int start = mark();
        char c = peek();
        if (c == 0) {
            throw error("unexpected end of formula");
        }
        if (c == '(') {
            pos++;
            Node inner = or();
            expect(')');
            return at(new Parenthesis(inner), start);
        }
        if (c == '"') {
            return at(new Literal(string()), start);
        }
        if (Character.isDigit(c) || (c == '.' && Character.isDigit(peek(1)))) {
            return at(new Literal(number()), start);
        }
        if (c == '&') {
            pos++;
            int s = pos;
            ColumnRow cr = cellOf(word());
            if (!ColumnRow.validate(cr)) {
                throw error("a cell must follow '&'");
            }
            token(s, cr);
            return at(new CRAddress(cr), start);
        }
        if (c == '\'') {
            String name = quoted();
            return at(interval(name), start);
        }
        if (c == '$') {
            int s = pos;
            // All leading dollar signs belong to the name, and the name may be empty after them.
            // For example, $$$ gives a Variable named "$$$", and $A1 gives one named "$A1".
            while (peekRaw() == '$') {
                pos++;
            }
            word();
            return at(new Variable(text.substring(s, pos)), start);
        }
        if (!isWordChar(c)) {
            throw error("unexpected '" + c + "'");
        }
        String w = word();
        char next = peek();
        // A word followed by ( is always a function call, and this is checked before the cell
        // test, so A1(2) calls a function named A1.
        if (next == '(') {
            pos++;
            return at(new FunctionCall(w, arguments()), start);
        }
        // A ! followed by = is a comparison, as in A1!=B1, so only a lone ! or an @ starts a sheet
        // or block reference.
        if (next == '!' && peek(1) != '=' || next == '@') {
            return at(interval(w), start);
        }
        // A dot followed by a letter or underscore starts a data set call; a digit after the dot
        // is not taken here.
        if (next == '.' && isWordChar(peek(1)) && !Character.isDigit(peek(1))) {
            pos++;
            String fn = word();
            if (peek() == '(') {
                pos++;
                return at(new DatasetFunctionCall(w, fn, arguments()), start);
            }
            return at(new DatasetFunctionCall(w, "select", new Node[]{new Variable(fn)}), start);
        }
        if ("true".equalsIgnoreCase(w) || "false".equalsIgnoreCase(w)) {
            return at(new Literal(Boolean.valueOf(w)), start);
        }
        if ("null".equalsIgnoreCase(w)) {
            return at(new Literal(null), start);
        }
        if (ColumnRow.validate(cellOf(w))) {
            // The cursor goes back to the cell's start, so range reads the name again together
            // with its brackets, braces and :end.
            pos = start;
            return range();
        }
        return at(new Variable(w), start);
    }

    /** Sheet2!A1:B3 or Block1@A1 after the name has been read. */
    private Atom interval(String name) throws ANTLRException {
        char sep = peek();
        if (sep != '!' && sep != '@') {
            throw error("'!' or '@' must follow the name " + name);
        }
        pos++;
        // Cells inside other sheets or blocks are not recorded, because modColumnRows moves only
        // this sheet's cells.
        intervalDepth++;
        Atom atom = range();
        intervalDepth--;
        return sep == '!' ? (Atom) new SheetIntervalLiteral(name, atom) : new BlockIntervalLiteral(name, atom);
    }

    /** A1, A1:B3, each end with its location, condition and slice. */
    private ColumnRowRange range() throws ANTLRException {
        skipSpace();
        int start = pos;
        ColumnRowLiteral from = cellLiteral();
        ColumnRowLiteral to = null;
        if (peek() == ':') {
            pos++;
            skipSpace();
            to = cellLiteral();
        }
        ColumnRowRange r = new ColumnRowRange(from, to);
        r.setPosition(start, pos);
        return r;
    }

    private ColumnRowLiteral cellLiteral() throws ANTLRException {
        int s = pos;
        ColumnRow cr = cellOf(word());
        if (!ColumnRow.validate(cr)) {
            pos = s;
            throw error("a cell name was expected");
        }
        token(s, cr);
        ColumnRowLocation left = null, up = null;
        Node condition = null, from = null, to = null;
        // Brackets and braces must touch what comes before them: startsWith tests pos without
        // skipping space, so in A1 [B1] the bracket is not taken.
        if (text.startsWith("[", pos)) {
            pos++;
            // Either part may be empty. A1[;B1] sets only the upward location, and A1[B1] sets
            // only the left one.
            if (!lookingAt(';')) {
                left = location();
            }
            if (accept(";")) {
                up = location();
            }
            expect(']');
        }
        if (text.startsWith("{", pos)) {
            pos++;
            if (!lookingAt('}')) {
                condition = or();
            }
            expect('}');
            // A slice is read only right after a condition's closing brace; brackets that come
            // before any braces are always read as a location.
            if (text.startsWith("[", pos)) {
                pos++;
                from = or();
                if (accept(":")) {
                    to = or();
                }
                expect(']');
            }
        }
        return new ColumnRowLiteral(cr, left, up, condition, from, to);
    }

    /** !0, or B1, B1:2, B1:+1, B1:-1 separated by commas. */
    private ColumnRowLocation location() throws ANTLRException {
        skipSpace();
        // !0 selects every copy and ends the location, so it cannot be combined with cell
        // dimensions.
        if (text.startsWith("!0", pos)) {
            pos += 2;
            return ColumnRowLocation.ALL;
        }
        List dims = new ArrayList();
        do {
            skipSpace();
            int s = pos;
            ColumnRow cr = cellOf(word());
            if (!ColumnRow.validate(cr)) {
                throw error("a cell name was expected in the location");
            }
            token(s, cr);
            int op = LocationDim.ABSOLUTE, index = 0;
            if (accept(":")) {
                skipSpace();
                if (peek() == '+' || peek() == '-') {
                    op = peek() == '+' ? LocationDim.PLUS : LocationDim.MINUS;
                    pos++;
                }
                Object n = number();
                // The index must parse as an Integer, so B1:1.5 is rejected here.
                if (!(n instanceof Integer)) {
                    throw error("a whole number was expected in the location");
                }
                index = ((Integer) n).intValue();
            }
            dims.add(new LocationDim(cr, op, index));
        } while (accept(","));
        return new ColumnRowLocation((LocationDim[]) dims.toArray(new LocationDim[dims.size()]));
    }

    private Node[] arguments() throws ANTLRException {
        List args = new ArrayList();
        // An empty list () gives zero arguments, while a trailing comma as in f(1,) fails in
        // primary on the ).
        if (!lookingAt(')')) {
            do {
                args.add(or());
            } while (accept(","));
        }
        expect(')');
        return (Node[]) args.toArray(new Node[args.size()]);
    }

    // ---- tokens

    private void token(int start, ColumnRow cr) {
        if (intervalDepth == 0) {
            // The span ends at pos, right after the name and before any bracket, so only the name
            // itself is replaced later.
            cellTokens.add(new Object[]{new int[]{start, pos}, cr});
        }
    }

    /** A cell name of letters then digits (A1, ab12), or ColumnRow.ERROR. */
    private static ColumnRow cellOf(String w) {
        // Letters then digits only: A1 and ab12 qualify, while A, 1A and A1B do not.
        if (!w.matches("[A-Za-z]+[0-9]+")) {
            return ColumnRow.ERROR;
        }
        return ColumnRow.valueOf(w);
    }

    private Object number() throws ANTLRException {
        skipSpace();
        int s = pos;
        while (Character.isDigit(peekRaw())) {
            pos++;
        }
        boolean decimal = false;
        // A dot counts as a fraction only when a digit follows it, so in 2.x the number ends at 2.
        if (peekRaw() == '.' && Character.isDigit(peek(1))) {
            decimal = true;
            pos++;
            while (Character.isDigit(peekRaw())) {
                pos++;
            }
        }
        // The exponent needs a digit after e or after its sign. pos += 2 steps over e and that
        // first digit or sign, then the loop takes the rest. For example, 2e3 and 1E-2 qualify,
        // while 2e alone ends the number at 2.
        if ((peekRaw() == 'e' || peekRaw() == 'E')
                && (Character.isDigit(peek(1)) || ((peek(1) == '-' || peek(1) == '+') && Character.isDigit(peek(2))))) {
            decimal = true;
            pos += 2;
            while (Character.isDigit(peekRaw())) {
                pos++;
            }
        }
        String n = text.substring(s, pos);
        if (n.length() == 0) {
            throw error("a number was expected");
        }
        // Up to 18 digits always fit a long, so parseLong cannot fail here. Nineteen or more
        // digits, a fraction or an exponent gives a Double; for example, 2e3 becomes 2000.0.
        if (!decimal && n.length() <= 18) {
            return Values.integral(Long.parseLong(n));
        }
        return Double.valueOf(n);
    }

    private String string() throws ANTLRException {
        int s = pos++;
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '\\' && pos < text.length()) {
                char e = text.charAt(pos++);
                // A backslash turns n and t into newline and tab and keeps any other character as
                // it is, so a backslash before a quote yields a quote.
                sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
            } else if (c == '"') {
                if (peekRaw() == '"') {
                    pos++;
                    sb.append('"');
                } else {
                    return sb.toString();
                }
            } else {
                sb.append(c);
            }
        }
        // On a missing closing quote, the cursor goes back to the opening quote, so the reported
        // position is where the text began.
        pos = s;
        throw error("unterminated text");
    }

    /** 'name' with '' for a quote inside. */
    private String quoted() throws ANTLRException {
        int s = pos++;
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '\'') {
                if (peekRaw() == '\'') {
                    pos++;
                    sb.append(c);
                } else {
                    return sb.toString();
                }
            } else {
                sb.append(c);
            }
        }
        pos = s;
        throw error("unterminated name in quotes");
    }

    private String word() {
        int s = pos;
        while (pos < text.length() && isWordChar(text.charAt(pos))) {
            pos++;
        }
        return text.substring(s, pos);
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    private boolean skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return true;
    }

    private int mark() {
        // Leading space is skipped so that a node's span begins at its first token.
        skipSpace();
        return pos;
    }

    private Node at(Node n, int start) {
        n.setPosition(start, pos);
        return n;
    }

    /** The next character after white space, or 0 at the end. */
    private char peek() {
        // White space is skipped first, so callers that peek also move the cursor past it.
        skipSpace();
        return peekRaw();
    }

    private char peekRaw() {
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    /** The character i places after the current one, without skipping space. */
    private char peek(int i) {
        // The offset is relative to pos, which callers usually set with a peek() just before. So
        // peek(1) is the character after the next non-space one.
        return pos + i < text.length() ? text.charAt(pos + i) : 0;
    }

    private boolean lookingAt(char c) {
        return peek() == c;
    }

    private boolean accept(String token) {
        skipSpace();
        // The token must match exactly at the cursor with no space inside, so "| |" is not read as
        // ||.
        if (text.startsWith(token, pos)) {
            pos += token.length();
            return true;
        }
        return false;
    }

    private String acceptAny(String[] tokens) {
        skipSpace();
        for (int i = 0; i < tokens.length; i++) {
            if (text.startsWith(tokens[i], pos)) {
                pos += tokens[i].length();
                return tokens[i];
            }
        }
        return null;
    }

    private void expect(char c) throws ANTLRException {
        if (peek() != c) {
            throw error("'" + c + "' was expected");
        }
        pos++;
    }

    private ANTLRException error(String message) {
        // Positions are reported from 1, so a failure at cursor 0 says "at 1".
        return new ANTLRException(message + " at " + (pos + 1) + " in: " + text);
    }
}
