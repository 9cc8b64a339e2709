package com.fr.data;

import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The usual submit job: it names a user class on the class path, itself a {@link SubmitJob}, and
 * hands each run to a new instance of it. Its XML is the element "submitnormal" with the class
 * name in the attribute "class".
 */
public class ClassSubmitJob implements SubmitJob {

    /** The element name of this job, the one the default reader reads back. */
    public static final String JOB_TYPE = "submitnormal";

    private String className;

    /**
     * Used when reading from XML; the class name then comes from readXML.
     */
    public ClassSubmitJob() {
    }

    /**
     * @param className the user's job class, itself a SubmitJob
     */
    public ClassSubmitJob(String className) {
        this.className = className;
    }

    public String getJobType() {
        return JOB_TYPE;
    }

    /**
     * Loads the named class, makes an instance with its no-argument constructor and runs it.
     *
     * @param calculator the calculator of the submit
     * @throws Exception when no class is named, it cannot be loaded or made, it is not a
     *                   SubmitJob, or the user job fails
     */
    public void doJob(Calculator calculator) throws Exception {
        // A name of only spaces counts as none. The check comes before loading, so the failure
        // names its cause rather than a loading error.
        if (className == null || className.trim().length() == 0) {
            throw new IllegalStateException("No submit job class is set.");
        }
        // A new instance is made on each run, so a user job keeps no state between submits. The
        // class needs a no-argument constructor.
        Object job = GeneralUtils.classForName(className).getDeclaredConstructor().newInstance();
        if (!(job instanceof SubmitJob)) {
            throw new ClassCastException("Class " + className + " is not a " + SubmitJob.class.getName() + ".");
        }
        ((SubmitJob) job).doJob(calculator);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Only the attribute pass sets the name. A missing attribute leaves it null, which
            // doJob rejects.
            className = reader.getAttrAsString("class", null);
        }
    }

    /**
     * Writes the class name into the element that the submitter has opened.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.attr("class", className);
    }
}
