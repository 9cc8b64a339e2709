/*
 * Evaluates a chart's category and series expressions against a Calculator and turns the results
 * into chart data. calculateChartDataDefinition turns a literal, or a formula string starting with
 * '=', into an FArray. dealFArrayInList flattens that FArray into a plain list of text values. It
 * also returns a map from each value's text to the expanded row numbers of the cells holding it.
 * Subclasses build their data in createChartData with these helpers, and
 * calculateChartDataWithFormCalculator runs that on a clone before applying createTopChartData.
 */
package com.fr.chart.chartdata;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.base.chart.chartdata.BaseReportDefinition;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.calculate.cell.BEProvider;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.chart.base.ChartUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public abstract class ReportDataDefinition extends TopDefinition implements BaseReportDefinition {
    private static final long serialVersionUID = -7944306985328284088L;
    public static final String XML_TAG = "ReportDataDefinition";

    /**
     * The category expression: a literal, a string starting with '=', or a Formula. When it is
     * null, writeXML writes no Category tag.
     */
    private Object categoryName = null;

    /**
     * Holds the expanded row numbers gathered for one category value. putIntoMap replaces the
     * wrapper with a new one rather than changing its array in place.
     */
    protected class IntegerWrapper {
        int[] values;

        public IntegerWrapper(int[] cell) {
            values = cell;
        }
    }

    public ReportDataDefinition() {
    }

    public void setCategoryName(Object obj) {
        this.categoryName = obj;
    }

    public Object getCategoryName() {
        return this.categoryName;
    }

    public String[] dependence(CalculatorProvider cal) {
        return new String[0];
    }

    /**
     * 调整配置单元格
     *
     * @param box
     */
    public void modDefinitionFormulaString(MOD_COLUMN_ROW box) {

        // Only the category expression is handed to the box for adjustment at this level.
        box.mod_object(categoryName);
    }

    public abstract ChartData createChartData(Calculator c);

    /**
     * 计算错误返回：空的FArray
     * 正确返回：点对点的FArray
     *
     *
     * @param val  单系列定义
     * @param calc calculator
     * @return 一般公式计算结果
     */
    protected FArray calculateChartDataDefinition(Object val, Calculator calc) {

        Formula formula = null;

        // A string without a leading '=' is a literal: "Sales" yields a one-element FArray, while
        // "=A1" is evaluated as the formula A1.
        if (val instanceof String) {
            String tem = (String) val;
            if (!tem.startsWith("=")) {
                return new FArray(new Object[]{val});
            }
            tem = tem.substring(1);
            formula = new Formula(tem.toString());
        } else if (val instanceof Formula) {
            formula = (Formula) val;
        } else {
            // Any other type, null included, yields an empty FArray, which callers turn into no
            // list entries.
            return new FArray();
        }

        Object cor;
        try {
            cor = calc.eval(formula.getContent());
        } catch (UtilEvalError e) {
            cor = new FArray();
            FRContext.getLogger().error(e.getMessage(), e);
        }

        // A single result is wrapped, so callers always receive an FArray.
        if (cor instanceof FArray) {
            return (FArray) cor;
        } else {
            return new FArray(new Object[]{cor});
        }
    }

    /**
     * 处理点对点数组对象List 返回结果为点对点数据中存在单元格合并的位置信息
     *
     * @param list 数据源
     * @param fa   FArray上面的数据
     * @param calc calculator
     * @return 单元格合并信息
     */
    protected HashMap<String, IntegerWrapper> dealFArrayInList(List list, FArray fa, Calculator calc) {
        HashMap<String, IntegerWrapper> hashMap = new HashMap<String, IntegerWrapper>();

        // When every element is a cell array, the cells are flattened and sorted by row, then by
        // column, so the list follows the sheet layout. Otherwise elements keep their FArray
        // order.
        if (checkAllBoxCE(fa)) {//输出的全部是单元格时
            dealWidthAllBoxCE(list, fa, calc, hashMap);
        } else {

            Object o = null;
            for (int i = 0, len = fa.length(); i < len; i++) {

                if (fa.elementAt(i) instanceof BoxCEProvider[]) {
                    BoxCEProvider[] boxFa = (BoxCEProvider[]) fa.elementAt(i);

                    for (int j = 0, ls = ArrayUtils.getLength(boxFa); j < ls; j++) {
                        o = chartValue(dealChartValueFormula(boxFa[j].getValue(), calc));

                        // Only expanded cells record rows, keyed by the value's text, so repeated
                        // values accumulate all their rows.
                        if (boxFa[j].isExtend()) {
                            putIntoMap(hashMap, o.toString(), boxFa[j].getRows());
                        }
                        list.add(o);
                    }
                } else {
                    // Elements that are not cells are added as text, without formula evaluation.
                    o = chartValue(fa.elementAt(i));
                    list.add(o);
                }
            }
        }

        // The map is empty when no expanded cell was seen. The list argument is the main output
        // and is appended to, never cleared.
        return hashMap;
    }

    /**
     * Adds one entry per sorted cell, or a computed repeat count for unmerged cells, and records
     * expanded rows as dealFArrayInList does.
     */
    private void dealWidthAllBoxCE(List list, FArray fa, Calculator calc, HashMap<String, IntegerWrapper> hashMap) {
        BoxCEProvider[] bfa = collectAndSortAsBoxArray(fa, false);
        for (BoxCEProvider bce : bfa) {
            Object o;
            if (!(bce.getValue() instanceof Primitive)) {
                if (bce.getColumnSpan() > 1 || bce.getRowSpan() > 1) {//如果是单元格合并的，则相当于是一个单元格了，直接处理添加进去
                    o = chartValue(dealChartValueFormula(bce.getValue(), calc));
                    list.add(o);
                    if (bce.isExtend()) {
                        putIntoMap(hashMap, o.toString(), bce.getRows());
                    }
                } else {

                    // Here both spans of this cell are at most 1. With the cell and its source
                    // both 1x1, the count is 1-1+1-1+1 = 1. A source spanning two columns gives 0,
                    // so nothing is added for that cell.
                    BEProvider be = bce.getBeFrom();
                    int columnSpan = bce.getColumnSpan() - be.get_ce_from().getColumnSpan()
                            + bce.getRowSpan() - be.get_ce_from().getRowSpan() + 1;
                    for (int i = 0; i < columnSpan; i++) {
                        o = chartValue(dealChartValueFormula(bce.getValue(), calc));
                        list.add(o);
                        if (bce.isExtend()) {
                            putIntoMap(hashMap, o.toString(), bce.getRows());
                        }
                    }
                }
            } else {
                // A Primitive value is added as an empty string. If its cell is expanded, its rows
                // are recorded under the empty key.
                list.add("");
                if (bce.isExtend()) {
                    putIntoMap(hashMap, "", bce.getRows());
                }
            }
        }
    }

    /**
     * The value that a cell or a formula result puts into the chart's lists: its text.
     *
     * @param value the value
     * @return its text
     */
    protected Object chartValue(Object value) {
        return Utils.objectToString(value);
    }

    /**
     * 表单关键字重复时，将扩展行号记录
     *
     * @param hashMap 表单关键字重复后的hashMap
     * @param key     表单关键字
     * @param rows    扩展行号
     */
    private void putIntoMap(HashMap<String, IntegerWrapper> hashMap, String key, int[] rows) {
        if (hashMap == null) {
            hashMap = new HashMap<String, IntegerWrapper>();
        }

        if (!hashMap.containsKey(key)) {
            hashMap.put(key, new IntegerWrapper(rows));
        } else {
            int[] all = ArrayUtils.addAll(hashMap.get(key).values, rows);
            hashMap.remove(key);
            hashMap.put(key, new IntegerWrapper(all));
        }
    }

    /**
     * 在图表上处理公式定义 将公式计算出结果 如果结果是一个公式，再将公式计算出结果
     *
     * @param val  待处理对象
     * @param calc calculator
     * @return 处理结果
     */
    private Object dealChartValueFormula(Object val, Calculator calc) {
        Object o = null;
        Formula formula;
        if (val instanceof Formula) {
            formula = (Formula) val;
            try {
                // A Formula that already carries a result is not evaluated again. On an evaluation
                // error the error is logged and null is returned; values that are not Formulas
                // pass through unchanged.
                if (formula.getResult() != null) {
                    o = ((Formula) val).getResult();
                } else {
                    o = calc.evalValue(formula.getContent());
                }
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        } else {
            o = val;
        }

        return o;
    }


    /**
     * 是否全部是单元格
     *
     * @param fa fa
     * @return true is
     */
    private boolean checkAllBoxCE(FArray fa) {
        int size = 0;
        for (int i = 0, len = fa.length(); i < len; i++) {
            if (!(fa.elementAt(i) instanceof BoxCEProvider[])) {
                return false;
            }
            size += ((BoxCEProvider[]) fa.elementAt(i)).length;
        }
        // An empty FArray, or one whose cell arrays are all empty, does not count as all cells, so
        // it takes the element-by-element path.
        return size != 0;
    }

    /**
     * 获取数组
     *
     * @param fa     FArray
     * @param duping duping
     * @return BoxCEProvider[]
     */
    private BoxCEProvider[] collectAndSortAsBoxArray(FArray fa, boolean duping) {
        if (fa == null || fa.length() == 0) {
            return new BoxCEProvider[0];
        }
        Collection<BoxCEProvider> tol;
        // With duping, a HashSet drops duplicate cells according to their equals before sorting.
        // This class only passes false, so every cell is kept.
        if (duping) {
            tol = new HashSet<BoxCEProvider>();
        } else {
            tol = new ArrayList<BoxCEProvider>();
        }

        for (int i = 0, len = fa.length(); i < len; i++) {
            if (fa.elementAt(i) instanceof BoxCEProvider[]) {
                List<BoxCEProvider> acs = Arrays.asList((BoxCEProvider[]) fa.elementAt(i));
                if (!acs.isEmpty()) {
                    tol.addAll(acs);
                }
            }
        }

        /**
         * 先按行号排, 再按列号排
         */
        BoxCEProvider[] ref = (BoxCEProvider[]) tol.toArray(new BoxCEProvider[tol.size()]);
        Arrays.sort(ref, new Comparator<BoxCEProvider>() {
            public int compare(BoxCEProvider o1, BoxCEProvider o2) {
                BoxCEProvider cell1 = o1;
                BoxCEProvider cell2 = o2;

                // Compares by subtraction: row 2 against row 5 gives -3, so row 2 comes first.
                // Equal rows fall back to the column difference.
                int rowSub = cell1.getRow() - cell2.getRow();
                return rowSub != 0 ? rowSub : cell1.getColumn() - cell2.getColumn();
            }
        });
        return ref;
    }

    /**
     * 处理点对点数据
     *
     * @param values      值
     * @param group_value 结果
     * @param calc        执行环境
     */
    protected void dealValue2DList(FArray values, ArrayList group_value, Calculator calc) {

        // Each call appends one inner list, one series row, to group_value. The expanded-row map
        // is discarded.
        ArrayList model = new ArrayList();
        dealFArrayInList(model, values, calc);
        group_value.add(model);
    }

    /**
     * 根据环境变量计算图表数据 不计算图表定义
     *
     * @param ctx 执行环境
     * @return 图表数据
     */
    public ChartData calculateChartDataWithFormCalculator(Calculator ctx) {
        ChartData chartData = null;
        try {
            // Works on a clone, so any state changed by createChartData or createTopChartData
            // lands on the copy rather than on this definition.
            ReportDataDefinition definition = (ReportDataDefinition) this.clone();
            if (definition != null) {
                chartData = definition.createChartData(ctx);
            }

            // The top-level step runs only when the subclass produced data.
            if (chartData != null) {
                chartData = definition.createTopChartData(chartData, ctx);
            }
        } catch (Exception ex) {
            // Any exception is logged. The method then returns null, or whatever data was built
            // before the failure.
            FRContext.getLogger().errorWithServerLevel(ex.getMessage(), ex);
        }
        return chartData;
    }


    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        // Called for each child node. Only Category and the two legacy tags are handled here;
        // other tags are left to super and subclasses.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals(tagName, "Category")) {
                reader.readXMLObject(new XMLReadable() {

                    public void readXML(XMLableReader reader) {
                        // Category content is the object stored in an O child, matching what
                        // writeXML writes.
                        if (reader.isChildNode() && ComparatorUtils.equals("O", reader.getTagName())) {
                            categoryName = GeneralXMLTools.readObject(reader);
                        }

                    }
                });
            } else if (ComparatorUtils.equals(tagName, "CategoryDefinition") ||
                    ComparatorUtils.equals(tagName, "CategoryDefintion")) {//为了兼容之前版本图表 也为了兼容之前错误的CategoryDefintion标签
                // The legacy tags hold the category as a string attribute, which is converted with
                // ChartUtils.string2FormulaStr.
                String categoryContents = reader.getAttrAsString("value", null);
                if (categoryContents != null) {
                    setCategoryName(ChartUtils.string2FormulaStr(categoryContents));
                }
            }
        }
    }

    @Override
    public JSONObject createDataConfig() throws JSONException {
        return new JSONObject();
    }


    public void writeXML(XMLPrintWriter writer) {

        // Category is written before the parent's content; readXML accepts it at any child
        // position.
        if (getCategoryName() != null) {
            writer.startTAG("Category");
            GeneralXMLTools.writeObject(writer, getCategoryName());
            writer.end();
        }

        super.writeXML(writer);
    }

    /**
     * Clone 该图表
     * 需要调用父类的方法
     *
     * @return 该图表克隆
     * @throws CloneNotSupportedException 不支持克隆异常
     */
    public Object clone() throws CloneNotSupportedException {
        ReportDataDefinition cloned = (ReportDataDefinition) super.clone();

        // A cloneable category is deep-copied so the clone can change independently. Any other
        // value is shared between original and clone.
        if (categoryName instanceof FCloneable) {
            cloned.categoryName = ((FCloneable) categoryName).clone();
        } else {
            cloned.setCategoryName(this.getCategoryName());
        }
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ReportDataDefinition
                && ComparatorUtils.equals(((ReportDataDefinition) obj).categoryName, this.categoryName)
                && super.equals(obj);
    }

    /**
     * 去两个表单重复的
     *
     * @param model 模板数据
     * @param map   等待处理数据
     */
    protected void dealDouble(ArrayList model, HashMap<String, IntegerWrapper> map) {
        // Keeps model when its size already equals the number of distinct keys. Otherwise model is
        // replaced by the map keys in HashMap iteration order, so duplicates collapse: A, A, B
        // becomes two keys.
        if (model.size() == map.size()) {
            return;
        }

        model.clear();
        for (Object key : map.keySet()) {
            model.add(key);
        }
    }

    @Override
    public boolean isSupportAutoRefresh() {
        return false;
    }


    /**
     * 处理地理坐标定义，单图和多图都要解析的是地图坐标系的
     *
     * @param mapSr     地图坐标系
     * @param mapData   mapData
     * @param executor  计算函数
     */
    protected void dealDefinition4Map(MapSingleLayerReportDefinition mapSr, MapData mapData,
                                      Calculator executor) {
        // Area names come from the layer's category expression. Each title series is evaluated
        // into its own list, matched by index to those names.
        ArrayList category = getAreaNameWithDefinition(mapSr, executor);
        int titleNum = mapSr.getTitleValueSize();
        ArrayList titles = new ArrayList();
        ArrayList values = new ArrayList();
        for (int j = 0; j < titleNum; j++) {
            BaseSeriesDefinition bt = mapSr.getTitleValueWithIndex(j);
            titles.add(bt.getSeriesName()); //系列名
            //计算每个系列的值
            ArrayList value = new ArrayList();
            dealFArrayInList(value, calculateChartDataDefinition(bt.getValue(), executor), executor);
            values.add(value);
        }
        int num = category.size();
        for (int i = 0; i < num; i++) {
            Object dimensionName = category.get(i);
            // An area with a null or empty name is skipped, together with its position in every
            // series.
            if (dimensionName == null || StringUtils.isEmpty(dimensionName.toString())) {
                continue;
            }
            // The area is registered even when no series supplies a value for it.
            BaseMapAreaValue mapArea = StableFactory.getMarkedInstanceObjectFromClass("BaseMapAreaValue", BaseMapAreaValue.class);
            mapData.addMapData(dimensionName, mapArea);
            // Only as many series are read as both the titles and values lists hold.
            int l = titles.size() > values.size() ? values.size() : titles.size();
            for (int k = 0; k < l; k++) {
                Object seriesName = titles.get(k);
                ArrayList value = (ArrayList) values.get(k);
                // A series shorter than the area list leaves the later areas without that title.
                if (i >= value.size()) {
                    continue;
                }
                Object v = value.get(i);
                if (seriesName == null || StringUtils.isEmpty(seriesName.toString())) {
                    continue;
                }

                // Values are converted with objectToNumber(v, false) and stored as doubles.
                Number number = Utils.objectToNumber(v, false);
                BaseMapTitleValue mapTitle = StableFactory.getMarkedInstanceObjectFromClass("BaseMapTitleValue", BaseMapTitleValue.class);
                mapTitle.setTitle(seriesName.toString());
                mapTitle.setValue(number.doubleValue());
                mapArea.addTitleValue(mapTitle);
            }
        }
    }


    /**
     * A null layer yields an empty list, so no areas are added.
     */
    private ArrayList getAreaNameWithDefinition(MapSingleLayerReportDefinition mapSr, Calculator executor) {
        ArrayList category = new ArrayList();
        if (mapSr != null) {
            dealFArrayInList(category, calculateChartDataDefinition(mapSr.getCategoryName(), executor), executor);
        }
        return category;
    }
}
