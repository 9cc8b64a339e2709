/*
 * Keeps column names and rows in two lists and hands them out as an in-memory model. embedify
 * fills a new instance by reading another data set's model row by row and then releasing that
 * model. writeXML and readXML round-trip the rows, each value carrying its class name in a t
 * attribute, so numbers, booleans and dates come back as the same kind. Each model created gets
 * its own copy of the row list.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.AbstractTableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A data set that holds its rows itself (in the template's XML), such as a copy of another data
 * set's rows made for a preview by {@link #embedify(TableData, Calculator, int)}.
 * Values of the usual kinds (text, numbers, booleans, dates) keep their kind in the XML; any other
 * value is kept as its text.
 */
public class EmbeddedTableData implements TableData {

    /**
     * The column order here is the order of values in each row array.
     */
    private List<String> columnNames = new ArrayList<String>();
    private List<Object[]> rows = new ArrayList<Object[]>();

    /**
     * A data set with no column and no row.
     */
    public EmbeddedTableData() {
    }

    /**
     * Copies the rows of a data set.
     *
     * @param tableData  the data set
     * @param calculator the calculation whose parameters the data set reads
     * @param rowCount   the most rows to copy; a negative count copies every row
     * @return the copy
     * @throws TableDataException when there is no data set or its rows cannot be read
     */
    public static EmbeddedTableData embedify(TableData tableData, Calculator calculator, int rowCount) throws TableDataException {
        if (tableData == null) {
            throw new TableDataException("No table data to embed");
        }
        // Wrapping runtime failures lets callers catch only TableDataException.
        DataModel dm;
        try {
            dm = tableData.createDataModel(calculator);
        } catch (RuntimeException e) {
            throw new TableDataException(e.getMessage(), e);
        }
        if (dm == null) {
            throw new TableDataException("The table data gave no rows: " + tableData);
        }
        // The finally releases the source model whether copying succeeds or fails; a failing
        // release is only logged, so it cannot hide the copy or the first exception.
        try {
            EmbeddedTableData embedded = new EmbeddedTableData();
            int cols = dm.getColumnCount();
            for (int c = 0; c < cols; c++) {
                embedded.columnNames.add(dm.getColumnName(c));
            }
            // hasRow lets a model that reads forward stop after the last row copied. For example,
            // rowCount 3 copies rows 0, 1 and 2 if they exist, while -1 copies until hasRow gives
            // false.
            for (int r = 0; (rowCount < 0 || r < rowCount) && dm.hasRow(r); r++) {
                Object[] row = new Object[cols];
                for (int c = 0; c < cols; c++) {
                    row[c] = dm.getValueAt(r, c);
                }
                embedded.rows.add(row);
            }
            return embedded;
        } finally {
            try {
                dm.release();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * @return the held rows; the calculator is not needed
     */
    public DataModel createDataModel(Calculator calculator) {
        // Later changes to this data set's list do not reach a model already handed out, though
        // the row arrays themselves are shared.
        return new EmbeddedDataModel(columnNames.toArray(new String[0]), new ArrayList<Object[]>(rows));
    }

    /**
     * @return no parameter: the rows are held, not queried
     */
    public ParameterProvider[] getParameters(Calculator calculator) {
        return new ParameterProvider[0];
    }

    /**
     * Reads the children ColumnNames (C elements with a name) and Row (V elements with a type and
     * a text), as {@link #writeXML} writes them.
     */
    public void readXML(XMLableReader reader) {
        // Tags other than C and Row, such as ColumnNames, are passed over.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("C".equals(tag)) {
            columnNames.add(reader.getAttrAsString("name", StringUtils.EMPTY));
        } else if ("Row".equals(tag)) {
            final List<Object> values = new ArrayList<Object>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "V".equals(r.getTagName())) {
                        String t = r.getAttrAsString("t", null);
                        String text = r.getElementValue();
                        // A V without t was a null value, since writeXML writes no type for null;
                        // a typed V with no text is converted from the empty string.
                        values.add(t == null ? null : toValue(t, text == null ? StringUtils.EMPTY : text));
                    }
                }
            });
            // The row's length is the number of V elements read, in document order.
            rows.add(values.toArray());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ColumnNames");
        for (String name : columnNames) {
            writer.startTAG("C").attr("name", name).end();
        }
        writer.end();
        for (Object[] row : rows) {
            writer.startTAG("Row");
            for (Object v : row) {
                writer.startTAG("V");
                if (v != null) {
                    // Dates are written as their milliseconds, which toValue parses back with
                    // Long.parseLong; a Date at 0 ms is written as "0". Other values use toString,
                    // which the valueOf methods and constructors in toValue read back.
                    writer.attr("t", typeOf(v)).textNode(v instanceof Date ? String.valueOf(((Date) v).getTime()) : v.toString());
                }
                writer.end();
            }
            writer.end();
        }
    }

    /**
     * Only classes under java. keep their name, so a Number subclass from elsewhere is typed as
     * String. A java. class that toValue has no branch for, such as AtomicInteger, also comes back
     * as text.
     */
    private static String typeOf(Object v) {
        if (v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Date) {
            String n = v.getClass().getName();
            if (n.startsWith("java.")) {
                return n;
            }
        }
        return String.class.getName();
    }

    /**
     * The text is returned unchanged for java.lang.String and for any type with no branch below.
     */
    private static Object toValue(String type, String text) {
        try {
            if ("java.lang.Integer".equals(type)) {
                return Integer.valueOf(text);
            } else if ("java.lang.Long".equals(type)) {
                return Long.valueOf(text);
            } else if ("java.lang.Short".equals(type)) {
                return Short.valueOf(text);
            } else if ("java.lang.Byte".equals(type)) {
                return Byte.valueOf(text);
            } else if ("java.lang.Double".equals(type)) {
                return Double.valueOf(text);
            } else if ("java.lang.Float".equals(type)) {
                return Float.valueOf(text);
            } else if ("java.math.BigDecimal".equals(type)) {
                return new BigDecimal(text);
            } else if ("java.math.BigInteger".equals(type)) {
                return new BigInteger(text);
            } else if ("java.lang.Boolean".equals(type)) {
                // Boolean.valueOf never throws; any text other than "true" in any case gives
                // false.
                return Boolean.valueOf(text);
            } else if ("java.sql.Date".equals(type)) {
                return new java.sql.Date(Long.parseLong(text));
            } else if ("java.sql.Time".equals(type)) {
                return new Time(Long.parseLong(text));
            } else if ("java.sql.Timestamp".equals(type)) {
                return new Timestamp(Long.parseLong(text));
            } else if ("java.util.Date".equals(type)) {
                return new Date(Long.parseLong(text));
            }
        } catch (NumberFormatException e) {
            FRContext.getLogger().error("Cannot read " + type + " from \"" + text + "\", kept as text");
        }
        return text;
    }

    /**
     * Copying both lists and each row array means edits to the copy's rows do not reach the
     * original; the values inside are still shared.
     */
    public Object clone() throws CloneNotSupportedException {
        EmbeddedTableData copy = (EmbeddedTableData) super.clone();
        copy.columnNames = new ArrayList<String>(columnNames);
        copy.rows = new ArrayList<Object[]>();
        for (Object[] row : rows) {
            copy.rows.add(row.clone());
        }
        return copy;
    }

    /**
     * Arrays.equals is needed because Object[] equality is identity; rows compare value by value,
     * in order.
     */
    public boolean equals(Object o) {
        if (!(o instanceof EmbeddedTableData) || !columnNames.equals(((EmbeddedTableData) o).columnNames)
                || rows.size() != ((EmbeddedTableData) o).rows.size()) {
            return false;
        }
        for (int i = 0; i < rows.size(); i++) {
            if (!Arrays.equals(rows.get(i), ((EmbeddedTableData) o).rows.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Built only from the names and the row count, so any two instances that equals accepts get
     * the same hash.
     */
    public int hashCode() {
        return columnNames.hashCode() * 31 + rows.size();
    }

    /**
     * The held rows as a model.
     */
    private static final class EmbeddedDataModel extends AbstractTableData {
        /**
         * The names array and row list come from createDataModel and are read but never changed
         * here.
         */
        private final String[] names;
        private final List<Object[]> data;

        EmbeddedDataModel(String[] names, List<Object[]> data) {
            this.names = names;
            this.data = data;
        }

        public int getColumnCount() {
            return names.length;
        }

        public String getColumnName(int columnIndex) throws TableDataException {
            if (columnIndex < 0 || columnIndex >= names.length) {
                throw new TableDataException("No column " + columnIndex);
            }
            return names[columnIndex];
        }

        public int getRowCount() {
            return data.size();
        }

        public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
            // Out-of-range indices give a TableDataException rather than an array or list index
            // exception.
            if (rowIndex < 0 || rowIndex >= data.size() || columnIndex < 0 || columnIndex >= names.length) {
                throw new TableDataException("No cell (" + rowIndex + ", " + columnIndex + ")");
            }
            return data.get(rowIndex)[columnIndex];
        }

        /**
         * Nothing is held open, so there is nothing to close.
         */
        public void release() {
        }
    }
}
