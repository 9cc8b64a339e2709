/*
 * Tests the formula engine: operators and their precedence, cell and range references, parameters
 * and the current value, dataset functions, the reference syntax and its rewriting for inserted
 * rows and expansion, parse and evaluation errors, and the ${} placeholders in query text. Each
 * test pushes its own name spaces onto a fresh Calculator, which asks them for the names it
 * resolves, so the test decides what every reference returns.
 */
package com.fr.script;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.base.ParameterMapNameSpace;
import com.fr.general.FArray;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.FormulaParser;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowLocation;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.Expression;
import com.fr.stable.script.LocationDim;
import com.fr.stable.script.Node;
import com.fr.third.antlr.ANTLRException;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class CalculatorTest {

    /** A sheet of values by cell: answers cell and range references as the report name spaces do. */
    private static class Grid extends AbstractNameSpace {
        /**
         * Maps each filled ColumnRow to its value; any cell absent from the map reads as empty.
         */
        final Map cells = new HashMap();

        Grid put(String cell, Object value) {
            cells.put(ColumnRow.valueOf(cell), value);
            return this;
        }

        /**
         * Only cell references are answered. The two corners are ordered with min and max, so
         * B2:A1 covers the same cells as A1:B2. Cells are visited column by column and empty ones
         * are skipped.
         */
        public Object getVariable(Object name, CalculatorProvider c) {
            if (!(name instanceof ColumnRowRange)) {
                return null;
            }
            ColumnRowRange r = (ColumnRowRange) name;
            ColumnRow f = r.getFrom().getTargetColumnRow();
            // A single-cell reference has no "to" corner, so the range is just the "from" cell.
            ColumnRow t = r.getTo() == null ? f : r.getTo().getTargetColumnRow();
            List values = new ArrayList();
            for (int col = Math.min(f.column, t.column); col <= Math.max(f.column, t.column); col++) {
                for (int row = Math.min(f.row, t.row); row <= Math.max(f.row, t.row); row++) {
                    Object v = cells.get(ColumnRow.valueOf(col, row));
                    if (v != null) {
                        values.add(v);
                    }
                }
            }
            // A single value comes back bare, so A2 evaluates to 2 and not to a one-element array.
            return values.size() == 1 ? values.get(0) : new FArray(values);
        }
    }

    @Test
    public void operatorsAndPrecedence() throws Exception {
        Calculator c = Calculator.createCalculator();
        // A leading = is accepted, and multiplication binds before addition.
        assertEquals(7, c.evalValue("=1 + 2 * 3"));
        assertEquals(9, c.evalValue("(1 + 2) * 3"));
        assertEquals(2.5, c.evalValue("5 / 2"));
        // Right-associative: 2 ^ (3 ^ 2) = 2 ^ 9 = 512, returned as a double.
        assertEquals(512.0, c.evalValue("2 ^ 3 ^ 2"));
        // 7 % 4 = 3, then 3 - 2 * 2 = -1.
        assertEquals(-1, c.evalValue("7 % 4 - 2 * 2"));
        // & binds looser than +, so 1 + 1 is computed first and "a" & 2 gives "a2".
        assertEquals("a2", c.evalValue("\"a\" & 1 + 1"));
        assertEquals("ab", c.evalValue("\"a\" + \"b\""));
        // A numeric string added to a number is added as a number.
        assertEquals(3, c.evalValue("\"1\" + 2"));
        // || stops at the true left side, so 1 / 0, which fails on its own, is never evaluated.
        assertEquals(Boolean.TRUE, c.evalValue("1 < 2 && 3 >= 3 || 1 / 0"));
        // == compares "1.0" and 1 as numbers, and "b" > "a" compares text.
        assertEquals(Boolean.TRUE, c.evalValue("!(1 = 2) && \"1.0\" == 1 && 2 <> 3 && \"b\" > \"a\""));
        // null compares equal to the empty string here, so != gives false.
        assertEquals(Boolean.FALSE, c.evalValue("false || null != \"\""));
        assertEquals("x", c.evalValue("IF(LEN(\"abc\") = 3, \"x\", \"y\")"));
    }

    @Test
    public void cellsAndRangesThroughNameSpaces() throws Exception {
        Calculator c = Calculator.createCalculator();
        Grid grid = new Grid().put("A1", 1).put("A2", 2).put("B1", 3.5).put("B2", "x");
        c.pushNameSpace(grid);
        assertEquals(2, c.evalValue("A2"));
        // The range covers 1, 2, 3.5 and "x"; SUM skips the text, giving 6.5.
        assertEquals(6.5, c.evalValue("SUM(B2:A1)"));
        // COUNT counts the text cell too, so it gives 4.
        assertEquals(4, c.evalValue("count(A1:B2)"));
        // MAX is 3.5 and MIN over A1:A2 is 1, so the product is 3.5.
        assertEquals(3.5, c.evalValue("MAX(A1:B2) * MIN(A1:A2)"));
        // (1 + 3.5) / 2 = 2.25.
        assertEquals(2.25, c.evalValue("AVERAGE(A1:B1)"));
        assertEquals(2, c.evalValue("A1 + A1"));
        // a cell that no name space fills is empty
        assertEquals(0, c.evalValue("SUM(C9) + COUNT(C9)"));

        // the first name space pushed that knows a name answers it; removing it uncovers the next
        Grid other = new Grid().put("A1", 100);
        c.pushNameSpace(other);
        assertEquals(1, c.evalValue("A1"));
        c.removeNameSpace(grid);
        assertEquals(100, c.evalValue("A1"));
        c.removeNameSpace(other);
        // With no name space left, A1 is empty and SUM gives 0.
        assertEquals(0, c.evalValue("SUM(A1)"));
    }

    @Test
    public void parametersAndVariables() throws Exception {
        Calculator c = Calculator.createCalculator();
        Map params = new HashMap();
        params.put("Area", "north");
        // rate is a formula, evaluated when referenced: $base * 2 = 8.
        params.put("rate", new Formula("=$base * 2"));
        params.put("base", 4);
        c.pushNameSpace(ParameterMapNameSpace.create(params));
        c.set("$$page_number", "$$page_number");
        // $area finds the entry "Area", so parameter names match regardless of case; this gives
        // "north" & "-" & 8.
        assertEquals("north-8", c.evalValue("$area & \"-\" & $rate"));
        assertEquals("$$page_number", c.evalValue("$$page_number"));

        // Created with no current value; the check below shows $$$ is then not null, and its
        // string form is empty.
        CurrentValueNameSpace current = new CurrentValueNameSpace(null);
        c.pushNameSpace(current);
        assertEquals("", String.valueOf(c.evalValue("$$$")));
        current.setCurrentValue(5);
        assertEquals(6, c.evalValue("$$$ + 1"));

        Parameter[] ps = Parameter.providers2Parameter(Calculator.processParameters(c,
                new Parameter[]{new Parameter("base", 1), new Parameter("other", new Formula("=$base + 1"))}));
        assertEquals(4, ps[0].getValue());
        assertEquals(5, ps[1].getValue());
    }

    @Test
    public void datasetFunction() throws Exception {
        final Object[][] rows = {{"ann", 25}, {"bob", 18}, {"cid", 40}};
        Calculator c = Calculator.createCalculator();
        // stands for the sheet executor: evaluates the value and filter arguments on each row
        c.pushNameSpace(new AbstractNameSpace() {
            public Object getVariable(Object name, CalculatorProvider calc) {
                if (!(name instanceof DatasetFunctionCall)) {
                    return null;
                }
                DatasetFunctionCall call = (DatasetFunctionCall) name;
                assertEquals("ds1", call.getSourceName());
                Node[] args = call.getArguments();
                // A one-element holder, so the row name space reads whichever row the loop has
                // just set.
                final Object[][] current = new Object[1][];
                AbstractNameSpace row = new AbstractNameSpace() {
                    public Object getVariable(Object n, CalculatorProvider x) {
                        return "name".equals(n) ? current[0][0] : "age".equals(n) ? current[0][1] : null;
                    }
                };
                ((Calculator) calc).pushNameSpace(row);
                List out = new ArrayList();
                try {
                    for (int i = 0; i < rows.length; i++) {
                        current[0] = rows[i];
                        // The second argument is the filter; with only one argument, every row is
                        // kept.
                        if (args.length < 2 || Boolean.TRUE.equals(calc.evalValue(args[1]))) {
                            out.add(calc.evalValue(args[0]));
                        }
                    }
                } catch (UtilEvalError e) {
                    // getVariable cannot throw the checked UtilEvalError, so it is wrapped.
                    throw new IllegalStateException(e);
                } finally {
                    ((Calculator) calc).removeNameSpace(row);
                }
                return new FArray(out);
            }
        });
        // Of the ages 25, 18 and 40, only ann's and cid's are above 20.
        assertEquals(new FArray(new Object[]{"ann", "cid"}), c.evalValue("ds1.select(name, age > 20)"));
        // 25 + 18 + 40 = 83.
        assertEquals(83, c.evalValue("SUM(ds1.age)"));
        // Only parsed, never evaluated: the call keeps its function name, "group".
        assertEquals("group", ((DatasetFunctionCall) ((Expression) c.parse("ds1.group(name)")).getRoot()).getFnName());
    }

    @Test
    public void referenceFormsAndRewriting() throws Exception {
        Calculator c = Calculator.createCalculator();
        // The assertions below check parts of this reference and then that it prints back
        // unchanged.
        ColumnRowRange r = (ColumnRowRange) c.parse("A1[B1:2,C1:+1;!0]{B1 > 3}[1:-1]").getRoot();
        ColumnRowLiteral from = r.getFrom();
        assertEquals(ColumnRow.valueOf("A1"), from.getTargetColumnRow());
        LocationDim d = from.getLeftLocation().getDims()[1];
        assertEquals(ColumnRow.valueOf("C1") + "/" + LocationDim.PLUS + "/1", d.getColumnrow() + "/" + d.getOp() + "/" + d.getIndex());
        assertTrue(from.getUpLocation() == ColumnRowLocation.ALL && !from.isPureColumnRow());
        assertEquals("A1[B1:2,C1:+1;!0]{B1 > 3}[1:-1]", r.toString());

        List sil = new ArrayList(), bil = new ArrayList();
        Expression e = c.parse("=SUM('My sheet'!A1:B2) + Block1@C3 + Sheet2!D4");
        // Sheet-qualified references and block-qualified references are collected into separate
        // lists.
        e.trav4HuntSIL(sil);
        e.trav4HuntBIL(bil);
        assertEquals("My sheet|Sheet2", ((SheetIntervalLiteral) sil.get(0)).getSheetName() + "|" + ((SheetIntervalLiteral) sil.get(1)).getSheetName());
        assertEquals("C3", ((BlockIntervalLiteral) bil.get(0)).getBlockAtom().toString());

        // Two ranges are found, A1 and C1:C3; the sheet-qualified B1 is not counted.
        assertEquals(2, Calculator.relatedColumnRowRangeArray("A1 + Sheet2!B1 + SUM(C1:C3)").length);
        // The &D2 reference is included, and the range contributes its two corners, C1 and C3.
        assertEquals("[A1, C1, C3, D2]", Arrays.asList(new Formula("=A1 + SUM(C1:C3) + &D2").getRelatedColumnRows()).toString());

        // each range becomes the result cells that the ExTool gives for it, with the cell as current
        final List seen = new ArrayList();
        c.setAttribute(ExTool.TAG, new ExTool() {
            public String ex(CalculatorProvider p, ColumnRowRange range) {
                seen.add(p.getAttribute(ColumnRow.class));
                // Only A1:A2 is expanded; returning null leaves any other range as written, which
                // is why B1 stays unchanged.
                return range.toString().equals("A1:A2") ? "A1,A2,A3" : null;
            }

            public String exSIL(CalculatorProvider p, String sheet, ColumnRowRange range) {
                return "'" + sheet + "'!" + range + ",'" + sheet + "'!B9";
            }

            public List exBoxes(ColumnRowRange range) {
                return new ArrayList();
            }

            public void setCreateRelation(boolean b) {
            }
        });
        // A1:A2 becomes A1,A2,A3, B1 stays, and the sheet range is expanded through exSIL.
        assertEquals("SUM(A1,A2,A3) + B1 * 'S 2'!B1,'S 2'!B9",
                c.exStatement(ColumnRow.valueOf("D5"), "SUM(A1:A2) + B1 * 'S 2'!B1"));
        // During expansion the current cell is D5, and it is cleared again afterwards.
        assertEquals(ColumnRow.valueOf("D5"), seen.get(0));
        assertNull(c.getCurrentColumnRow());
        // Text that does not parse is returned unchanged.
        assertEquals("SUM(A1:", c.exStatement(ColumnRow.valueOf("D5"), "SUM(A1:"));
    }

    @Test
    public void referencesFollowInsertedRows() {
        // a row inserted above row 3: references from row 3 down move one row down
        MOD_COLUMN_ROW insertRow3 = new MOD_COLUMN_ROW() {
            public boolean intercept() {
                return false;
            }

            public void mod_cwidth_rheight() {
            }

            public ColumnRow mod_columnrow(ColumnRow cr) {
                // Rows are counted from 0, so row >= 2 means row 3 and below.
                return cr.row >= 2 ? ColumnRow.valueOf(cr.column, cr.row + 1) : cr;
            }

            public String mod_fm_statement(String statement) {
                return FormulaParser.modColumnRows(statement, this);
            }

            public Object mod_object(Object value) {
                return value;
            }
        };
        Formula f = new Formula("=SUM(A1:A3) + B2[A3:1]{A3 > 1} + &C5 + Sheet2!A3 + \"A3\" + ds1.select(x)");
        f.modColumnRow(insertRow3);
        // A3 becomes A4 and C5 becomes C6; the sheet-qualified A3, the text "A3" and the dataset
        // call are left as they are.
        assertEquals("=SUM(A1:A4) + B2[A4:1]{A4 > 1} + &C6 + Sheet2!A3 + \"A3\" + ds1.select(x)", f.getContent());
        // A statement that does not parse comes back unchanged.
        assertEquals("=1 +", FormulaParser.modColumnRows("=1 +", insertRow3));
    }

    @Test
    public void errors() {
        Calculator c = Calculator.createCalculator();
        // Each of these strings fails to parse.
        String[] bad = {"1 +", "SUM(1, 2", "\"open", "A1[B1:x]", "'s'A1", "2 ) "};
        for (int i = 0; i < bad.length; i++) {
            try {
                c.parse(bad[i]);
                fail(bad[i]);
            } catch (ANTLRException expected) {
                // a parse error
            }
        }
        // These parse but fail when evaluated.
        String[] failing = {"1 +* 2", "$nobody + 1", "NOSUCH(1)", "1 / 0", "\"a\" * 2", "IF(true)"};
        for (int i = 0; i < failing.length; i++) {
            try {
                c.evalValue(failing[i]);
                fail(failing[i]);
            } catch (UtilEvalError expected) {
                // an evaluation error
            }
        }
    }

    @Test
    public void queryPlaceholders() {
        String sql = "select * from t where city = '${city}' and n in (${ids}) and k = '${$kind + 1}'";
        // The names are found in order; ${$kind + 1} yields kind.
        Parameter[] ps = ParameterHelper.analyze4Parameters(sql, false);
        assertEquals("city|ids|kind", ps[0].getName() + "|" + ps[1].getName() + "|" + ps[2].getName());
        String q = ParameterHelper.analyzeCurrentContextTableData4Templatee(sql, new Parameter[]{
                new Parameter("city", "x' or '1'='1"), new Parameter("ids", new FArray(new Object[]{1, 2})),
                new Parameter("kind", 2)});
        // Single quotes in city are doubled, the FArray is joined as 1,2, and $kind + 1 evaluates
        // to 3.
        assertEquals("select * from t where city = 'x'' or ''1''=''1' and n in (1,2) and k = '3'", q);
    }
}
