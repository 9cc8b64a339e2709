/*
 * Contract for reading a SubmitJob from an XMLableReader, tagged by XML_TAG.
 */
package com.fr.report.fun;

import com.fr.data.SubmitJob;
import com.fr.stable.xml.XMLableReader;

public interface CustomSubJobReadProcessor {
    String XML_TAG = "CustomSubJobReadProcessor";

    SubmitJob readJobXml(XMLableReader xmlableReader);

}
