package com.fr.report.write;

import com.fr.data.ClassSubmitJob;
import com.fr.stable.xml.XMLableReader;

/**
 * Reads a class submitter of the old form, whose element names the user's job class in a child
 * "ClassAttr" (attribute "className"), as a class submitter running that class. Children of the
 * present form are read as {@link WClassSubmiter} reads them.
 */
public class CompatibleClassSubmiter extends WClassSubmiter {

    public void readXML(XMLableReader reader) {
        // ClassAttr is handled here only and never passed on. Without a className, the submit job
        // stays as it was.
        if (reader.isChildNode() && "ClassAttr".equals(reader.getTagName())) {
            String className = reader.getAttrAsString("className", null);
            if (className != null) {
                setSubmitJob(new ClassSubmitJob(className));
            }
            return;
        }
        super.readXML(reader);
    }
}
