package com.fr.write;

import com.fr.report.write.Submiter;
import com.fr.write.config.DMLConfig;

/**
 * A submitter that writes the cells of a sheet into a table of a named database connection.
 */
public interface BuiltInSQLSubmiterProvider extends Submiter {

    /**
     * @return the name of the database connection, null when none is chosen
     */
    String getDBName();

    /**
     * @return the statement settings, null when none are made
     */
    DMLConfig getDmlConfig();
}
