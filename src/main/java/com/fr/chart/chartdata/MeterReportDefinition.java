/*
 * Describes the data of a meter chart as two objects, name and value, plus an integer meter type.
 * When chart data is needed, createChartData and executeData both evaluate the two objects with
 * the given Calculator and flatten the results into lists. They then pass the lists as arrays to a
 * MeterData instance obtained from StableFactory. readXML and writeXML round-trip the three fields
 * as child tags of a MeterReportDefinition element. clone, equals and modDefinitionFormulaString
 * each handle name and value alongside the parent class's own handling.
 */
package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public class MeterReportDefinition extends ReportDataDefinition {
	private static final long serialVersionUID = -1781017238174193515L;
    public static final String XML_TAG = "MeterReportDefinition";
    /**
     * Stored as the meterType attribute of the MeterDefinition201109 child tag, and read back as 0
     * when that attribute is absent.
     */
    private int meterType;
    /**
     * Its evaluated, flattened result becomes the first array passed to MeterData.initsData.
     */
    private Object name;
    /**
     * Its evaluated, flattened result becomes the second array passed to MeterData.initsData.
     */
    private Object value;

    public void setMeterType(int type) {
        this.meterType = type;
    }

    public int getMeterType() {
        return this.meterType;
    }

    public void setName(Object nameObj) {
        this.name = nameObj;
    }

    public Object getName() {
        return this.name;
    }

    public void setValue(Object valueObj) {
        this.value = valueObj;
    }

    public Object getValue() {
        return this.value;
    }

    public ChartData createChartData(Calculator calculator) {
        List nameList = new ArrayList();
        List valueList = new ArrayList();
        // Each object is first evaluated by calculateChartDataDefinition, and dealFArrayInList
        // then appends the result into the list, so both arrays come out of the same flattening
        // step.
        dealFArrayInList(nameList, this.calculateChartDataDefinition(this.getName(), calculator), calculator);
        dealFArrayInList(valueList, this.calculateChartDataDefinition(this.getValue(), calculator), calculator);
        // The instance is fetched by the mark "MeterData" rather than constructed here, and the
        // cast requires the factory to return a MeterData.
        MeterData meterData = (MeterData) StableFactory
            .getMarkedInstanceObjectFromClass("MeterData", MeterData.class);
        meterData.initsData(nameList.toArray(), valueList.toArray());
        return meterData;
    }

    /**
     * 读取
     * @param reader
     */
    public void readXML(XMLableReader reader) {
        // The parent handles its own content first; this method runs once per node, so the
        // branches below only react to the child tags they name.
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("meterDefinitionName".equals(tagName)) {
                // Only an inner "O" tag is read as the object; any other tag inside the element is
                // ignored.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if ("O".equals(reader.getTagName())) {
                            name = GeneralXMLTools.readObject(reader);
                        }
                    }
                });
            } else if ("meterDefinitionValue".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if ("O".equals(reader.getTagName())) {
                            value = GeneralXMLTools.readObject(reader);
                        }
                    }
                });
            } else if ("MeterDefinition201109".equals(tagName)) {
                this.setMeterType(reader.getAttrAsInt("meterType", 0));
            }
        }
    }

    /**
     * 输出为xml形式
     * @param writer
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("MeterReportDefinition");
       // The parent's content is nested inside the MeterReportDefinition element ahead of the
       // meter tags. readXML dispatches by tag name, so it does not depend on this order.
       super.writeXML(writer);

        writer.startTAG("MeterDefinition201109").attr("meterType", this.meterType).end();

        writer.startTAG("meterDefinitionName");
        GeneralXMLTools.writeObject(writer, this.name);
        writer.end();

        writer.startTAG("meterDefinitionValue");
        GeneralXMLTools.writeObject(writer, this.value);
        writer.end();

        writer.end();
    }

    /**
     * 克隆对象
     * @return 克隆后的对象
     */
    public Object clone() throws CloneNotSupportedException {
        // Name and value are cloned only when they are FCloneable, so the copy does not share
        // them; other objects stay as super.clone left them.
        MeterReportDefinition newGM = (MeterReportDefinition) super.clone();

        if (this.value instanceof FCloneable) {
            newGM.value = ((FCloneable) this.value).clone();
        }
        if (this.name instanceof FCloneable) {
            newGM.name = ((FCloneable) this.name).clone();
        }
        return newGM;
    }
    /**
     * 修改定义中的公式.
     * @param mcr 修改对象合集
     */
    public void modDefinitionFormulaString(MOD_COLUMN_ROW mcr) {
    	// Both objects go through mcr before the parent's own definition is adjusted.
    	mcr.mod_object(this.name);
    	mcr.mod_object(this.value);

        super.modDefinitionFormulaString(mcr);
    }
    /**
     * 判断两对象是否相等.
     * <p>当且仅当传入的对象也是MeterReportDefinition类的对象，且成员变量均相等时，才返回true
     * <p>
     * @param obj 待比较的对象
     * @return 两对象是否相等
     */
    public boolean equals(Object obj) {
    	// The instanceof test comes first, so the casts below only run on a matching object.
    	return obj instanceof MeterReportDefinition
                && ComparatorUtils.equals(this.value, ((MeterReportDefinition) obj).value)
                && ComparatorUtils.equals(this.name, ((MeterReportDefinition) obj).name)
                && ((MeterReportDefinition) obj).meterType == this.meterType
            	&& super.equals(obj);
    }

    /**
     * Follows the same steps as createChartData; parameter, ceProvider and sessionID take no part
     * in the result.
     */
    public ChartData executeData(
    		SuperExecutor parameter,
    	    BoxCEProvider ceProvider,
    	    Calculator calculator,
    	    Object sessionID
    	) {
        List nameList = new ArrayList();
        List valueList = new ArrayList();
        dealFArrayInList(nameList, this.calculateChartDataDefinition(this.getName(), calculator), calculator);
        dealFArrayInList(valueList, this.calculateChartDataDefinition(this.getValue(), calculator), calculator);
        MeterData meterData = (MeterData) StableFactory
            .getMarkedInstanceObjectFromClass("MeterData", MeterData.class);
        meterData.initsData(nameList.toArray(), valueList.toArray());
        return meterData;
	}
}
