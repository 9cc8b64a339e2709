package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a data set read one page at a time through its page query, for reports shown page
 * by page: the page query is the data set's SQL for one page of rows, with the data set's
 * parameters and these four: ${fr_pagestart} the index of the page's first row (from 0),
 * ${fr_pageend} the index after its last row, ${fr_pagesize} the rows per page and
 * ${fr_pagenumber} the page's number (from 1); for example
 * {@code SELECT * FROM T ORDER BY ID LIMIT ${fr_pagesize} OFFSET ${fr_pagestart}}. Only the page
 * holding the row last asked for is kept. The row count is counted over the data set's own SQL.
 */
public class LayerPageQueryDBDataModel extends AbstractDBDataModel {

    private final String pageQuerySql;
    private final Parameter[] parameters;
    private final int pageSize;
    private int pageStart = -1;
    private List<Object[]> pageRows = new ArrayList<Object[]>();
    private MemCachedDBDataModel page;
    private int count = -1;

    /**
     * @param database     the connection the queries run through
     * @param sql          the data set's SQL, its parameters already put in (for the count)
     * @param pageQuerySql the page query
     * @param parameters   the data set's parameters
     * @param pageSize     rows per page
     */
    public LayerPageQueryDBDataModel(Connection database, String sql, String pageQuerySql, Parameter[] parameters, int pageSize) {
        super(database, sql);
        this.pageQuerySql = pageQuerySql;
        this.parameters = parameters == null ? new Parameter[0] : parameters;
        // At least 1, so the page arithmetic never divides by zero.
        this.pageSize = Math.max(1, pageSize);
    }

    /** The SQL of the page starting at a row. */
    String pageSql(int start) {
        // The data set's parameters come first, then the four page parameters.
        Parameter[] all = new Parameter[parameters.length + 4];
        System.arraycopy(parameters, 0, all, 0, parameters.length);
        // Example: pageSize 50, start 100 gives fr_pagestart 100, fr_pageend 150, fr_pagesize 50,
        // fr_pagenumber 3.
        all[parameters.length] = new Parameter("fr_pagestart", Integer.valueOf(start));
        all[parameters.length + 1] = new Parameter("fr_pageend", Integer.valueOf(start + pageSize));
        all[parameters.length + 2] = new Parameter("fr_pagesize", Integer.valueOf(pageSize));
        all[parameters.length + 3] = new Parameter("fr_pagenumber", Integer.valueOf(start / pageSize + 1));
        return ParameterHelper.analyzeCurrentContextTableData4Templatee(pageQuerySql, all);
    }

    /** Reads the page holding the row, unless it is the page kept. */
    private void loadPage(int row) throws TableDataException {
        // Rounds down to the page's first row: row 137 with pageSize 50 gives 100.
        int start = row / pageSize * pageSize;
        if (start == pageStart) {
            return;
        }
        // The old page goes first, so at most one page is held.
        releasePage();
        // If reading this page fails, pageStart stays -1, so the next call releases it and tries
        // again.
        page = new MemCachedDBDataModel(getDatabase(), pageSql(start));
        List<Object[]> list = new ArrayList<Object[]>();
        int columns = page.getColumnCount();
        for (int r = 0; r < page.getRowCount(); r++) {
            Object[] values = new Object[columns];
            for (int c = 0; c < columns; c++) {
                // Values are copied out; the page model is kept only for its column names and
                // count.
                values[c] = page.getValueAt(r, c);
            }
            list.add(values);
        }
        pageRows = list;
        pageStart = start;
    }

    public synchronized boolean hasRow(int row) throws TableDataException {
        if (row < 0) {
            return false;
        }
        loadPage(row);
        // Past the last row, the page comes back short or empty, which gives false.
        return row - pageStart < pageRows.size();
    }

    public synchronized Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        if (!hasRow(rowIndex)) {
            throw new TableDataException("No row " + rowIndex + " in the page query \"" + pageQuerySql + "\"");
        }
        Object[] values = pageRows.get(rowIndex - pageStart);
        if (columnIndex < 0 || columnIndex >= values.length) {
            throw new TableDataException("No column " + columnIndex + " in the page query \"" + pageQuerySql + "\"");
        }
        return values[columnIndex];
    }

    /** The columns of the page query. */
    public synchronized int getColumnCount() throws TableDataException {
        // Loads the first page when none is kept, else uses the kept page without another query.
        loadPage(Math.max(pageStart, 0));
        return page.getColumnCount();
    }

    public synchronized String getColumnName(int columnIndex) throws TableDataException {
        loadPage(Math.max(pageStart, 0));
        return page.getColumnName(columnIndex);
    }

    /** The rows of the data set's own SQL, counted in the database. */
    public synchronized int getRowCount() throws TableDataException {
        if (count < 0) {
            // Unlike LayerDBDataModel, there is no reading through to count, so this throws when
            // the database cannot count.
            count = shortcutGetRowCount();
            if (count < 0) {
                throw new TableDataException("Cannot count the rows of \"" + getSql() + "\"");
            }
        }
        // Cached after the first success, so the count query runs once.
        return count;
    }

    private void releasePage() {
        if (page != null) {
            try {
                page.release();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        page = null;
        // An empty list, never null, so hasRow past a released page answers false.
        pageRows = new ArrayList<Object[]>();
        pageStart = -1;
    }

    public synchronized void release() throws Exception {
        super.release();
        releasePage();
    }
}
