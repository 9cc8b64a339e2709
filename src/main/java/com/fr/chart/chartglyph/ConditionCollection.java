/*
 * Holds a chart's conditional style rules: an ordered list of condition attributes, plus one
 * default attribute that applies when none of them does. Lookups test the conditions in list order
 * against a Result, or against a series index wrapped in SimpleResult, using a new Calculator. The
 * first match that carries the requested attribute class wins; otherwise the default is used, and
 * as a last resort ConditionAttrFactory builds the attribute. Formula handling and custom export
 * visit the default before the list. XML reading also turns the older SeriesAttr and SeriesAttrMap
 * layouts into a default attribute and series-index conditions.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.base.SimpleResult;
import com.fr.chart.base.StyleContactWithConditionCollection;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.Result;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * 图表的条件属性集合
 */
public class ConditionCollection implements XMLable {
	private static final long serialVersionUID = 1829765835005242032L;
	/**
	 * writeXML opens this element name and closes it around the default and the condition list.
	 */
	public static final String XML_TAG = "ConditionCollection";
    public static final String CUSTOM_XML_TAG = "CustomTypeConditionCollection";

    // 条件属性列表
    private java.util.List conditionAttrList = new ArrayList();
    /**
     * Fallback that lookups return when no listed condition matches. setDefaultAttr and readXML
     * can replace it, and several methods check it for null before use.
     */
    private ConditionAttr defaultAttr = new ConditionAttr();

    public ConditionCollection() {
    }

    /**
     * 添加条件属性
     *
     * @param conditionAttr 条件属性
     */
    public void addConditionAttr(ConditionAttr conditionAttr) {
        // Appends with no duplicate check, so the new entry is tested after all existing ones and
        // only wins lookups that none of them matched first.
        this.conditionAttrList.add(conditionAttr);
    }

    /**
     * 合并条件属性
     *
     * @param conditionAttr 条件属性
     */
    public void combineConditionAttr(ConditionAttr conditionAttr) {
        // The loop does not stop at the first hit, so every entry whose condition equals the
        // incoming one absorbs its attributes. The incoming object is added on its own only when
        // none matched.
        boolean isCombine = false;
        for (int i = 0, len = this.conditionAttrList.size(); i < len; i++) {
            ConditionAttr classObject = (ConditionAttr) this.conditionAttrList.get(i);
            if (classObject.conditionEqualsTo(conditionAttr)) {
                classObject.combineConditionAttrs(conditionAttr);
                isCombine = true;
            }
        }

        if (!isCombine) {
            this.addConditionAttr(conditionAttr);
        }
    }

