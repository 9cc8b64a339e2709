/*
 * Checks DefaultCustSubReaderImpl.readJobXml. A submitnormal tag naming a class is read into a
 * ClassSubmitJob that runs that class with the calculator it is given. Writing the job under its
 * getJobType tag and reading it again gives a job that still runs the class. A class that is not a
 * job, or a tag without a class, makes the read or the run throw.
 */
package com.fr.report.write;

import com.fr.data.ClassSubmitJob;
import com.fr.data.SubmitJob;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DefaultCustSubReaderImplTest {

    /** A user job: records the value of the calculator's "who" variable. */
    public static class RecordingJob extends ClassSubmitJob {
        /**
         * Static, because the job runs as an instance the reader creates; it is reset before the
         * second run so a stale value cannot pass the assertion.
         */
        static Object seen;

        public void doJob(Calculator calculator) {
            seen = calculator.get("who");
        }
    }

    private static SubmitJob read(String xml) throws Exception {
        // A one-element array, because the anonymous reader can only assign through a captured
        // final local.
        final SubmitJob[] found = new SubmitJob[1];
        XMLableReader.createXMLableReader(xml).readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Called for each element the reader visits; only non-null results are kept, so
                // tags such as Other do not overwrite a job already found.
                SubmitJob job = new DefaultCustSubReaderImpl().readJobXml(reader);
                if (job != null) {
                    found[0] = job;
                }
            }
        });
        return found[0];
    }

    @Test
    public void readsAndRunsTheNamedClass() throws Exception {
        SubmitJob job = read("<Submiter><Other/><submitnormal class=\"" + RecordingJob.class.getName() + "\"/></Submiter>");
        assertTrue(job instanceof ClassSubmitJob);
        Calculator c = Calculator.createCalculator();
        c.set("who", "clerk");
        job.doJob(c);
        assertEquals("clerk", RecordingJob.seen);

        // written as the submitter writes it, the job reads back the same
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Submiter").startTAG(job.getJobType());
        job.writeXML(writer);
        writer.end().end();
        // Cleared so that the next assertion can pass only if the job read back actually runs.
        RecordingJob.seen = null;
        read(out.toString()).doJob(c);
        assertEquals("clerk", RecordingJob.seen);

        // a class that is not a submit job, and a job without a class, fail
        for (String xml : new String[]{"<S><submitnormal class=\"java.lang.Object\"/></S>", "<S><submitnormal/></S>"}) {
            try {
                // If read returns no job, the call on null throws NullPointerException, which is
                // also a RuntimeException; a failure at either step passes.
                read(xml).doJob(c);
                fail(xml);
            } catch (RuntimeException expected) {
            }
        }
    }
}
