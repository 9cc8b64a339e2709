/*
 * Turns a submitnormal child node into a ClassSubmitJob filled from that node. For attributes or
 * any other tag it returns null, which makes WClassSubmiter keep its current job.
 */
package com.fr.report.write;

import com.fr.data.ClassSubmitJob;
import com.fr.data.SubmitJob;
import com.fr.report.fun.impl.AbstractCustomSubJobReadProcessor;
import com.fr.stable.xml.XMLableReader;

/**
 * 默认的实现.
 */
public class DefaultCustSubReaderImpl extends AbstractCustomSubJobReadProcessor {


	public SubmitJob readJobXml(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("submitnormal".equals(tagName)) {
				ClassSubmitJob job = new ClassSubmitJob();
				reader.readXMLObject(job);
				return job;
			}
		}
		return null;
	}

}
