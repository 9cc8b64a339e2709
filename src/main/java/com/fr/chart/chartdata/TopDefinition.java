package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.base.present.Present;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Base of all chart data definitions. After a definition computed its data, the top-N step keeps
 * the first categories and series (the rest is dropped or summed into one "other" entry), and the
 * presents turn category labels and series names into the text that is shown.
 */
public abstract class TopDefinition implements TopDefinitionProvider, Serializable {
    private static final long serialVersionUID = 1L;

    /** No limit on categories or series. */
    public static final int NO_TOP = -1;

    /**
     * NO_TOP or any other negative value keeps everything, as does a limit at or above the count;
     * see kept.
     */
    private int topCate = NO_TOP;
    private int topSeries = NO_TOP;
    private boolean discardOtherCate = false;
    private boolean discardOtherSeries = false;
    private Present categoryPresent;
    private Present seriesPresent;

    /**
     * Keeps only the first categories.
     *
     * @param topCate how many categories to keep, {@link #NO_TOP} for all
     * @param discard true to drop the others, false to sum them into one "other" category
     */
    public void setTopCate(int topCate, boolean discard) {
        this.topCate = topCate;
        this.discardOtherCate = discard;
    }

    public Present getCategoryPresent() {
        return categoryPresent;
    }

    public void setCategoryPresent(Present present) {
        this.categoryPresent = present;
    }

    public Present getSeriesPresent() {
        return seriesPresent;
    }

    public void setSeriesPresent(Present present) {
        this.seriesPresent = present;
    }

    /**
     * The number of extra category levels; plain definitions have none.
     *
     * @return 0
     */
    public int getMoreCateSize() {
        return 0;
    }

    /**
     * Whether the chart may refresh its data by itself on the page.
     *
     * @return true when it may
     */
    public abstract boolean isSupportAutoRefresh();

