/*
 * Holds the charts of a book with the data sets they read, and turns them into the configuration
 * of a page that shows them. The book is filled by readXML, one call per child element, or by
 * addChartCollection, and both paths append Item entries. createContentJSONConfig builds each
 * chart in list order. The calculator given to it is what finds this book's data sets. writeXML
 * and clone walk the same map and list, so their order carries through saving and copying.
 */
package com.fr.form.ui;

import com.fr.base.TableData;
import com.fr.base.chart.BaseChartPainter;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.data.TableDataSource;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A chart book: a template of charts shown on their own page (a chartlet), with the data sets
 * its charts read. Kept as &lt;ChartBook&gt;&lt;TableDataMap&gt;&lt;TableData name class&gt;...
 * &lt;ChartItem name width height&gt;&lt;ChartCollection&gt;...
 */
public class ChartBook implements TableDataSource, XMLable {

    /**
     * The sizes used when a ChartItem element has no width or height attribute.
     */
    private static final int DEFAULT_WIDTH = 400;
    private static final int DEFAULT_HEIGHT = 300;

    /**
     * Data sets by name, in the order they were added, so writeXML writes them back in reading
     * order; a second data set with the same name replaces the first.
     */
    private Map<String, TableData> tableDataMap = new LinkedHashMap<String, TableData>();
    /**
     * The charts in the order they were added, which is also the order of the "charts" array and
     * of the saved ChartItem elements.
     */
    private List<Item> items = new ArrayList<Item>();

    /** One chart collection of the book and the size it is shown at. */
    private static class Item {
        private String name;
        private ChartCollection collection;
        private int width;
        private int height;
    }

    /**
     * Null when the book has no data set of that name.
     */
    public TableData getTableData(String name) {
        return tableDataMap.get(name);
    }

    /**
     * Adds a chart collection shown at a size.
     */
    public void addChartCollection(String name, ChartCollection collection, int width, int height) {
        Item item = new Item();
        item.name = name;
        item.collection = collection;
        item.width = width;
        item.height = height;
        items.add(item);
    }

    /**
     * The page's configuration: {"charts": [one chart painter configuration per collection,
     * with its "name"]}; the collections are calculated with the calculator, which finds this
     * book's data sets.
     *
     * @param repo       the request being answered
     * @param calculator the calculator of the page
     * @return the configuration
     * @throws JSONException when a value cannot be put
     */
    public JSONObject createContentJSONConfig(Repository repo, Calculator calculator) throws JSONException {
        JSONArray charts = new JSONArray();
        for (Item item : items) {
            BaseChartPainter painter = item.collection.createChartPainterJustTableDataAndDealFormual(
                    calculator, item.width, item.height);
            // A collection that yields no painter is left out, so the array can be shorter than
            // the item list: three items with one null painter give two entries.
            if (painter == null) {
                continue;
            }
            JSONObject jo = painter.createJSONConfig(repo, item.width, item.height);
            jo.put("name", item.name);
            charts.put(jo);
        }
        JSONObject config = new JSONObject();
        config.put("charts", charts);
        return config;
    }

    public void readXML(XMLableReader reader) {
        // Attributes and text of the ChartBook element itself carry nothing here; only its
        // children are read.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("TableDataMap".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "TableData".equals(r.getTagName())) {
                        String name = r.getAttrAsString("name", null);
                        XMLable td = GeneralXMLTools.readXMLable(r);
                        // A TableData element with no name, or whose object is not a TableData, is
                        // dropped rather than stored.
                        if (name != null && td instanceof TableData) {
                            tableDataMap.put(name, (TableData) td);
                        }
                    }
                }
            });
        } else if ("ChartItem".equals(tagName)) {
            // A ChartItem without a name gets the empty string, and missing sizes fall back to 400
            // by 300.
            final String name = reader.getAttrAsString("name", "");
            final int width = reader.getAttrAsInt("width", DEFAULT_WIDTH);
            final int height = reader.getAttrAsInt("height", DEFAULT_HEIGHT);
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "ChartCollection".equals(r.getTagName())) {
                        // Each ChartCollection child of the item becomes its own entry with the
                        // item's name and size, so an item holding two collections adds two
                        // entries.
                        addChartCollection(name, (ChartCollection) r.readXMLObject(new ChartCollection()), width, height);
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Unlike readXML, which reads the children of an element opened by its caller, this writes
        // its own ChartBook element around the content.
        writer.startTAG("ChartBook");
        writer.startTAG("TableDataMap");
        for (Map.Entry<String, TableData> e : tableDataMap.entrySet()) {
            // The class attribute names the data set's class, and the name attribute is the key
            // that getTableData looks up.
            writer.startTAG("TableData").attr("name", e.getKey()).attr("class", e.getValue().getClass().getName());
            e.getValue().writeXML(writer);
            writer.end();
        }
        writer.end();
        for (Item item : items) {
            writer.startTAG("ChartItem").attr("name", item.name).attr("width", item.width).attr("height", item.height);
            writer.startTAG("ChartCollection");
            item.collection.writeXML(writer);
            writer.end();
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ChartBook cloned = (ChartBook) super.clone();
        // A new map and new copies of each data set, so changes to the copy's data sets do not
        // reach this book.
        cloned.tableDataMap = new LinkedHashMap<String, TableData>();
        for (Map.Entry<String, TableData> e : tableDataMap.entrySet()) {
            cloned.tableDataMap.put(e.getKey(), (TableData) e.getValue().clone());
        }
        // The copy must get its own list before addChartCollection appends to it; otherwise the
        // copied items would land in the list this book shares after super.clone.
        cloned.items = new ArrayList<Item>();
        for (Item item : items) {
            cloned.addChartCollection(item.name, (ChartCollection) item.collection.clone(), item.width, item.height);
        }
        return cloned;
    }
}
