/*
 * Tests `ConditionCollection`, which looks up a per-series attribute in three steps: the matching
 * condition first, then the default attribute, then a factory value. It also checks that the
 * collection, including a `CustomAttr`, survives an XML write and read. A last test checks that
 * nested formula conditions are shifted by a row insert.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Formula;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.ChartCustomRendererType;
import com.fr.chart.base.SimpleResult;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.Compare;
import com.fr.report.elementcase.mod.InsertRowMOD;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.io.StringWriter;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Series conditions: the matching attribute for a series, the fall back to the default and to
 * the factory, and the collection saved and read back as XML.
 */
public class ConditionCollectionTest {

    /**
     * The default attribute holds only a red colour. One condition, named "second series", matches
     * `SERIES_INDEX` equals 2 and carries blue and line style 3. The tests below expect lookups
     * for series index 1 to hit this condition.
     */
    private static ConditionCollection sample() {
        ConditionCollection cc = new ConditionCollection();
        cc.getDefaultAttr().addDataSeriesCondition(new AttrColor(Color.red));
        ConditionAttr second = new ConditionAttr();
        second.setName("second series");
        ListCondition lc = new ListCondition();
        lc.addJoinCondition(0, new CommonCondition(ChartConstants.SERIES_INDEX, Compare.EQUALS, Integer.valueOf(2)));
        second.setCondition(lc);
        second.addDataSeriesCondition(new AttrColor(Color.blue));
        second.addDataSeriesCondition(new AttrLineStyle(3));
        cc.addConditionAttr(second);
        return cc;
    }

    @Test
    public void seriesGetTheirConditionDefaultOrFactoryAttribute() {
        ConditionCollection cc = sample();
        // Index 1 matches the condition and gets blue; index 0 matches nothing and falls back to
        // the default's red.
        assertEquals(Color.blue, ((AttrColor) cc.getDataSeriesCondition(AttrColor.class, 1)).getSeriesColor());
        assertEquals(Color.red, ((AttrColor) cc.getDataSeriesCondition(AttrColor.class, 0)).getSeriesColor());
        assertEquals(3, ((AttrLineStyle) cc.getDataSeriesCondition(AttrLineStyle.class, 1)).getLineStyle());
        // neither the condition nor the default has a line style for series 0: the factory's thin line
        assertEquals(1, ((AttrLineStyle) cc.getDataSeriesCondition(AttrLineStyle.class, 0)).getLineStyle());
        // Of three series, only index 1 is covered by a condition, so 0 and 2 are reported as
        // unused.
        assertArrayEquals(new Integer[]{Integer.valueOf(0), Integer.valueOf(2)}, cc.getUnUsedSeriesIndex(3));

        // A lookup by `DataSeries` gives the same result as a lookup by its index 1.
        DataSeries ds = new DataSeries(1);
        ds.setSeriesName("B");
        assertEquals(Color.blue, ((AttrColor) cc.getDataSeriesCondition(AttrColor.class, ds)).getSeriesColor());
    }

    @Test
    public void collectionRoundTripsThroughXML() throws Exception {
        ConditionCollection cc = sample();
        // A `CustomAttr` is stored as an ordinary condition attribute at position 1, so reading
        // the XML back must restore its subclass and renderer.
        CustomAttr custom = new CustomAttr();
        custom.setRenderer(ChartCustomRendererType.LINE_RENDERER);
        custom.addDataSeriesCondition(new AttrColor(Color.green));
        cc.addConditionAttr(custom);

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        cc.writeXML(writer);
        writer.flush();
        // The XML is read into a fresh, empty collection, so the equality below compares contents
        // only.
        ConditionCollection read = XMLableReader.createXMLableReader(out.toString()).readXMLObject(new ConditionCollection());

        assertEquals(cc, read);
        assertEquals("second series", read.getConditionAttr(0).getName());
        assertTrue(read.getConditionAttr(1) instanceof CustomAttr);
        assertEquals(ChartCustomRendererType.LINE_RENDERER, ((CustomAttr) read.getConditionAttr(1)).getRenderer());
        // A lookup by `SimpleResult(1)` resolves like index 1 and finds the blue colour in the
        // data that was read back.
        assertEquals(Color.blue, ((AttrColor) read.getDataSeriesCondition(AttrColor.class, new SimpleResult(1), null)).getSeriesColor());
    }

    @Test
    public void nestedConditionsFollowAnInsertedRow() {
        // The formula text and the formula value sit inside a list nested in another list, so
        // `modFormulaString` must reach both. An `InsertRowMOD` at 1 turns A3 into A4.
        ListCondition inner = new ListCondition();
        inner.addJoinCondition(0, new FormulaCondition("A3 > 1"));
        inner.addJoinCondition(0, new CommonCondition(ChartConstants.SERIES_INDEX, Compare.EQUALS, new Formula("=A3")));
        ListCondition outer = new ListCondition();
        outer.addJoinCondition(0, inner);
        ConditionAttr attr = new ConditionAttr();
        attr.setCondition(outer);
        attr.modFormulaString(new InsertRowMOD(1, null));
        assertEquals("A4 > 1", ((FormulaCondition) inner.getJoinCondition(0).getCondition()).getFormula());
        assertEquals("=A4", ((Formula) ((CommonCondition) inner.getJoinCondition(1).getCondition()).getCompare().getValue()).getContent());
    }
}
