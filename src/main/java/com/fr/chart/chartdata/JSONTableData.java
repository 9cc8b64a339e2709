/*
 * A file-backed table data whose only setting is filePath. createDataModel builds a new
 * JSONDataModel from that path on each call and ignores the calculator, while the XML methods
 * store the path as an attribute of a JSONTableDataAttr element.
 */
package com.fr.chart.chartdata;

import com.fr.data.impl.FileTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class JSONTableData extends FileTableData implements XMLable {
    private String filePath;

    public JSONTableData() {
    }

    public JSONTableData(String filePath) {
        this.filePath = filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public DataModel createDataModel(Calculator calculator) {
        return new JSONDataModel(filePath);
    }

    public String getFilePath() {
        return filePath;
    }

    public void readXML(XMLableReader reader) {
        String tmp;
        // The path changes only for a JSONTableDataAttr child that carries a filePath attribute;
        // anything else keeps the current value.
        if(reader.isChildNode() && ComparatorUtils.equals("JSONTableDataAttr", reader.getTagName()) && (tmp = reader.getAttrAsString("filePath", (String)null)) != null) {
            this.filePath = tmp;
        }

    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("JSONTableDataAttr").attr("filePath", this.getFilePath()).end();
    }

    /**
     * Two instances are equal when their paths are equal, with null matching null.
     */
    public boolean equals(Object o) {
        return o instanceof JSONTableData && ComparatorUtils.equals(this.filePath, ((JSONTableData)o).filePath);
    }
}
