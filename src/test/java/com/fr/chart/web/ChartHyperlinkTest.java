/*
 * Tests chart hyperlinks. A chart-relate link builds a script call and a JSON object from its own
 * parameters plus those of the page request, which comes from a stub repository wrapping a proxied
 * `HttpServletRequest`. Named script groups are checked through an XML write and read, a clone,
 * and a row insert applied by a custom `MOD_COLUMN_ROW`. The clone is taken before the insert, so
 * that test shows the copy does not share parameters with the original.
 */
package com.fr.chart.web;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.js.JavaScriptImpl;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONObject;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Device;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.Browser;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Chart hyperlinks: a linked-chart link builds its refresh call and JSON from its own
 * parameters and the page request's, and hyperlink groups keep their scripts through XML, clones
 * and row inserts.
 */
public class ChartHyperlinkTest {

    /** A link to a chart in a cell, as a template names it by class. */
    public static class CellRelateLink extends ChartHyperRelateLink {
        /**
         * Reporting itself as cell-related is what makes the generated call name "Cells".
         */
        public boolean isRealtedCell() {
            return true;
        }
    }

    @Test
    public void relateLinkPassesOwnAndRequestParameters() throws Exception {
        CellRelateLink link = new CellRelateLink();
        link.setRelateCCName("Chart2");
        Formula area = new Formula("=A1");
        area.setResult("东");
        link.setParameters(new ParameterProvider[]{new Parameter("area", area)});

        // A `LinkedHashMap` keeps the query order fixed; "op" is a request parameter the link is
        // expected to leave out.
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("op", "page");
        query.put("year", "2024");
        Repository repo = repository(query);

        // The script names the target chart, then appends request pairs and own parameters as
        // "&name=value". The formula result appears in escaped form.
        String js = link.createJS(repo);
        assertTrue(js, js.startsWith("FR.Chart.WebUtils.chart_Change_Parameter(\"Cells\",\"Chart2\",\""));
        assertTrue(js, js.contains("&year=2024") && js.contains("&area=[4e1c]"));
        assertFalse(js, js.contains("op="));

        // The JSON carries the raw formula result and the request's "year" under "parameters".
        JSONObject jo = link.createJSONObject(repo);
        assertEquals("chartRelate", jo.get("type"));
        assertEquals("东", ((JSONObject) jo.get("parameters")).get("area"));
        assertEquals("2024", ((JSONObject) jo.get("parameters")).get("year"));

        // Turning off extended parameters drops the request's parameters from the call.
        link.setExtendParameters(false);
        assertFalse(link.createJS(repo).contains("year"));

        // The pop-up link also appends the request's parameters.
        String pop = new ChartHyperPoplink().createJS(repo);
        assertTrue(pop, pop.contains("cmd=pop_chart&sourceID=ChartHyperlink__") && pop.contains("&year=2024"));
    }

    @Test
    public void groupRoundTripCloneAndRowInsert() throws Exception {
        CellRelateLink link = new CellRelateLink();
        link.setRelateCCName("Chart2");
        link.setParameters(new ParameterProvider[]{new Parameter("area", new Formula("=A1")),
                new Parameter("kind", "sum")});
        JavaScriptImpl script = new JavaScriptImpl("alert(kind)");
        script.setParameters(new ParameterProvider[]{new Parameter("kind", "sum")});
        NameJavaScriptGroup group = new NameJavaScriptGroup();
        group.addNameHyperlink(new NameJavaScript("relate", link));
        group.addNameHyperlink(new NameJavaScript("js", script));

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        group.writeXML(writer);
        writer.flush();
        NameJavaScriptGroup read = XMLableReader.createXMLableReader(out.toString())
                .readXMLObject(new NameJavaScriptGroup());
        assertEquals(group, read);
        assertEquals("Chart2", ((CellRelateLink) read.getNameHyperlink(0).getJavaScript()).getRelateCCName());
        // On reading back, the script gets one variable declaration per parameter ahead of its
        // body; a null repository is enough here.
        assertEquals("var kind = \"sum\";alert(kind)", read.getNameHyperlink(1).getJavaScript().createJS(null));

        // The copy is taken before the insert; it keeps =A1 while the original link moves to =A2.
        NameJavaScriptGroup copy = (NameJavaScriptGroup) group.clone();
        group.modFormulaString(new RowInsert());
        assertEquals("=A2", ((Formula) link.getParameters()[0].getValue()).getContent());
        assertEquals("=A1", ((Formula) copy.getNameHyperlink(0).getJavaScript().getParameters()[0].getValue()).getContent());
    }

    /** One row inserted above row 1: A1 becomes A2. */
    private static class RowInsert implements MOD_COLUMN_ROW {
        public boolean intercept() {
            return false;
        }

        public void mod_cwidth_rheight() {
        }

        /**
         * Moves every cell reference down by one row and keeps its column.
         */
        public ColumnRow mod_columnrow(ColumnRow columnRow) {
            return ColumnRow.valueOf(columnRow.getColumn(), columnRow.getRow() + 1);
        }

        /**
         * Formula text is changed by a plain text replacement of "A1" with "A2".
         */
        public String mod_fm_statement(String statement) {
            return statement.replace("A1", "A2");
        }

        public Object mod_object(Object value) {
            return value;
        }
    }

    /**
     * The proxy answers only `getParameterNames` and `getParameter` from the map. Every other
     * request method returns null, so the code under test must not rely on them.
     */
    private static Repository repository(final Map<String, String> query) {
        final HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(
                ChartHyperlinkTest.class.getClassLoader(), new Class[]{HttpServletRequest.class},
                (proxy, method, args) -> {
                    if ("getParameterNames".equals(method.getName())) {
                        return Collections.enumeration(query.keySet());
                    }
                    if ("getParameter".equals(method.getName())) {
                        return query.get(args[0]);
                    }
                    return null;
                });
        // The stub repository gives session "s1", resolution 96, the proxied request, and null for
        // everything else.
        return new Repository() {
            public HttpServletRequest getHttpServletRequest() {
                return req;
            }

            public String getSessionID() {
                return "s1";
            }

            public Device getDevice() {
                return null;
            }

            public Browser getBrowser() {
                return null;
            }

            public int getResolution() {
                return 96;
            }

            public CalculatorProvider getCalculator() {
                return null;
            }

            public String checkoutObject(Object object, String type) {
                return null;
            }
        };
    }
}