    /**
     * 检查默认的图形是否是空图形。
     *
     * @return 如是空图形返回false 否之返回为true。
     */
    public boolean isDefaultNullMarker() {
        // A missing marker type on the default counts the same as the named null marker, since
        // both give false; true means the default carries a real marker.
        if (this.getDefaultAttr().getExisted(AttrMarkerType.class) == null ||
                ComparatorUtils.equals(((AttrMarkerType) this.getDefaultAttr().getExisted(AttrMarkerType.class)).getMarkerType(), "NullMarker")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 条件属性数量
     *
     * @return int 条件属性数量
     */
    public int getConditionAttrSize() {
        // Null-safe count, used as the loop bound by the lookup, formula and export loops below.
        return this.conditionAttrList == null ? 0 : this.conditionAttrList.size();
    }

    /**
     * Returns the ith ConditionAttr
     *
     * @param i set the index to return the ith ConditionAttr 设置要返回的第i个ConditionAttr的索引
     * @return the ConditionAttr at the index
     */
    public ConditionAttr getConditionAttr(int i) {
        // An out-of-range index, including any index on an empty list, yields null instead of an
        // exception; with two entries, 0 and 1 are valid and 2 returns null.
        if (i < 0 || i > this.getConditionAttrSize() - 1) {
            return null;
        }

        return (ConditionAttr) this.conditionAttrList.get(i);
    }

    /**
     * 这个条件属性的所有默认属性和属性列表
     *
     * @return 默认属性与条件属性组成的数组
     */
    public ConditionAttr[] getAllConditionAttrList() {
        List attrs = new ArrayList();
        // The default always comes first, so index 0 of the result is the default and the listed
        // conditions start at index 1.
        attrs.add(this.defaultAttr);
        attrs.addAll(this.conditionAttrList);

        return (ConditionAttr[]) attrs.toArray(new ConditionAttr[0]);
    }

    /**
     * 返回数据序列的序列索引
     * 这些未使用的索引不会有条件，因此应该使用父属性。
     *
     * @param dataSeriesList The total data series of the chart. 图表的全部数据系列
     * @return an array contains the series which needn't condition 返回不需要条件的系列数组
     */
    public Integer[] getUnUsedSeriesIndex(List dataSeriesList) {
        ArrayList al = new ArrayList();
        // One Calculator is shared to evaluate every condition against every series.
        Calculator c = Calculator.createCalculator();
        for (int i = 0, size = dataSeriesList.size(); i < size; i++) {
            DataSeries ds = (DataSeries) dataSeriesList.get(i);
            boolean isUnuse = true;
            // A series counts as used as soon as any condition is true for it. The reported value
            // is the series' own index, not its position in the list; with series indexes 0, 1 and
            // 2 and one condition true only for series 1, the result is [0, 2].
            for (int j = 0, conSize = this.getConditionAttrSize(); j < conSize; j++) {
                if (this.getConditionAttr(j).eval(ds, c)) {
                    isUnuse = false;
                    break;
                }
            }
            if (isUnuse) {
                al.add(new Integer(ds.getSeriesIndex()));
            }
        }
        return (Integer[]) al.toArray(new Integer[0]);
    }

    /**
     * 返回没有匹配任何条件属性的系列索引
     *
     * @param seriesCount the total series of the chart 设置图表的全部系列
     * @return an array returned contains the series which needn't condition  返回不需要条件的系列数组
     */
    public Integer[] getUnUsedSeriesIndex(int seriesCount) {
        ArrayList al = new ArrayList();
        Calculator c = Calculator.createCalculator();
        for (int i = 0; i < seriesCount; i++) {
            boolean isUnuse = true;
            // Same test as the list variant, but over the bare indexes 0 to seriesCount - 1, each
            // wrapped in SimpleResult; with no conditions every index is returned, so seriesCount
            // 3 gives [0, 1, 2].
            for (int j = 0, conSize = this.getConditionAttrSize(); j < conSize; j++) {
                if (this.getConditionAttr(j).eval(new SimpleResult(i), c)) {
                    isUnuse = false;
                    break;
                }
            }
            if (isUnuse) {
                al.add(new Integer(i));
            }
        }
        return (Integer[]) al.toArray(new Integer[0]);
    }

    /**
     * 得到数据序列的条件
     *
     * @param clazz   属性类型
     * @param r       信息
     * @param palette 调色板
     * @return 属性条件
     */
    public DataSeriesCondition getDataSeriesCondition(Class clazz, Result r, Color[] palette) {
        // getAttrByResult already skips conditions that lack clazz, so condAttr either holds clazz
        // or is the default.
        ConditionAttr condAttr = this.getAttrByResult(r, clazz);
        DataSeriesCondition dsc = condAttr.getExisted(clazz);

        // Three-level fallback: the matching condition, then the default, then a new attribute
        // from ConditionAttrFactory built from the series index and the palette. The palette may
        // be null, as the overloads below pass it.
        if (dsc == null) {
            dsc = this.defaultAttr.getExisted(clazz);
            if (dsc == null) {
                dsc = ConditionAttrFactory.createConditionAttr(clazz, r.getSeriesIndex(), palette);
            }
        }
        return dsc;
    }

    /**
     * 获得数据序列的DataSeriesCondition
     *
     * @param clazz       属性类型
     * @param seriesIndex 序列索引
     * @return 属性条件
     */
    public DataSeriesCondition getDataSeriesCondition(Class clazz, int seriesIndex) {
        // Wraps the index in SimpleResult and passes no palette, so a factory-built fallback gets
        // a null palette.
        return this.getDataSeriesCondition(clazz, new SimpleResult(seriesIndex), null);
    }

    /**
     * 获得数据序列的DataSeriesCondition
     *
     * @param clazz  属性类型
     * @param result 信息
     * @return 属性条件
     */
    public DataSeriesCondition getDataSeriesCondition(Class clazz, Result result) {
        return this.getDataSeriesCondition(clazz, result, null);
    }

    /**
     * 得到数据系列的条件
     *
     * @param clazz      属性类型
     * @param simpleInfo 信息
     * @return 自定义的属性
     */
    public DataSeriesCondition getCustomDataSeriesCondition(Class clazz, Result simpleInfo) {
        // Returns only an attribute set by a matching listed condition. When the lookup falls back
        // to the default, or to an entry that ComparatorUtils finds equal to it, the result is
        // null rather than the default's attribute.
        ConditionAttr condAttr = this.getAttrByResult(simpleInfo, clazz);

        if (ComparatorUtils.equals(condAttr, this.defaultAttr)) {
            return null;
        } else {
            return condAttr.getExisted(clazz);
        }
    }

    /**
     * 清除全部条件属性
     */
    public void clearConditionAttr() {
        // Removes only the listed conditions; the default attribute is kept.
        this.conditionAttrList.clear();
    }

    /**
     * Returns the default ConditionAttr that will be used by default
     *
     * @return the default ConditionAttr
     */
    public ConditionAttr getDefaultAttr() {
        return this.defaultAttr;
    }

    /**
     * Set the default ConditionAttr that will be used by default
     *
     * @param defaultAttr set the default ConditionAttr
     */
    public void setDefaultAttr(ConditionAttr defaultAttr) {
    	// Accepts null; the formula, XML writing, clone, JSON and export paths check the default
    	// for null before using it.
    	this.defaultAttr = defaultAttr;
    }

    /**
     * Get the ConditionAttr corresponding to the Result (which contains the
     * current series number) 获得信息（比如序列索引）的ConditionAttr
     *
     * @param r     the Result contains the series number 设置信息（比如序列索引）
     * @param clazz the attribute AttributeClass for which the caller want the
     *              corresponding ConditionAttr. This means that the returned ConditionAttr
     *              will contain an instance of AttributeClass. If the ConditionAttr is
     *              null, means don't consider this 属性AttributeClass的调用者需要相应的条件属性
     * @return the Result-corresponding ConditionAttr 信息（比如序列索引）对应的条件属性
     * @see com.fr.data.condition.Result
     */
    public ConditionAttr getAttrByResult(Result r, Class clazz) {
        // Conditions are tried in list order. The first one that is true and, when clazz is given,
        // holds an instance of clazz wins; a true condition without clazz is skipped, so a later
        // one can still supply it.
        try {
            Calculator c = Calculator.createCalculator();
            for (int i = 0, len = this.getConditionAttrSize(); i < len; i++) {
                ConditionAttr d = this.getConditionAttr(i);
                if (d.eval(r, c) && (clazz == null || d.getExisted(clazz) != null)) {
                    return d;
                }
            }
        } catch (Exception ex) {
            // Any exception from any condition ends the search and yields the default, even if a
            // later condition would have matched.
            return this.defaultAttr;
        }
        return this.defaultAttr;
    }

    /**
     * Get a ConditionAttr for a Result 对于一个结果获得一个ConditionAttr
     * 
     * @param r
     *            Contains formulas/values to be used in condition evaluation
     *            包含在条件评估中一个公式/值
     * @return The corresponding ConditionAttr for this result 这个结果对应的ConditionAttr
     */
    public ConditionAttr getAttrByResult(Result r) {
        // A null class means the first true condition wins, whatever attributes it carries.
        return this.getAttrByResult(r, null);
    }

    /**
     * Get a ConditionAttr that is to be affected to a DataSeries 得到受AttrCollection影响的值
     * 
     * @param seriesindex
     *            The series number which is affected 序列索引受影响
     * @return The corresponding ConditionAttr 对应于条件属性
     */
    public ConditionAttr getAttrBySeriesIndex(int seriesindex) {
        return this.getAttrByResult(new SimpleResult(seriesindex));
    }

    /**
     * Deal Formula 处理公式
     *
     * @param c the calculator 计算器
     */
    public void dealFormula(Calculator c) {
        // The default is processed before the listed conditions, and all of them use the same
        // Calculator.
        if (this.defaultAttr != null) {
            this.defaultAttr.dealFormula(c);
        }
        int size = this.getConditionAttrSize();

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ((ConditionAttr) this.conditionAttrList.get(i)).dealFormula(c);
            }
        }
    }

