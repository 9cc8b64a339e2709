package com.fr.write;

import com.fr.data.SubmitJob;
import com.fr.report.write.Submiter;

/**
 * A submitter that hands the submitted sheet to a job of the user's (a {@link SubmitJob}).
 */
public interface WClassSubmiterProvider extends Submiter {

    /**
     * The job that the submitted sheet is handed to.
     */
    SubmitJob getSubmitJob();

    /**
     * Replaces the job the submitter hands the sheet to.
     */
    void setSubmitJob(SubmitJob job);
}
