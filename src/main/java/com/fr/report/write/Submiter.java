package com.fr.report.write;

import com.fr.data.TableDataSource;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.report.report.Report;
import com.fr.stable.xml.XMLable;

import java.sql.Connection;
import java.util.Map;

/**
 * Writes the data of a submitted fill-in sheet somewhere: a database (built-in or free SQL) or a
 * user's class. A {@link ReportWriteAttr} runs its submitters in order.
 */
public interface Submiter extends XMLable {

    /**
     * Writes the sheet's data.
     *
     * @param report     the calculated fill-in sheet
     * @param ds         the data sets of the book
     * @param parameters the parameters of the submit
     * @throws Exception when the data cannot be written
     */
    void execute(Report report, TableDataSource ds, Map parameters) throws Exception;

    /**
     * Gives the database connection to write over (set before {@link #execute}).
     */
    void setConnection(Connection conn);

    /**
     * FreeSQLSubmiter returns the connection given by setConnection.
     */
    Connection getConnection();

    /**
     * @return whether this is a built-in SQL submitter
     */
    boolean isBuiltin();

    /**
     * Makes the cell references of this submitter follow an insert or delete of rows or columns.
     *
     * @param modColumnRow the change
     * @return the change
     */
    Object __mod_column_row(MOD_COLUMN_ROW modColumnRow);

    /**
     * AbstractSubmiter gives the copy its own condition formula, so moving cell references in one
     * leaves the other unchanged.
     */
    Object clone() throws CloneNotSupportedException;
}
