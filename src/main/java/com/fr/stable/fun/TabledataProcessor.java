package com.fr.stable.fun;

import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;

/**
 * A plug-in that takes part when a database table data builds its query: first on the
 * parameters, then on the finished SQL.
 */
public interface TabledataProcessor {

    /**
     * Works on the parameters of the table data before they are put into the SQL; it may change
     * their values.
     *
     * @param parameters the parameters with the values of this calculation
     * @param calculator the calculator of the calculation
     */
    void processTableDataParas(ParameterProvider[] parameters, CalculatorProvider calculator);

    /**
     * The SQL to run instead of the one built from the table data.
     *
     * @param parameters the parameters of the table data
     * @param sql        the SQL with the parameters put in
     * @param calculator the calculator of the calculation
     * @return the SQL to run
     */
    String processTableDataSQL(ParameterProvider[] parameters, String sql, CalculatorProvider calculator);
}
