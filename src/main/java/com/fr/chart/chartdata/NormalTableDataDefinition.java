package com.fr.chart.chartdata;

import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ListSet;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A table data definition with a category column, and up to two more category columns for the
 * second and third category levels. With more levels the categories form a grid: for each
 * third-level label, for each second-level label, every first-level label (the order the plots
 * read them back in).
 */
public abstract class NormalTableDataDefinition extends TableDataDefinition {
    private static final long serialVersionUID = 1L;

    private String categoryName;
    private List<String> moreCateNames = new ArrayList<String>();

    /** The category labels of the data, after {@link #initAllCateLabels}. */
    protected Object[] categoryLabels = new Object[0];
    /** The second-level category labels, empty without a second category column. */
    protected Object[] secondLabels = new Object[0];
    /** The third-level category labels, empty without a third category column. */
    protected Object[] thirdLabels = new Object[0];

    /* the distinct first-level labels the grid repeats */
    private transient Object[] firstLabels = new Object[0];

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Adds a column of a further category level (the second, then the third).
     *
     * @param columnName the column name
     */
    public void addMoreCate(String columnName) {
        moreCateNames.add(columnName);
    }

    /**
     * @return the number of further category levels
     */
    public int getMoreCateSize() {
        return moreCateNames.size();
    }

    /**
     * Reads the category labels of all levels from the rows. Without a category column there is
     * one category with no label.
     *
     * @param dataModel the rows
     * @throws TableDataException if the rows cannot be read
     */
    protected void initAllCateLabels(DataModel dataModel) throws TableDataException {
        List first = new ArrayList();
        // Without the category column, the first level is one null label, so all data falls in one
        // category.
        add2ColumnListWithName(dataModel, first, categoryName);
        firstLabels = first.toArray();
        List second = new ArrayList();
        List third = new ArrayList();
        // The second column is read only when one further level is set, and the third only when
        // two are.
        if (moreCateNames.size() > 0) {
            add2ColumnListWithName(dataModel, second, moreCateNames.get(0));
            if (moreCateNames.size() > 1) {
                add2ColumnListWithName(dataModel, third, moreCateNames.get(1));
            }
        }
        secondLabels = moreCateNames.size() > 0 ? second.toArray() : new Object[0];
        thirdLabels = moreCateNames.size() > 1 ? third.toArray() : new Object[0];
        // The first-level labels repeat once per cell of the higher levels. Example: first [a, b],
        // second [x, y, z] and no third give repeat 3 and labels a, b, a, b, a, b.
        int repeat = Math.max(1, secondLabels.length) * Math.max(1, thirdLabels.length);
        // With a category column but no rows, the first level is empty, the array has length 0 and
        // the loop never takes the modulo.
        categoryLabels = new Object[firstLabels.length * repeat];
        for (int i = 0; i < categoryLabels.length; i++) {
            categoryLabels[i] = firstLabels[i % firstLabels.length];
        }
    }

    /**
     * Adds the distinct values of a column, in the order of their first row, to a list.
     *
     * @param dataModel  the rows
     * @param list       receives the values; one null when the model has no such column
     * @param columnName the column name
     * @return the index of the column, -1 when there is none
     * @throws TableDataException if the rows cannot be read
     */
    protected int add2ColumnListWithName(DataModel dataModel, List list, String columnName) throws TableDataException {
        int index = DataCoreUtils.getColumnIndexByName(dataModel, columnName);
        if (index < 0) {
            // One null label lets a missing column still form one category. indexIn reads null for
            // that column, which matches this label.
            list.add(null);
            return index;
        }
        ListSet values = new ListSet();
        for (int r = 0, n = dataModel.getRowCount(); r < n; r++) {
            values.add(dataModel.getValueAt(r, index));
        }
        list.addAll(values);
        return index;
    }

    /**
     * The category position of a row: its place in the grid of all category levels.
     *
     * @param dataModel the rows
     * @param row       the row
     * @return the position in {@link #categoryLabels}, -1 when the row's labels are unknown
     * @throws TableDataException if the row cannot be read
     */
    protected int getCategoryIndex(DataModel dataModel, int row) throws TableDataException {
        // Returns -1 when the value of any level is not among its labels.
        int first = indexIn(firstLabels, dataModel, row, categoryName);
        if (first < 0) {
            return -1;
        }
        int index = first;
        if (secondLabels.length > 0) {
            int second = indexIn(secondLabels, dataModel, row, moreCateNames.get(0));
            if (second < 0) {
                return -1;
            }
            // Continuing the example, a row (b, y) lands at 1 + 1 × 2 = 3, the b in the second
            // block of the grid.
            index += second * firstLabels.length;
        }
        if (thirdLabels.length > 0) {
            int third = indexIn(thirdLabels, dataModel, row, moreCateNames.get(1));
            if (third < 0) {
                return -1;
            }
            // One third-level step skips a whole block of first × second labels. Without a second
            // level the block is just the first labels.
            index += third * firstLabels.length * Math.max(1, secondLabels.length);
        }
        return index;
    }

    private static int indexIn(Object[] labels, DataModel dataModel, int row, String columnName) throws TableDataException {
        // The column is looked up again for every row and level.
        int column = DataCoreUtils.getColumnIndexByName(dataModel, columnName);
        Object value = column < 0 ? null : dataModel.getValueAt(row, column);
        for (int i = 0; i < labels.length; i++) {
            if (ComparatorUtils.equals(labels[i], value)) {
                return i;
            }
        }
        return -1;
    }

    public JSONObject createDataConfig() throws JSONException {
        JSONObject jo = super.createDataConfig();
        jo.put("category", categoryName);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Category".equals(tagName)) {
            categoryName = reader.getAttrAsString("categoryName", null);
        } else if ("MoreCate".equals(tagName)) {
            // A MoreCate element replaces the whole list. A Cate without a name is skipped, which
            // moves any later name up a level.
            moreCateNames.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Cate".equals(r.getTagName())) {
                        String name = r.getAttrAsString("name", null);
                        if (name != null) {
                            moreCateNames.add(name);
                        }
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // With no category name nothing is written, and reading then leaves the field as it was.
        if (categoryName != null) {
            writer.startTAG("Category").attr("categoryName", categoryName).end();
        }
        if (!moreCateNames.isEmpty()) {
            writer.startTAG("MoreCate");
            for (String name : moreCateNames) {
                writer.startTAG("Cate").attr("name", name).end();
            }
            writer.end();
        }
        super.writeXML(writer);
    }

    public Object clone() throws CloneNotSupportedException {
        NormalTableDataDefinition cloned = (NormalTableDataDefinition) super.clone();
        // An own copy of the level names, so adding a level to the clone leaves this one alone.
        cloned.moreCateNames = new ArrayList<String>(moreCateNames);
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof NormalTableDataDefinition
                && ComparatorUtils.equals(((NormalTableDataDefinition) obj).categoryName, categoryName)
                && ComparatorUtils.equals(((NormalTableDataDefinition) obj).moreCateNames, moreCateNames)
                && super.equals(obj);
    }

    /**
     * Leaves the category names out. Equal objects still hash alike since equals also needs
     * super.equals.
     */
    public int hashCode() {
        return super.hashCode();
    }
}
