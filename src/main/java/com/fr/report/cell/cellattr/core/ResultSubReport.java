package com.fr.report.cell.cellattr.core;

import java.io.Serializable;
import java.util.Map;

/**
 * The sub-report of one result cell: the template's path and the parameter values it runs with
 * when the cell is shown.
 */
public class ResultSubReport implements Serializable {
    private final String packee;
    private final Map parameters;

    public ResultSubReport(String packee, Map parameters) {
        this.packee = packee;
        // The map is kept as given. SubReport.execute hands in a copy of its own.
        this.parameters = parameters;
    }

    public String getPackee() {
        return packee;
    }

    /**
     * The parameter values by name.
     */
    public Map getParameters() {
        return parameters;
    }

    public String toString() {
        // This gives the path followed by the map's text.
        return packee + parameters;
    }
}
