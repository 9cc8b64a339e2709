package com.fr.report.stable.fun;

import com.fr.general.DeclareRecordType;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import javax.servlet.http.HttpServletRequest;

/**
 * The mode in which a report is calculated and shown (page, no-page, view, write, preview ...).
 * An actor decides what the calculation builds and how the web page shows the result; it is
 * registered under its panel type in {@link com.fr.stable.ActorFactory}.
 * Members taking report-engine types join this contract as those types come into the build.
 */
public interface Actor {

    /**
     * @return the text that describes the mode
     */
    String description();

    /**
     * @return the panel type, the name under which the actor is registered
     */
    String panelType();

    /**
     * @return the class path resource of the mode's main script
     */
    String mainJavaScriptPath();

    /**
     * @return whether a sheet may be calculated when it is first asked for
     */
    boolean canCalculateOnDemand();

    /**
     * @return whether every cell is calculated before the result is built
     */
    boolean willPreCalculate();

    /**
     * @return whether the mode serves scheduled calculations
     */
    boolean canBeUseForSchedule();

    /**
     * @return whether the cells' scripts are built dynamically
     */
    boolean isDynamicJavaScript();

    /**
     * @return whether the cells keep their widgets
     */
    boolean hasWidget();

    /**
     * @return whether formulas kept for writing or analysis build relations
     */
    boolean considerBuildRelation();

    /**
     * @return whether poly sheets are calculated block by block
     */
    boolean supportPolyExecute();

    /**
     * @return whether the executions are recorded
     */
    boolean shouldRecord();

    /**
     * @return the kind under which the executions are recorded
     */
    DeclareRecordType getRecordType();

    /**
     * @param request the request
     * @return whether the result is shown page by page
     */
    boolean isPageByPage(HttpServletRequest request);

    /**
     * @param repo the request's repository
     * @return the panel configuration for the web page
     * @throws JSONException if the configuration can't be built
     */
    JSONObject panelConfig(Repository repo) throws JSONException;

    /**
     * @param repo the request's repository
     * @return for each report of the session whether it is shown
     * @throws JSONException if the array can't be built
     */
    JSONArray processMultipleSheet(Repository repo) throws JSONException;

    /**
     * @param repo the request's repository
     * @return the index of the one sheet shown, or -1 when all are shown
     */
    int calculateCurrentSheetIndex(Repository repo);

    /**
     * @param repo the request's repository
     * @return the number of reports of the session
     */
    int getReportCountInRepo(Repository repo);
}
