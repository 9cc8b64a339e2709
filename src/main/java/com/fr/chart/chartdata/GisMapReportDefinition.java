/*
 * Turns a GIS map chart definition into chart data. Addresses come from the inherited category
 * name, an optional address-name definition gives a display name per address, and each
 * SeriesDefinition in list supplies one titled value per address. createChartData and executeData
 * both run dealDefinition4Gis, which fills two maps: address to area value, and address to name.
 * Those maps and the isAddress and isLngFirst flags then go to a GisMapData obtained from
 * StableFactory. writeXML and readXML persist the same fields; readXML handles one child element
 * per call and appends series to what list already holds.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GisMapReportDefinition extends ReportDataDefinition {
    public static final String XML_TAG = "GisMapReportDefiniton";
    private static final long serialVersionUID = -5820049286411893167L;
    /**
     * Ordered SeriesDefinition entries; position i here becomes the i-th title in every area value
     * built by dealDefinition4Gis.
     */
    private List list = new ArrayList();
    private Object addressName;
    private boolean isAddress;
    private boolean isLngFirst;

    public GisMapReportDefinition() {
        // Both flags default to true, the same defaults readXML uses when the AddressType
        // attributes are absent.
        this.setAddressType(true);
        this.setLnglatOrder(true);
    }

    public void setAddressType(boolean type) {
        this.isAddress = type;
    }

    public boolean isLngFirst() {
        return this.isLngFirst;
    }

    public void setLnglatOrder(boolean isLongFirst) {
        this.isLngFirst = isLongFirst;
    }

    public void addTitleValue(SeriesDefinition value) {
        this.list.add(value);
    }

    public void clearTitleValue() {
        this.list.clear();
    }

    public void setAddressName(Object addressNameDefinition) {
        this.addressName = addressNameDefinition;
    }

    public Object getAddressName() {
        return this.addressName;
    }

    public boolean isAddress() {
        return this.isAddress;
    }

    public int getTitleValueSize() {
        return this.list.size();
    }

    public List getTittleValue() {
        return this.list;
    }

    /**
     * Returns null instead of throwing for any index outside 0..size-1; dealDefinition4Gis only
     * asks for indices below the size.
     */
    public BaseSeriesDefinition getTitleValueWithIndex(int index) {
        return index >= 0 && index < this.list.size() ? (SeriesDefinition)this.list.get(index) : null;
    }

    /**
     * Equality needs matching base-class state, both flags, the address name and the series list
     * in order; getTittleValue returns the live list, so the comparison sees its current contents.
     */
    public boolean equals(Object obj) {
        return obj instanceof GisMapReportDefinition && super.equals(obj) && ((GisMapReportDefinition)obj).isAddress == this.isAddress && ((GisMapReportDefinition)obj).isLngFirst == this.isLngFirst && ComparatorUtils.equals(this.addressName, ((GisMapReportDefinition)obj).getAddressName()) && ComparatorUtils.equals(this.list, ((GisMapReportDefinition)obj).getTittleValue());
    }

    /**
     * Same path as executeData: build both maps from this definition, then load them with the two
     * flags into a fresh GisMapData.
     */
    public ChartData createChartData(Calculator calculator) {
        GisMapData mapData = (GisMapData)StableFactory.getMarkedInstanceObjectFromClass("GisMapData", GisMapData.class);
        HashMap kv = new HashMap();
        HashMap addrEntry = new HashMap();
        this.dealDefinition4Gis(kv, addrEntry, this, calculator);
        mapData.addGisMapData(kv, addrEntry, this.isAddress(), this.isLngFirst());
        return mapData;
    }

    /**
     * kv receives address to display name and addrEntry receives address to area value, both keyed
     * by the address's toString, so two equal addresses keep only the later area value and the
     * later name.
     */
    private void dealDefinition4Gis(HashMap kv, HashMap addrEntry, GisMapReportDefinition def, Calculator calculator) {
        // Addresses are the category-name definition evaluated through
        // calculateChartDataDefinition and collected by dealFArrayInList; their positions line up
        // with each series' value positions.
        ArrayList addressList = this.getAddressWithDefinition(def, calculator);
        int size = def.getTitleValueSize();
        ArrayList tNodeList = new ArrayList();
        ArrayList tnList = new ArrayList();

        for(int i = 0; i < size; ++i) {
            BaseSeriesDefinition tNode = def.getTitleValueWithIndex(i);
            tnList.add(tNode.getSeriesName());
            ArrayList tnNode1 = new ArrayList();
            // Each series' value definition is evaluated and collected the same way as the
            // addresses, giving one value list per series, in series order.
            this.dealFArrayInList(tnNode1, this.calculateChartDataDefinition(tNode.getValue(), calculator), calculator);
            tNodeList.add(tnNode1);
        }

        // tnList and tNodeList each get one entry per pass of the loop above, so this bound equals
        // the series count.
        int titleCount = Math.min(tnList.size(), tNodeList.size());

        // one area value per address, holding the matching value of every titled series
        for(int addrIndex = 0; addrIndex < addressList.size(); ++addrIndex) {
            BaseMapAreaValue mapNode = (BaseMapAreaValue)StableFactory.getMarkedInstanceObjectFromClass("BaseMapAreaValue", BaseMapAreaValue.class);
            addrEntry.put(addressList.get(addrIndex).toString(), mapNode);
            if(titleCount > 0) {
                for(int titleIndex = 0; titleIndex < titleCount; ++titleIndex) {
                    Object title = tnList.get(titleIndex);
                    ArrayList values = (ArrayList)tNodeList.get(titleIndex);
                    // Values pair with addresses by position, so a series shorter than the address
                    // list adds nothing to the later addresses. Example: addresses [A, B, C] and
                    // series "Sales" with values [10, 20] give A Sales=10, B Sales=20, and C an
                    // area value with no titles.
                    if(addrIndex < values.size()) {
                        Object value = values.get(addrIndex);
                        // A series with a null or empty name is skipped for every address,
                        // although its values were still evaluated.
                        if(title != null && StringUtils.isNotEmpty(title.toString())) {
                            BaseMapTitleValue titleValue = (BaseMapTitleValue)StableFactory.getMarkedInstanceObjectFromClass("BaseMapTitleValue", BaseMapTitleValue.class);
                            titleValue.setTitle(title.toString());
                            titleValue.setStringValue(Utils.objectToString(value));
                            mapNode.addTitleValue(titleValue);
                        }
                    }
                }
            }
        }

        ArrayList addressNames = this.getAddressNameWithDefinition(def, calculator);
        // Names are attached only when their count matches the address count exactly; otherwise kv
        // stays empty, e.g. three addresses and two names give no names at all.
        if(addressList.size() == addressNames.size()) {
            for(int index = 0; index < addressList.size(); ++index) {
                kv.put(addressList.get(index).toString(), addressNames.get(index).toString());
            }
        }

    }

    private ArrayList getAddressWithDefinition(GisMapReportDefinition def, Calculator calculator) {
        ArrayList addressArray = new ArrayList();
        if(def != null) {
            this.dealFArrayInList(addressArray, this.calculateChartDataDefinition(def.getCategoryName(), calculator), calculator);
        }

        return addressArray;
    }

    private ArrayList getAddressNameWithDefinition(GisMapReportDefinition def, Calculator calculator) {
        ArrayList addressNameArray = new ArrayList();
        if(def != null) {
            this.dealFArrayInList(addressNameArray, this.calculateChartDataDefinition(def.getAddressName(), calculator), calculator);
        }

        return addressNameArray;
    }

    /**
     * Writes AddressName first and only when set, then the base-class content, then one
     * DefinitionList element per series, and finally the two flags as attributes of AddressType.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("GisMapReportDefiniton");
        if(this.getAddressName() != null) {
            writer.startTAG("AddressName");
            GeneralXMLTools.writeObject(writer, this.getAddressName());
            writer.end();
        }

        super.writeXML(writer);
        int size = this.list.size();
        if(size > 0) {
            for(int i = 0; i < size; ++i) {
                writer.startTAG("DefinitionList");
                ((SeriesDefinition)this.list.get(i)).writeXML(writer);
                writer.end();
            }
        }

        writer.startTAG("AddressType").attr("addressType", this.isAddress).attr("latLngOrder", this.isLngFirst).end();
        writer.end();
    }

    /**
     * After the base class reads its part, the current child tag decides which field is filled;
     * other tags change nothing here.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if(reader.isChildNode()) {
            String tagName = reader.getTagName();
            if(ComparatorUtils.equals("DefinitionList", tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        SeriesDefinition value = (SeriesDefinition)reader.readXMLObject(new SeriesDefinition());
                        GisMapReportDefinition.this.addTitleValue(value);
                    }
                });
            } else if(ComparatorUtils.equals("AddressName", tagName)) {
                // Only an O child inside AddressName is read into addressName; any other child is
                // ignored and the previous value stays.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if(reader.isChildNode() && ComparatorUtils.equals("O", reader.getTagName())) {
                            GisMapReportDefinition.this.addressName = GeneralXMLTools.readObject(reader);
                        }

                    }
                });
            } else if(ComparatorUtils.equals("AddressType", tagName)) {
                // A missing attribute falls back to true, matching the constructor's defaults.
                this.setAddressType(reader.getAttrAsBoolean("addressType", true));
                this.setLnglatOrder(reader.getAttrAsBoolean("latLngOrder", true));
            }
        }

    }

    /**
     * The executor, cell provider and extValue arguments are not used; the result matches
     * createChartData for the same calculator.
     */
    public ChartData executeData(SuperExecutor executor, BoxCEProvider ceProvider, Calculator calculator, Object extValue) {
        GisMapData mapData = (GisMapData)StableFactory.getMarkedInstanceObjectFromClass("GisMapData", GisMapData.class);
        HashMap kv = new HashMap();
        HashMap addrEntry = new HashMap();
        this.dealDefinition4Gis(kv, addrEntry, this, calculator);
        mapData.addGisMapData(kv, addrEntry, this.isAddress(), this.isLngFirst());
        return mapData;
    }
}