    /**
     * Modify formula字符串 修改公式
     *
     * @param mdcr the MOD_COLUMN_ROW 转换行和列
     */
    public void modFormulaString(MOD_COLUMN_ROW mdcr) {
        // Row and column changes are applied to the default and to every listed condition, so all
        // their formulas stay in step.
        if (this.defaultAttr != null) {
            this.defaultAttr.modFormulaString(mdcr);
        }
        int size = this.getConditionAttrSize();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ((ConditionAttr) this.conditionAttrList.get(i)).modFormulaString(mdcr);
            }
        }
    }

    /**
     * Build执行序列的一个列表，包含了所有相关的执行顺序的公式文字
     *
     * @param executeSequenceList the execute sequence list 执行顺序列表
     * @param c                   the calculator 计算器
     */
    public void buidExecuteSequenceList(List executeSequenceList, Calculator c) {
        // The default adds its entries to executeSequenceList before the listed conditions, so its
        // formulas come first in the sequence.
        if (this.defaultAttr != null) {
            this.defaultAttr.buidExecuteSequenceList(executeSequenceList, c);
        }
        int size = this.getConditionAttrSize();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ((ConditionAttr) this.conditionAttrList.get(i)).buidExecuteSequenceList(executeSequenceList, c);
            }
        }
    }

    /**
     * 根据数据系列信息改变条件属性
     *
     * @param style      条件属性实体
     * @param result     信息
     * @param defPalette 调色板
     */
    public void changeStyleConditionWithInfo(StyleContactWithConditionCollection style, Result result, Color[] defPalette) {
        // Each style aspect goes through the fallback chain separately, so one series can take its
        // colour from a condition and its border from the default. Contents and line style get no
        // palette.
        style.changeStyleAttrColor((AttrColor) this.getDataSeriesCondition(AttrColor.class, result, defPalette));
        style.changeStyleAttrAlpha((AttrAlpha) this.getDataSeriesCondition(AttrAlpha.class, result, defPalette));
        style.changeStyleAttrBorder((AttrBorder) this.getDataSeriesCondition(AttrBorder.class, result, defPalette));
        style.changeStyleAttrBackground((AttrBackground) this.getDataSeriesCondition(AttrBackground.class, result, defPalette));
        style.changeStyleAttrContents((AttrContents) this.getDataSeriesCondition(AttrContents.class, result, null));
        style.changeStyleAttrLineStyle((AttrLineStyle) this.getDataSeriesCondition(AttrLineStyle.class, result, null));
    }

    /**
     * Updates only the background, using the same lookup as the full method.
     */
    public void changeBackgroundWithInfo(StyleContactWithConditionCollection style, Result result, Color[] defPalette) {
        style.changeStyleAttrBackground((AttrBackground) this.getDataSeriesCondition(AttrBackground.class, result, defPalette));
    }

    /**
     * writeXML produces DefaultAttr and ConditionAttrList; SeriesAttr and SeriesAttrMap are older
     * layouts mapped to the default and to series-index conditions. Entries that are read are
     * appended to the current list, which is not cleared first.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("DefaultAttr")) {
                this.defaultAttr = (ConditionAttr) GeneralXMLTools.readXMLable(reader);
            } else if (tagName.equals("ConditionAttrList")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "List".equals(reader.getTagName())) {
                            // A List element without an index attribute is skipped. Otherwise the
                            // index is not used for placement, so entries keep their document
                            // order.
                            int index = reader.getAttrAsInt("index", -1);
                            if (index != -1) {
                                reader.readXMLObject(new XMLObject(new Integer(index)) {
                                    public void readXML(XMLableReader reader) {
                                        if (reader.isChildNode()) {
                                            String tagName = reader.getTagName();
                                            // Both plain ConditionAttr and CustomAttr children are
                                            // accepted; other tag names inside a List element are
                                            // ignored.
                                            if (tagName.equals("ConditionAttr")) {
                                                ConditionAttr ca = new ConditionAttr();
                                                ca.readXML(reader);
                                                conditionAttrList.add(ca);
                                            } else if (tagName.equals("CustomAttr")) {
                                                CustomAttr ca = new CustomAttr();
                                                reader.readXMLObject(ca);
                                                conditionAttrList.add(ca);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            } else if (tagName.equals("SeriesAttr")) {
                // A missing class attribute leaves the current default unchanged. A class name
                // ending in CustomAttr selects CustomAttr; any other name selects a plain
                // ConditionAttr.
                String className = reader.getAttrAsString("class", null);
                if (className != null) {
                    if (className.endsWith("CustomAttr")) {
                        this.defaultAttr = (CustomAttr) reader.readXMLObject(new CustomAttr());
                    } else {
                        this.defaultAttr = (ConditionAttr) reader.readXMLObject(new ConditionAttr());
                    }
                }
            } else if (ComparatorUtils.equals(tagName, "SeriesAttrMap")) {
                // 以前的style没有条件属性，将SeriesAttrMap中的转成条件属性
                this.comOldAttr(reader);
            }
        }
    }

    /**
     * Turns each Entry of an older SeriesAttrMap into a listed condition, appended after any
     * entries already in the list.
     */
    private void comOldAttr(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if ("Entry".equals(reader.getTagName())) {
                    // Entries without an index are skipped. The XMLObject holds the entry index
                    // plus one, and the series-index condition below compares against that held
                    // value, so an entry with index 0 becomes a condition on the value 1.
                    int index = reader.getAttrAsInt("index", -1);
                    if (index != -1) {
                        reader.readXMLObject(new XMLObject(new Integer(index + 1)) {
                            public void readXML(XMLableReader reader) {
                                if (reader.isChildNode() && ComparatorUtils.equals(reader.getTagName(), "SeriesAttr")) {
                                    String className = reader.getAttrAsString("class", null);
                                    if (className != null) {
                                        ConditionAttr ca = null;
                                        // Same class-name rule as the SeriesAttr branch of
                                        // readXML; an entry with no class attribute is dropped.
                                        if (className.endsWith("CustomAttr")) {
                                            ca = (CustomAttr) reader.readXMLObject(new CustomAttr());
                                        } else {
                                            ca = (ConditionAttr) reader.readXMLObject(new ConditionAttr());
                                        }
                                        // 条件为系列索引等于该XMLObject持有的序号
                                        ListCondition lc = new ListCondition();
                                        lc.addJoinCondition(0, new CommonCondition(ChartConstants.SERIES_INDEX,
                                                0, obj));
                                        // The condition set here replaces whatever condition the
                                        // attribute carried when it was read.
                                        ca.setCondition(lc);
                                        conditionAttrList.add(ca);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Writes DefaultAttr, then each listed condition inside a List element that records its
     * position. The list element is left out when empty, and readXML reads both back in the same
     * order.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (this.defaultAttr != null) {
            GeneralXMLTools.writeXMLable(writer, this.defaultAttr, "DefaultAttr");
        }
        if (this.conditionAttrList != null && this.conditionAttrList.size() > 0) {
            writer.startTAG("ConditionAttrList");
            for (int i = 0; i < this.conditionAttrList.size(); i++) {
                writer.startTAG("List").attr("index", i);
                ((ConditionAttr) this.conditionAttrList.get(i)).writeXML(writer);
                writer.end();
            }
            writer.end();
        }
        writer.end();
    }

    /**
     * 克隆
     *
     * @return 克隆的对象
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references, so the default and the list are replaced with
        // copies below; without that, the clone would share and change the same entries.
        ConditionCollection cc = (ConditionCollection) super.clone();
        if (this.defaultAttr != null) {
            cc.defaultAttr = (ConditionAttr) this.defaultAttr.clone();
        }

        if (this.conditionAttrList != null && this.conditionAttrList != null) {
            cc.conditionAttrList = new ArrayList();
            for (int i = 0; i < this.conditionAttrList.size(); i++) {
                // Each entry is cloned on its own, so the copy shares no ConditionAttr objects
                // with this collection.
                cc.conditionAttrList.add(((ConditionAttr) this.conditionAttrList.get(i)).clone());
            }
        }

        return cc;
    }

    /**
     * 判断两个集合是否相等
     *
     * @return 相等返回true
     */
    @Override
    public boolean equals(Object obj) {
        // Equality covers the default and the condition list, each compared through
        // ComparatorUtils.
        return (obj instanceof ConditionCollection)
                && ComparatorUtils.equals(((ConditionCollection) obj).defaultAttr, this.defaultAttr)
                && ComparatorUtils.equals(((ConditionCollection) obj).conditionAttrList, this.conditionAttrList);
    }

    public JSONObject toJSONObject(Repository repo, DataSeries[] seriesArray) throws JSONException {
        JSONObject jo = new JSONObject();
        // conditionAttrList is emitted only when non-empty, and each entry gets the series array.
        // defaultAttr is emitted only when repo is non-null, and it gets no series array.
        if (this.getConditionAttrSize() > 0) {
            JSONArray conditionAttrList = new JSONArray();
            for (int i = 0; i < this.getConditionAttrSize(); i++) {
                conditionAttrList.put(this.getConditionAttr(i).toJSONObject(repo, seriesArray));
            }
            jo.put("conditionAttrList", conditionAttrList);
        }
        if (this.defaultAttr != null && repo != null) {
            jo.put("defaultAttr", this.defaultAttr.toJSONObject(repo));
        }
        return jo;
    }

    /**
     * 导出图表条件属性参数
     *
     * @return 条件属性参数
     */
    public JSONArray exportConditionConfig() throws JSONException {
        // Only listed conditions are exported here; the default is left out, unlike in
        // exportCustomConditionConfig.
        JSONArray conditionConfig = new JSONArray();

        for (int i = 0; i < this.getConditionAttrSize(); i++) {
            conditionConfig.put(this.getConditionAttr(i).exportConditionConfig());
        }
        return conditionConfig;
    }

    /**
     * 导出自定义图表条件属性参数
     *
     * @return 条件属性参数
     */
    public JSONArray exportCustomConditionConfig() throws JSONException {
        JSONArray conditionConfig = new JSONArray();

        // Here the default goes first when present, followed by each non-null listed condition, so
        // index 0 of the array is the default whenever one is set.
        if (defaultAttr != null) {
            conditionConfig.put(defaultAttr.exportConditionConfig());
        }

        for (int i = 0; i < this.getConditionAttrSize(); i++) {
            if (this.getConditionAttr(i) != null) {
                conditionConfig.put(this.getConditionAttr(i).exportConditionConfig());
            }
        }

        return conditionConfig;
    }
}
