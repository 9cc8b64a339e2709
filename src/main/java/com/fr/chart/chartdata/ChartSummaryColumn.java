/*
 * Holds one chart summary column: a source column name, an optional custom display name and an
 * optional DataFunction, with JSON, XML, clone and equality support. The function is written to
 * XML as its class name only and rebuilt from that name on reading. clone gives the copy the
 * result of the function's own clone.
 */
package com.fr.chart.chartdata;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.util.function.DataFunction;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class ChartSummaryColumn implements XMLable {
    
	private static final long serialVersionUID = -2135888529314245155L;
	private String name = null;
    private String customName;
    private DataFunction function = null;
    
    public ChartSummaryColumn(){
        
    }
    
    public ChartSummaryColumn(String name){
        this(name, null);
    }

    public ChartSummaryColumn(String name, DataFunction function){
        setName(name);
        setFunction(function);
    }
    
    public ChartSummaryColumn(String name,String customName,DataFunction function){
        setName(name);
        setCustomName(customName);
        setFunction(function);
    }
    
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        // The custom name is published as seriesName and the source column as columnName.
        jo.put("seriesName", customName);
        jo.put("columnName", name);
        return jo;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setCustomName(String name){
        this.customName = name;
    }
    
    public String getCustomName(){
        return this.customName;
    }
    public DataFunction getFunction() {
        return function;
    }
    
    public void setFunction(DataFunction function) {
        this.function = function;
    }
    
    
    /**
     * Name, function and custom name must all match.
     */
    public boolean equals(Object obj) {
    	return (obj instanceof ChartSummaryColumn)
    	&& ComparatorUtils.equals(((ChartSummaryColumn)obj).getName(), this.getName())
    	&& ComparatorUtils.equals(((ChartSummaryColumn)obj).getFunction(), this.getFunction())
    	&& ComparatorUtils.equals(((ChartSummaryColumn)obj).getCustomName(), this.getCustomName());
    }
    
    public Object clone() throws CloneNotSupportedException {
    	ChartSummaryColumn object = (ChartSummaryColumn)super.clone();
    	
    	// Without a function the copy keeps the null reference from super.clone; otherwise it
    	// receives the function's own clone.
    	if (this.getFunction() != null) {
    		object.setFunction((DataFunction)this.getFunction().clone());
    	}
    	
    	return object;
    }
    
    public void readXML(XMLableReader reader) {
        if(reader.isAttr()){
            String tmpstr;
            // Absent attributes leave the current values, so a column read without a name keeps
            // whatever name it had before.
            if ((tmpstr = reader.getAttrAsString("name", null))!=null)
                this.name = tmpstr;
            
            if ((tmpstr = reader.getAttrAsString("function", null))!=null){
                try {
                    this.setFunction(DataCoreXmlUtils.readXMLDataFunction(tmpstr));
                } catch (Exception e) {
                    // A function attribute that cannot be turned into a DataFunction stops the
                    // read with an unchecked exception that carries the cause.
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
            if ((tmpstr = reader.getAttrAsString("customName", null))!=null){
                this.setCustomName(tmpstr);
            }
        }
        
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ChartSummaryColumn")
            .attr("name", getName());
        // A missing function writes no attribute, so reading it back leaves the function as it
        // was.
        if(getFunction()!=null){
            writer.attr("function", getFunction().getClass().getName());
        }
        writer.attr("customName", getCustomName());
        writer.end();
    }

}
