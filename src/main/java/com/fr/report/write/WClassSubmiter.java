/*
 * Runs a pluggable SubmitJob with a Calculator built from the report, data source and parameters.
 * The run is skipped when the superclass check raises MismatchException or when no job is set. The
 * job is read from XML by the registered CustomSubJobReadProcessor, falling back to
 * DefaultCustSubReaderImpl, and written under a tag named by its job type.
 */
package com.fr.report.write;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.SubmitJob;
import com.fr.data.TableDataSource;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.fun.CustomSubJobReadProcessor;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DMLReport;
import com.fr.write.WClassSubmiterProvider;

import java.sql.Connection;
import java.util.Map;

/**
 * @see DMLReport
 * @see Report
 * @see TableDataSource
 */
public class WClassSubmiter extends AbstractSubmiter implements WClassSubmiterProvider {
	
	private SubmitJob submitJob = null;
	
	public void execute(Report report, TableDataSource ds, Map parameters) throws Exception {
		try {
			super.execute(report, ds, parameters);
		} catch (MismatchException me) {
			return;
		}
		
		if (submitJob != null) {
			Calculator c = Calculator.createCalculator();
			c.setAttribute(DMLReport.class, report);
			c.setAttribute(TableDataSource.class, ds);
			c.pushNameSpace(ParameterMapNameSpace.create(parameters));
			
			submitJob.doJob(c);
		}
	}

	public SubmitJob getSubmitJob() {
		return submitJob;
	}

	public void setSubmitJob(SubmitJob job) {
		submitJob = job;
	}


    /**
     * 得到连接
     * @return 连接
     */
    public Connection getConnection() {
        // Takes no connection: setConnection ignores its argument and this always returns null, so
        // no connection from ReportWriteAttr reaches the job.
        return null;
    }

    /**
     * 设置连接
     * @param conn 连接
     */
    public void setConnection(Connection conn) {

    }

	public void readXML(XMLableReader reader){
		super.readXML(reader);
		CustomSubJobReadProcessor processor = ExtraReportClassManager.getInstance().getSubmmitReader();
		if (processor == null) {
			processor = new DefaultCustSubReaderImpl();
		}
		SubmitJob job = processor.readJobXml(reader);
		// When the processor recognizes nothing in this node, the job read earlier is kept.
		if (job != null) {
			submitJob = job;
		}
	}

	public void writeXML(XMLPrintWriter writer){
		super.writeXML(writer);
		if (this.submitJob != null) {
			writer.startTAG(submitJob.getJobType());
			this.submitJob.writeXML(writer);
			writer.end();
		}
	}
}
