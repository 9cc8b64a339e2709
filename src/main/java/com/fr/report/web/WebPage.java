package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The settings of the paged page ("page"): toolbars, listeners, and whether the report is
 * shown centred and scaled to the frame it is embedded in.
 */
public class WebPage extends WebContent {

    private boolean viewAtCenter;
    private boolean autoScaleWhenEmbeddedInIframe;

    /**
     * @return whether the report is centred in the page
     */
    public boolean isViewAtCenter() {
        return viewAtCenter;
    }

    /**
     * @return whether the report is scaled to fit when the page is embedded in a frame
     */
    public boolean isAutoScaleWhenEmbeddedInIframe() {
        return autoScaleWhenEmbeddedInIframe;
    }

    /**
     * Reads the attributes isViewAtCenter and autoScale, and the common children.
     */
    public void readXML(XMLableReader reader) {
        // A missing attribute reads as false, the value a flag is never written with.
        if (reader.isAttr()) {
            viewAtCenter = reader.getAttrAsBoolean("isViewAtCenter", false);
            autoScaleWhenEmbeddedInIframe = reader.getAttrAsBoolean("autoScale", false);
        }
        // The superclass ignores the attribute pass and reads the children.
        super.readXML(reader);
    }

    /**
     * Writes the attributes when set, then the common children.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Only true flags are written. Since a missing attribute reads as false, the flags read
        // back the same. The attributes must precede the child elements that super writes.
        if (viewAtCenter) {
            writer.attr("isViewAtCenter", true);
        }
        if (autoScaleWhenEmbeddedInIframe) {
            writer.attr("autoScale", true);
        }
        super.writeXML(writer);
    }
}