    /**
     * The definition's settings for the web client.
     *
     * @return the settings
     * @throws JSONException if the JSON cannot be built
     */
    public JSONObject createDataConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        // The keys here are topCate and topSeries, while the XML attribute for the series limit is
        // topValue.
        jo.put("topCate", topCate);
        jo.put("topSeries", topSeries);
        return jo;
    }

    /**
     * Applies the top-N settings and the presents to category/series data. Data of other kinds
     * (bubble, map ...) has no categories to cut and is returned as it is.
     *
     * @param data the computed data
     * @param c    the calculator the presents evaluate with
     * @return the data to draw
     */
    public ChartData createTopChartData(ChartData data, Calculator c) {
        // Other data keeps its own labels: neither the cut nor the presents apply to it.
        if (!(data instanceof NormalChartData)) {
            return data;
        }
        NormalChartData nd = (NormalChartData) data;
        int seriesCount = nd.getSeriesCount();
        int cateCount = nd.getCategoryLabelCount();
        boolean moreCate = nd.getSecondCates() != null && nd.getSecondCates().length > 0;
        // with more category levels the categories form a grid, which a cut would break
        int keepCate = moreCate ? cateCount : kept(topCate, cateCount);
        int keepSeries = kept(topSeries, seriesCount);
        // An "other" entry appears only when something was cut and the rest is not discarded. With
        // no cut, both flags stay false.
        boolean otherCate = keepCate < cateCount && !discardOtherCate;
        boolean otherSeries = keepSeries < seriesCount && !discardOtherSeries;

        // For example, 5 categories with topCate 3, not discarded, give 3 kept columns plus one
        // "other" column, 4 in all. With discard set, there are 3.
        int newCateCount = keepCate + (otherCate ? 1 : 0);
        int newSeriesCount = keepSeries + (otherSeries ? 1 : 0);
        Object[] cates = new Object[newCateCount];
        Object[] series = new Object[newSeriesCount];
        Object[][] values = new Object[newSeriesCount][newCateCount];
        // The same localized text names both the "other" category and the "other" series.
        String otherName = Inter.getLocText("Chart-Other");
        for (int j = 0; j < keepCate; j++) {
            cates[j] = nd.getCategoryOriginalLabel(j);
        }
        if (otherCate) {
            cates[keepCate] = otherName;
        }
        for (int i = 0; i < keepSeries; i++) {
            series[i] = nd.getSeriesOriginalLabel(i);
        }
        if (otherSeries) {
            series[keepSeries] = otherName;
        }
        for (int i = 0; i < seriesCount; i++) {
            // Series past the kept ones fold into the "other" row, or are skipped when discarded.
            int row = i < keepSeries ? i : (otherSeries ? keepSeries : -1);
            if (row < 0) {
                continue;
            }
            for (int j = 0; j < cateCount; j++) {
                // When both are cut, the cell at the "other" row and "other" column sums every
                // value outside both kept ranges.
                int col = j < keepCate ? j : (otherCate ? keepCate : -1);
                if (col < 0) {
                    continue;
                }
                Number n = nd.getValueAt(i, j);
                // This also holds for the first series or category folded into an "other" entry.
                // The loops run upwards, so that is always the cell's first contribution, and a
                // plain store starts the sum. A kept cell keeps its Number type and may stay null;
                // summed cells become Double.
                if (row == i && col == j) {
                    values[row][col] = n;
                } else if (n != null) {
                    Object old = values[row][col];
                    values[row][col] = old == null ? n.doubleValue() : ((Number) old).doubleValue() + n.doubleValue();
                }
            }
        }
        // A new data object is built even when nothing is cut, so the presents always apply.
        NormalChartData result = new NormalChartData(cates, series, values);
        // The extra levels are copied unchanged. That matches only because categories are never
        // cut when such levels exist.
        if (moreCate) {
            result.setSecondCates(nd.getSecondCates());
            result.setThirdCates(nd.getThirdCates());
        }
        result.setCategoryPresentLabels(present(categoryPresent, cates, nd, true, keepCate, c));
        result.setSeriesPresentLabels(present(seriesPresent, series, nd, false, keepSeries, c));
        return result;
    }

    private static int kept(int top, int count) {
        // For example, top 3 of 5 keeps 3, top 7 of 5 or NO_TOP keeps 5, and top 0 keeps none.
        return top >= 0 && top < count ? top : count;
    }

    /*
     * The shown labels: with a present, the present's text of each original label; without one,
     * the labels the data already shows. The "other" entry is shown as it is.
     */
    private static Object[] present(Present present, Object[] labels, NormalChartData nd, boolean cate, int kept, Calculator c) {
        Object[] shown = new Object[labels.length];
        for (int i = 0; i < labels.length; i++) {
            // Indexes at or past kept hold the "other" entry, which has no original label in nd.
            if (i >= kept) {
                shown[i] = labels[i];
            } else if (present != null) {
                shown[i] = present.present(labels[i], c);
            } else {
                shown[i] = cate ? nd.getCategoryPresentLabel(i) : nd.getSeriesPresentLabel(i);
            }
        }
        return shown;
    }

    /**
     * Reads the top-N settings and the presents.
     *
     * @param reader the reader
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Top".equals(tagName)) {
                topCate = reader.getAttrAsInt("topCate", NO_TOP);
                // The series limit is stored under topValue; writeXML must use the same name.
                topSeries = reader.getAttrAsInt("topValue", NO_TOP);
                discardOtherCate = reader.getAttrAsBoolean("isDiscardOtherCate", false);
                discardOtherSeries = reader.getAttrAsBoolean("isDiscardOtherSeries", false);
            } else if ("CategoryPresent".equals(tagName)) {
                categoryPresent = (Present) GeneralXMLTools.readXMLable(reader);
            } else if ("SeriesPresent".equals(tagName)) {
                seriesPresent = (Present) GeneralXMLTools.readXMLable(reader);
            }
        }
    }

    /**
     * Writes the top-N settings and the presents (presents that can be written as XML).
     *
     * @param writer the writer
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Top").attr("topCate", topCate).attr("topValue", topSeries)
                .attr("isDiscardOtherCate", discardOtherCate).attr("isDiscardOtherSeries", discardOtherSeries).end();
        // A present that is not XMLable is not written and is gone after a save and reload.
        if (categoryPresent instanceof XMLable) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) categoryPresent, "CategoryPresent");
        }
        if (seriesPresent instanceof XMLable) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) seriesPresent, "SeriesPresent");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        TopDefinition cloned = (TopDefinition) super.clone();
        // Presents that are not FCloneable stay shared with the original.
        if (categoryPresent instanceof FCloneable) {
            cloned.categoryPresent = (Present) ((FCloneable) categoryPresent).clone();
        }
        if (seriesPresent instanceof FCloneable) {
            cloned.seriesPresent = (Present) ((FCloneable) seriesPresent).clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof TopDefinition)) {
            return false;
        }
        TopDefinition other = (TopDefinition) obj;
        return other.topCate == topCate && other.topSeries == topSeries
                && other.discardOtherCate == discardOtherCate && other.discardOtherSeries == discardOtherSeries
                && ComparatorUtils.equals(other.categoryPresent, categoryPresent)
                && ComparatorUtils.equals(other.seriesPresent, seriesPresent);
    }

    public int hashCode() {
        // Presents and the discard flags are left out of the hash. The defaults give 31 * -1 + -1
        // = -32.
        return 31 * topCate + topSeries;
    }
}
