package com.fr.script;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.function.BasicFunctions;
import com.fr.parser.FormulaParser;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.parser.Values;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Function;
import com.fr.stable.script.NameSpace;
import com.fr.stable.script.Node;
import com.fr.stable.script.TinyHunter;
import com.fr.third.antlr.ANTLRException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The formula engine. It parses formulas and evaluates them against its own variables
 * ({@link #set}), then the name spaces pushed on it, asked in the order they were pushed, and the
 * functions of {@link BasicFunctions}. Attributes keyed by any object (ColumnRow.class for the
 * current cell, Report.class, ExTool.TAG, ...) carry the calculation's context to name spaces
 * and functions.
 */
public class Calculator implements CalculatorProvider {

    private final Map variables = new HashMap();
    private final Map attributes = new HashMap();
    private final List nameSpaces = new ArrayList();
    private final Map connections = new HashMap();

    protected Calculator() {
    }

    /**
     * A new calculator. The server's default name space (registered as the marked object
     * "com.fr.stable.script.NameSpace" when the server module starts) is pushed on it first.
     */
    public static Calculator createCalculator() {
        Calculator c = new Calculator();
        // pushNameSpace skips null, so when getMarkedObject gives null the calculator starts with
        // no name space.
        c.pushNameSpace(StableFactory.getMarkedObject(NameSpace.class.getName(), NameSpace.class));
        return c;
    }

    // ---- variables, attributes, name spaces

    /**
     * Sets a variable of this calculator, found by its exact name before any name space is asked.
     */
    public void set(String name, Object value) {
        // A name set to null still hides the name spaces, because resolveVariable checks
        // containsKey and returns the null.
        variables.put(name, value);
    }

    public Object get(String name) {
        // Only this calculator's variables are read; name spaces are not asked.
        return variables.get(name);
    }

    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public Object removeAttribute(Object key) {
        return attributes.remove(key);
    }

    public void setCurrentColumnRow(ColumnRow columnRow) {
        setAttribute(ColumnRow.class, columnRow);
    }

    /**
     * The cell being calculated (the ColumnRow.class attribute), or null.
     */
    public ColumnRow getCurrentColumnRow() {
        return (ColumnRow) getAttribute(ColumnRow.class);
    }

    public void pushNameSpace(NameSpace nameSpace) {
        if (nameSpace != null) {
            nameSpaces.add(nameSpace);
        }
    }

    /**
     * Removes the name space pushed last among those equal to the given one.
     */
    public void removeNameSpace(NameSpace nameSpace) {
        // lastIndexOf compares by equals. Removing the last match lets nested push and remove
        // pairs unwind in reverse order.
        int i = nameSpaces.lastIndexOf(nameSpace);
        if (i >= 0) {
            nameSpaces.remove(i);
        }
    }

    /**
     * The name spaces in the order they were pushed.
     */
    public NameSpace[] getNameSpaces() {
        // A new array is made on each call; changing it does not change the calculator.
        return (NameSpace[]) nameSpaces.toArray(new NameSpace[nameSpaces.size()]);
    }

    /**
     * Keeps a database connection for the statements run during this calculation (a submit).
     */
    public void putConnection(String name, Connection connection) {
        connections.put(name, connection);
    }

    public Connection getConnection(String name) {
        return (Connection) connections.get(name);
    }

    public void removeConnection(String name) {
        connections.remove(name);
    }

    public Object resolveVariable(Object name) {
        // Only String names are looked up among the variables; other keys go straight to the name
        // spaces.
        if (name instanceof String && variables.containsKey(name)) {
            return variables.get(name);
        }
        // The space pushed first is asked first, so a later space cannot override a name an
        // earlier one knows. The default space from createCalculator comes before any pushed by
        // callers. A space answering null is passed over, so a null value cannot be told apart
        // from an unknown name.
        for (int i = 0; i < nameSpaces.size(); i++) {
            Object v = ((NameSpace) nameSpaces.get(i)).getVariable(name, this);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    public Function resolveMethod(String name) {
        // Functions come only from BasicFunctions; name spaces and variables are not asked.
        return BasicFunctions.get(name);
    }

    // ---- parsing and evaluation

    /**
     * Parses a formula (a leading '=' is allowed).
     *
     * @throws ANTLRException when the text is not a formula
     */
    public Expression parse(String statement) throws ANTLRException {
        return FormulaParser.parse(statement);
    }

    public Object eval(String statement) throws UtilEvalError {
        try {
            // Parse errors become UtilEvalError, so callers catch one type for both parsing and
            // evaluation.
            return eval(parse(statement));
        } catch (ANTLRException e) {
            throw new UtilEvalError(e.getMessage(), e);
        }
    }

    public Object eval(Node node) throws UtilEvalError {
        return node.eval(this);
    }

    /**
     * Evaluates a formula to a plain value: a reference becomes the value of its cells.
     *
     * @throws UtilEvalError when the formula cannot be parsed or evaluated
     */
    public Object evalValue(String statement) throws UtilEvalError {
        return Values.toValue(eval(statement));
    }

    public Object evalValue(Node node) throws UtilEvalError {
        return Values.toValue(eval(node));
    }

    // ---- rewriting

    /**
     * Rewrites the cell ranges of a formula to the result cells they stand for, through the ExTool
     * under ExTool.TAG, with the given cell as the current one meanwhile: A1:A2 becomes the
     * result cells A1,A2,A3 of the expanded A1 and A2, Sheet2!B1 becomes 'Sheet2'!B1,'Sheet2'!B2.
     * The formula comes back unchanged when there is no ExTool or it cannot be parsed.
     */
    public String exStatement(ColumnRow columnRow, String statement) {
        final ExTool exTool = (ExTool) getAttribute(ExTool.TAG);
        if (exTool == null || statement == null) {
            return statement;
        }
        Expression exp;
        try {
            exp = parse(statement);
        } catch (ANTLRException e) {
            return statement;
        }
        // The replacement below takes ranges and sheet references in the order the traversal
        // visits them.
        final List parts = new ArrayList();
        exp.traversal4Tiny(new TinyHunter() {
            public void hunt(Node node) {
                if (node instanceof ColumnRowRange || node instanceof SheetIntervalLiteral) {
                    parts.add(node);
                }
            }
        });
        // The given cell is current only while the ExTool runs. finally restores the old value,
        // null included, even when the ExTool throws.
        Object old = getAttribute(ColumnRow.class);
        setAttribute(ColumnRow.class, columnRow);
        try {
            StringBuilder sb = new StringBuilder();
            int done = 0;
            for (int i = 0; i < parts.size(); i++) {
                Node n = (Node) parts.get(i);
                String ex = null;
                if (n instanceof ColumnRowRange) {
                    ex = exTool.ex(this, (ColumnRowRange) n);
                } else if (((SheetIntervalLiteral) n).getSheetAtom() instanceof ColumnRowRange) {
                    SheetIntervalLiteral sil = (SheetIntervalLiteral) n;
                    ex = exTool.exSIL(this, sil.getSheetName(), (ColumnRowRange) sil.getSheetAtom());
                }
                // A null or empty expansion keeps the text as written. A part that starts before
                // done, such as one inside a part already replaced, is skipped so that no text is
                // written twice.
                if (ex != null && ex.length() > 0 && n.getStart() >= done) {
                    sb.append(statement, done, n.getStart()).append(ex);
                    done = n.getEnd();
                }
            }
            // Text after the last replaced part is kept; with nothing replaced, the statement
            // comes back as it was.
            return sb.append(statement.substring(done)).toString();
        } finally {
            setAttribute(ColumnRow.class, old);
        }
    }

    /**
     * The ranges of a formula on its own sheet (not those of other sheets), in formula order; none
     * when it cannot be parsed.
     */
    public static ColumnRowRange[] relatedColumnRowRangeArray(String statement) {
        final List list = new ArrayList();
        try {
            FormulaParser.parse(statement).traversal4Tiny(new TinyHunter() {
                public void hunt(Node node) {
                    if (node instanceof ColumnRowRange) {
                        list.add(node);
                    }
                }
            });
        } catch (ANTLRException e) {
            // An unparsable formula gives an empty array, never null.
            return new ColumnRowRange[0];
        }
        return (ColumnRowRange[]) list.toArray(new ColumnRowRange[list.size()]);
    }

    /**
     * The values of parameters in the context of a calculator: a parameter that the calculator
     * knows as $name takes that value; otherwise a formula default is evaluated and a plain
     * default kept. Gives new parameters; the given ones are not changed.
     */
    public static ParameterProvider[] processParameters(Calculator calculator, ParameterProvider[] parameters) {
        if (parameters == null) {
            // Null parameters give an empty array.
            return new ParameterProvider[0];
        }
        ParameterProvider[] result = new ParameterProvider[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            ParameterProvider p = parameters[i];
            Object value = p.getValue();
            // A parameter "id" is looked up as "$id", and a known value wins even over a formula
            // default. With no calculator, every default is kept as it is, a Formula included.
            Object known = calculator == null ? null : calculator.resolveVariable("$" + p.getName());
            if (known != null) {
                value = Values.toValue(known);
            } else if (value instanceof Formula && calculator != null) {
                try {
                    value = calculator.evalValue(((Formula) value).getContent());
                } catch (UtilEvalError e) {
                    // A default formula that fails to evaluate gives the value null, not an error.
                    value = null;
                }
            }
            result[i] = new Parameter(p.getName(), value);
        }
        return result;
    }
}
