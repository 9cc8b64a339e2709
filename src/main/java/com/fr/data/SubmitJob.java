package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * A job that a class submitter runs when a fill-in report is submitted. The submitter opens an
 * element named by {@link #getJobType()} and lets the job write its settings into it; a
 * CustomSubJobReadProcessor that knows that name reads the job back.
 */
public interface SubmitJob extends XMLable {

    /**
     * @return the name of the XML element that holds this job
     */
    String getJobType();

    /**
     * Runs the job. The calculator carries the report (attribute DMLReport.class), the data source
     * (attribute TableDataSource.class) and the submitted parameters (a name space).
     *
     * @param calculator the calculator of the submit
     * @throws Exception when the job fails; the submit fails with it
     */
    void doJob(Calculator calculator) throws Exception;
}
