package com.fr.base;

import com.fr.general.FArray;
import com.fr.parser.FormulaParser;
import com.fr.parser.Values;
import com.fr.parser.Variable;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;
import com.fr.stable.script.TinyHunter;
import com.fr.third.antlr.ANTLRException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parameters of texts with ${...} placeholders, such as the query of a data set
 * ("select * from t where city = '${city}'"). A placeholder holds a formula in which a parameter
 * is written $name or, for short, name.
 */
public final class ParameterHelper {

    private ParameterHelper() {
    }

    /**
     * The parameters that a text names, each once, in order, with an empty value.
     *
     * @param text      the text
     * @param isFormula true when the whole text is one formula, false for a text with placeholders
     */
    public static Parameter[] analyze4Parameters(String text, boolean isFormula) {
        // Keeps the first-seen order and drops repeats: "${a} ${b} ${a}" gives a, b.
        Set names = new LinkedHashSet();
        if (isFormula) {
            collectNames(text, names);
        } else {
            String[] formulas = placeholders(text);
            for (int i = 0; i < formulas.length; i++) {
                collectNames(formulas[i], names);
            }
        }
        List ps = new ArrayList();
        for (Iterator it = names.iterator(); it.hasNext(); ) {
            ps.add(new Parameter((String) it.next()));
        }
        return (Parameter[]) ps.toArray(new Parameter[ps.size()]);
    }

    /**
     * The text with each ${...} placeholder replaced by the value of its formula, computed from
     * the parameters. Single quotes in values are doubled, so a value stays inside the quoted SQL
     * literal it is put in; the elements of an array are joined by commas. A placeholder that
     * cannot be evaluated is left as it is.
     */
    public static String analyzeCurrentContextTableData4Templatee(String text, Parameter[] parameters) {
        // A null text or a text with no placeholder is returned as it is, without making a
        // calculator.
        if (text == null || text.indexOf("${") < 0) {
            return text;
        }
        final Map values = new HashMap();
        // When a name appears twice, the later value wins.
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            values.put(parameters[i].getName(), parameters[i].getValue());
        }
        Calculator c = Calculator.createCalculator();
        // The second namespace lets a placeholder write city for $city: a name without "$" is
        // resolved again as "$" + name.
        c.pushNameSpace(ParameterMapNameSpace.create(values));
        c.pushNameSpace(new AbstractNameSpace() {
            public Object getVariable(Object name, CalculatorProvider calculator) {
                return name instanceof String && !((String) name).startsWith("$")
                        ? calculator.resolveVariable("$" + name) : null;
            }
        });
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (int start = text.indexOf("${"); start >= 0; start = text.indexOf("${", from)) {
            int end = closing(text, start + 2);
            if (end < 0) {
                break;
            }
            sb.append(text, from, start);
            try {
                // For example, the value O'Hara becomes O''Hara.
                sb.append(toSQLText(c.evalValue(text.substring(start + 2, end))));
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
                // The failed placeholder is kept verbatim, including "${" and "}".
                sb.append(text, start, end + 1);
            }
            from = end + 1;
        }
        return sb.append(text.substring(from)).toString();
    }

    private static String toSQLText(Object value) {
        // Arrays are flattened recursively: [1, [2, 3]] gives "1,2,3", and an empty array gives
        // "". Each element's quotes are doubled.
        if (value instanceof FArray) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ((FArray) value).length(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(toSQLText(((FArray) value).elementAt(i)));
            }
            return sb.toString();
        }
        return Values.toText(value).replace("'", "''");
    }

    private static void collectNames(String formula, final Set names) {
        try {
            FormulaParser.parse(formula).traversal4Tiny(new TinyHunter() {
                public void hunt(Node node) {
                    if (node instanceof Variable) {
                        String n = ((Variable) node).getName();
                        // Both "$city" and "city" are collected as "city". Names starting with
                        // "$$" are skipped.
                        if (!n.startsWith("$$")) {
                            names.add(n.startsWith("$") ? n.substring(1) : n);
                        }
                    }
                }
            });
        } catch (ANTLRException e) {
            // A formula that cannot be parsed is logged and adds no names. The other placeholders
            // are still analysed.
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /** The formulas of the ${...} placeholders of a text. */
    private static String[] placeholders(String text) {
        List list = new ArrayList();
        if (text != null) {
            for (int start = text.indexOf("${"); start >= 0; ) {
                int end = closing(text, start + 2);
                if (end < 0) {
                    break;
                }
                list.add(text.substring(start + 2, end));
                start = text.indexOf("${", end + 1);
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /** The index of the '}' that closes a placeholder, skipping texts in double quotes; -1 if none. */
    private static int closing(String text, int from) {
        // A '}' between double quotes does not close the placeholder: ${"a}b"} gives the formula
        // "a}b" in quotes. Single quotes and escapes are not considered.
        boolean quoted = false;
        for (int i = from; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '"') {
                quoted = !quoted;
            } else if (ch == '}' && !quoted) {
                return i;
            }
        }
        return -1;
    }
}
