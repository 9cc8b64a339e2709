/*
 * Writes two ChartSummaryColumn objects into a Columns element and parses the text back. One has a
 * custom name and a data function; the other has only a column name. The columns read back must
 * equal the ones written, and absent fields must come back as null, so equality and the XML form
 * have to cover every field.
 */
package com.fr.stable.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.fr.chart.chartdata.ChartSummaryColumn;
import com.fr.data.util.function.DataFunction;

/**
 * A first-commit class written with XMLPrintWriter and read back with XMLableReader.
 */
public class ChartSummaryColumnXMLTest {

    /** A data function that the column stores by class name. */
    public static class CountFunction implements DataFunction {
        /**
         * Counts calls to addData since the last reset.
         */
        private int count;

        public void addData(Object obj) {
            count++;
        }

        public Object getResult() {
            return count;
        }

        public void reset() {
            count = 0;
        }

        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Any two instances are equal, so a column whose function is rebuilt on reading compares
         * equal to the one written; hashCode is fixed to match.
         */
        public boolean equals(Object o) {
            return o instanceof CountFunction;
        }

        public int hashCode() {
            return 1;
        }
    }

    @Test
    public void columnsReadBackAsWritten() throws Exception {
        // The custom name holds quotes and angle brackets, so reading it back also checks that
        // they are escaped on writing.
        ChartSummaryColumn full = new ChartSummaryColumn("amount", "Total \"sum\" <x>", new CountFunction());
        ChartSummaryColumn bare = new ChartSummaryColumn("qty");

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Columns");
        full.writeXML(writer);
        bare.writeXML(writer);
        writer.end();
        // A missing custom name must leave the attribute out rather than write the word null.
        assertFalse(out.toString().contains("customName=\"null\""));

        final List<ChartSummaryColumn> back = new ArrayList<ChartSummaryColumn>();
        XMLableReader.createXMLableReader(out.toString()).readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // The callback is invoked for nodes inside Columns; only ChartSummaryColumn
                // children are read, each into a new empty column.
                if (reader.isChildNode() && "ChartSummaryColumn".equals(reader.getTagName())) {
                    back.add(reader.readXMLObject(new ChartSummaryColumn()));
                }
            }
        });
        // Both columns come back in the order they were written.
        assertEquals(2, back.size());
        assertEquals(full, back.get(0));
        assertEquals(bare, back.get(1));
        assertNull(back.get(1).getFunction());
        assertNull(back.get(1).getCustomName());
    }
}
