/*
 * Holds one named condition together with the list of chart attribute changes (DataSeriesCondition
 * entries) that apply when that condition holds. The list is built through add/remove calls or by
 * readXML, which passes every read attribute through checkCondition so older attribute kinds are
 * merged into or replaced by their current forms. The condition is evaluated through eval, or in
 * toJSONObject against each series and data point, whose matches are exported as index lists.
 * writeXML and readXML use the same tag layout, and clone deep-copies both the attribute list and
 * the condition.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLine;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrPosition;
import com.fr.chart.base.AttrStyle;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.data.condition.AbstractCondition;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.JoinCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.Result;
import com.fr.data.core.Compare;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 图形属性改变
 */
public class ConditionAttr implements XMLable {

    private static final long serialVersionUID = -3118030222189423100L;
    /**
     * Also used as the value of "conditionAttrType" in every JSON export, through
     * getConditionAttrType.
     */
    public static final String XML_TAG = "ConditionAttr";

    //条件包含的需要改变的图形属性
    private List attributeList2Change = new ArrayList(); //DataSeriesCondition
    //条件
    private AbstractCondition condition = null;
    //名称
    private String name = "";

    /**
     * 返回指定索引的属性信息
     * @param i 索引
     * @return 属性信息
     */
    public DataSeriesCondition getDataSeriesCondition(int i) {
        // Throws IndexOutOfBoundsException for an index outside 0..count-1, and ClassCastException
        // if a non-DataSeriesCondition object was put into the raw list.
        return (DataSeriesCondition)this.attributeList2Change.get(i);
    }

    /**
     * 增加DataSeriesCondition
     */
    public void addDataSeriesCondition(DataSeriesCondition dc) {
        // No duplicate check is made, so the same attribute can appear more than once.
        this.attributeList2Change.add(dc);
    }

    /**
     * 长度
     * @return 长度
     */
    public int getDataSeriesConditionCount() {
        return this.attributeList2Change == null ? 0 : this.attributeList2Change.size();
    }

    /**
     * 移除所有的属性信息
     */
    public void removeAll(){
        attributeList2Change.clear();
    }

    /**
     remove DataSeriesCondition from attr list 2 change
    */
    public void remove(DataSeriesCondition dc) {
        // Removes only the first entry equal to dc; later duplicates stay.
        attributeList2Change.remove(dc);
    }

    /**
     remove DataSeriesCondition of the given class from attr list 2 change
    */
    public void remove(Class cls) {
        // Iterator.remove is used so entries can be dropped while iterating without a
        // ConcurrentModificationException.
        Iterator it = attributeList2Change.iterator();
        while( it.hasNext() ) {
            Object o = it.next();
            // Compares exact runtime class names, so an instance of a subclass of cls is not
            // removed.
            if ( ComparatorUtils.equals( o.getClass().getName(), cls.getName()) ) {
                it.remove();
            }
        }
    }

    /**
      get exist condition
    */
    public DataSeriesCondition getExisted( Class cls ) {
        // Returns the first entry whose exact class matches cls; null entries are skipped, and
        // null is returned when nothing matches.
        for( int i=0,size=attributeList2Change.size();i<size;i++ ) {
            DataSeriesCondition dc = (DataSeriesCondition)attributeList2Change.get(i);
            if (dc != null && ComparatorUtils.equals( dc.getClass().getName(), cls.getName() )) {
                return dc;
            }
        }
        return null;
    }

    /**
     * 处理条件中的公式
     */
    public void dealFormula(Calculator calculator){
        // Does nothing when no condition is set.
        if(condition != null){
            condition.formula2Value(calculator);
        }
    }

    /**
      判断条件是否相同
    */
    public boolean conditionEqualsTo( ConditionAttr ca ) {
        // Returns false when either side has no condition, so two attributes that both lack a
        // condition never count as equal here.
        if (ca == null || ca.getCondition() == null || condition == null) {
            return false;
        }
        return ComparatorUtils.equals(getPureConditionString(ca.getCondition()),getPureConditionString(condition)) ;
    }

    private String getPureConditionString(AbstractCondition conditionArg) {
        if (conditionArg == null) {
            return "";
        }
        String s = conditionArg.toString();
        // Strips *, /, ^, parentheses, single and double quotes and all whitespace before
        // comparing, so "(a = 'x')" and "a='x'" both become "a=x" and compare equal.
        s = s.replaceAll("([*/^()'\"\\s])","");
        return s;
    }
    /**
     * combine conditionAttr
     */
    public void combineConditionAttrs(ConditionAttr ca) {
        if (ca == null) {
            return;
        }
        // Adds the same entry objects, not copies, so both ConditionAttr objects then share them;
        // entries already present are not merged.
        int count = ca.getDataSeriesConditionCount();
        for (int i = 0; i < count; i++) {
            this.addDataSeriesCondition((DataSeriesCondition)ca.getDataSeriesCondition(i));
        }
    }

    /**
     * 添加执行顺序
     * @param list
     */
    public void buidExecuteSequenceList(List list, Calculator calculator) {
        // Nothing is added to the list when no condition is set.
        if (condition != null) {
            condition.buildExecuteSequenceList(list, calculator);
        }
    }
    /**
     * 处理行列变动
     * @param rowcolumn
     */
    public void modFormulaString(MOD_COLUMN_ROW rowcolumn) {
        if (condition != null) {
            condition.modColumnRow(rowcolumn);
        }
    }

    public String getConditionAttrType() {
        return XML_TAG;
    }

    /**
     *设置条件
     * @param condition 设置条件
     */
    public void setCondition(AbstractCondition condition) {
        this.condition = condition;
    }

    /**
     * 获取属性迭代器
     * @return 属性迭代器
     */
    public Iterator getConditionIterator(){
        // Iterates the live list, so removing through this iterator changes this object.
        return attributeList2Change.iterator();
    }

    public List getAttributeList2Change() {
        // Returns the live list, not a copy; changes made through it affect this object.
        return attributeList2Change;
    }

    /**
     * 条件
     * @return 条件
     */
    public AbstractCondition getCondition() {
        return this.condition;
    }

    /**
     * 条件名称
     * @param name 名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取条件名称
     * @return 获取条件名称
     */
    public String getName() {
        return this.name;
    }
    /**
     * 满足条件
     * @param result
     * @return boolean
     */
    public boolean eval(Result result, Calculator calculator) {
        // The current condition is passed even when it is null; what that yields depends on the
        // Result implementation.
        return result.evalWithCondition(condition, calculator);
    }

    /**
     * 写出为xml
     * @param writer
     */
    public void writeXML(XMLPrintWriter writer) {
        // Written layout: a ConditionAttr tag with a name attribute, an optional AttrList of Attr
        // children, then an optional Condition child; readXML expects this same nesting.
        writer.startTAG(XML_TAG).attr("name", this.name);

        // AttrList is left out entirely when there are no attributes.
        if(this.attributeList2Change != null && this.getDataSeriesConditionCount() > 0) {
            writer.startTAG("AttrList");
            for(int i = 0; i < this.getDataSeriesConditionCount(); i++) {
                GeneralXMLTools.writeXMLable(writer, this.getDataSeriesCondition(i), "Attr");
            }
            writer.end();
        }
        if(this.condition != null) {
            GeneralXMLTools.writeXMLable(writer, this.condition, "Condition");
        }

        writer.end();
    }

    /**
     * 读取xml
     * @param reader
     */
    public void readXML(XMLableReader reader) {
        // Reads the ConditionAttr element; the name, the attributes and the condition all come
        // from its children.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("ConditionList")) {
                reader.readXMLObject(new XMLReadable() {

                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            if (tagName.equals("Condition")) {
                            }
                        }
                    }
                });
            }
            if (tagName.equals(XML_TAG)) {
                String nm = null;
                // The name is replaced only when the attribute is present, so a missing attribute
                // keeps the current name.
                if ((nm = reader.getAttrAsString("name", null)) != null) {
                    ConditionAttr.this.name = nm;
                }
                reader.readXMLObject(new XMLReadable() {

                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            if (tagName.equals("AttrList")) {
                                reader.readXMLObject(new XMLReadable() {
                                    public void readXML(XMLableReader reader) {
                                        if (reader.isChildNode()) {
                                            String tagName = reader.getTagName();
                                            if (tagName.equals("Attr")) {
                                                // Each read attribute goes through checkCondition
                                                // before being appended, so it may merge into or
                                                // replace an entry read earlier from the same list.
                                                DataSeriesCondition dc = (DataSeriesCondition)GeneralXMLTools.readXMLable(reader);
                                                ConditionAttr.this.addDataSeriesCondition(checkCondition(dc));
                                            }
                                        }
                                    }
                                });
                            }
                            if (tagName.equals("Condition")) {
                                // A class value ending in "ChartCondition" is read into a new
                                // ListCondition; any other class is built through
                                // GeneralXMLTools.readXMLable.
                                String cls = reader.getAttrAsString("class", null);
                                if (cls.endsWith("ChartCondition")) {
                                    condition = (AbstractCondition)reader.readXMLObject(new ListCondition());
                                } else {
                                    condition = (AbstractCondition)GeneralXMLTools.readXMLable(reader);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     把读到的属性转换为现在使用的属性, 已有的同类属性会被移除, 一律以新的为准
    */
    private DataSeriesCondition checkCondition( DataSeriesCondition dc ) {
        //位置
        if (dc instanceof AttrPosition) {
            // An AttrPosition becomes an AttrContents: an existing one is taken out and reused,
            // otherwise a new one with the "${VALUE}" pattern is made. For example, with
            // [AttrColor, AttrContents] in the list, reading an AttrPosition removes the
            // AttrContents, sets its position, and the caller appends it, giving [AttrColor,
            // AttrContents].
            DataSeriesCondition da = getConditionInType("AttrContents");
            if (da == null) {
                da = new AttrContents("${VALUE}");
            } else {
                remove(da);
            }
            ((AttrContents)da).setPosition(((AttrPosition)dc).getPosition());
            return da;
        }
        //样式
        else if (dc instanceof AttrStyle) {
            // Same merge as for position, but copies the text attribute, format and percent format
            // from the AttrStyle into the single AttrContents.
            DataSeriesCondition da = getConditionInType("AttrContents");
            if (da == null) {
                da = new AttrContents("${VALUE}");
            } else {
                remove(da);
            }
            AttrStyle style = (AttrStyle)dc;
            ((AttrContents)da).setTextAttr(style.getTextAttr());
            ((AttrContents)da).setFormat(style.getFormat());
            ((AttrContents)da).setPercentFormat(style.getPercentFormat());
            return da;
        }
        //标签内容
        else if (dc instanceof AttrContents) {
            // When an AttrContents is already listed, the new one's label, formats, position,
            // guide-line flag and text attribute are copied onto the existing object, which is
            // removed and returned so the caller appends it again; any other fields of the
            // existing object are kept.
            DataSeriesCondition da = getConditionInType("AttrContents");
            if (da != null) {
                AttrContents ac = (AttrContents)dc;
                this.remove(da);
                ((AttrContents)da).setSeriesLabel(ac.getSeriesLabel());
                ((AttrContents)da).setFormat(ac.getFormat());
                ((AttrContents)da).setPercentFormat(ac.getPercentFormat());
                ((AttrContents)da).setPosition(ac.getPosition());
                ((AttrContents)da).setShowGuidLine(ac.isShowGuidLine());
                ((AttrContents)da).setTextAttr(ac.getTextAttr());
                dc = da;
            }
            return dc;
        }
        //图线 需要变成新的颜色
        else if (dc instanceof AttrLine) {
            // A line attribute is split into a line style and a color; see comAttrLineToColor.
            return comAttrLineToColor((AttrLine)dc);
        }
        // Attributes of any other kind are kept unchanged.
        return dc;
    }

    /**
     * One AttrLine becomes two entries. The AttrLineStyle is added here directly, and the returned
     * AttrColor is appended by the caller in readXML, so the line style ends up before the color.
     */
    private AttrColor comAttrLineToColor(AttrLine dc) {
        // Drops an entry equal to the AttrLine itself if one is already listed, so it is not kept
        // next to its replacement.
        this.remove(dc);
        this.addDataSeriesCondition(new AttrLineStyle(dc.getSeriesLineStyle()));

        AttrColor da = new AttrColor();
        da.setSeriesColor(dc.getSeriesLineColor());
        // Removes every entry whose class is exactly AttrColor, so the color returned here is the
        // only one once the caller appends it.
        this.remove(AttrColor.class);

        return da;
    }

    /**
      get condition with the given type
    */
    public DataSeriesCondition getConditionInType(String type) {
        // Matches by getConditionType string, not by class, and returns the first match or null.
        if(this.attributeList2Change != null && this.getDataSeriesConditionCount() > 0) {
            for(int i = 0; i < this.getDataSeriesConditionCount(); i++) {
                DataSeriesCondition dc = this.getDataSeriesCondition(i);
                if ( ComparatorUtils.equals( dc.getConditionType(), type )  ) {
                    return dc;
                }
            }
        }
        return null;
    }

    /**
     * 克隆
     * @return 克隆对象
     * @exception CloneNotSupportedException 可能在克隆过程中发生不支持异常
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the list and condition are replaced below to
        // avoid sharing them with the original; the name string is shared.
        ConditionAttr ca = (ConditionAttr)super.clone();
        if(this.attributeList2Change != null) {
            ca.attributeList2Change = new ArrayList();
            for(int i = 0; i < this.getDataSeriesConditionCount(); i++) {
                // Null entries are dropped, so the clone's count can be smaller than the
                // original's.
                if (this.getDataSeriesCondition(i) != null) {
                    ca.addDataSeriesCondition((DataSeriesCondition)this.getDataSeriesCondition(i).clone());
                }
            }
        }
        if (this.condition != null) {
            ca.condition = ((AbstractCondition)this.condition.clone());
        }
        return ca;
    }

    /**
     * 判断相等
     * @param obj   比较对象
     * @return 是否相等
     */
    public boolean equals(Object obj){
        if (obj instanceof ConditionAttr) {
            // Compares the attribute list, the condition and the name together; all three must
            // match.
            return (ComparatorUtils.equals(((ConditionAttr)obj).attributeList2Change,this.attributeList2Change) &&
                    ComparatorUtils.equals(((ConditionAttr)obj).condition,this.condition) &&
                    ComparatorUtils.equals(((ConditionAttr)obj).name,this.name));
        }
        return false;
    }

    /**
     * 转为JSON, 包含属性类型、属性列表和名称
     * @param repository
     * @return JSONObject
     * @throws JSONException
     */
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();

        jo.put("conditionAttrType", getConditionAttrType());
        // "attrList" is written only when there are attributes, and "name" only when it is
        // non-empty.
        if (getDataSeriesConditionCount() > 0) {
            jo.put("attrList", attrs2JSON(repository));
        }
        if (StringUtils.isNotEmpty(this.name)) {
            jo.put("name", name);
        }
        return jo;
    }

    /**
     * 并把此属性在Series和DataPoint上是否满足条件
     * @param repository
     * @param dataSets
     * @return
     * @throws JSONException
     */
    public JSONObject toJSONObject(Repository repository, DataSeries[] dataSets) throws JSONException {
        // Extends the base JSON with the indexes of matching series and the series/category pairs
        // of matching points. For example, if series 0 matches and only its point with category
        // index 2 matches, ConditionDataSeries is [0] and ConditionDataPoint is
        // [{"series":0,"category":2}].
        JSONObject jo = toJSONObject(repository);
        //计算条件
        if (condition != null && !ArrayUtils.isEmpty(dataSets)) {
            JSONArray ja = new JSONArray();
            JSONArray dps = new JSONArray();
            JSONObject o;
            DataSeries ds;
            int i, len;
            int j, jlen;

            // One new Calculator is shared by every series and point evaluation below.
            Calculator c = Calculator.createCalculator();
            for (i = 0, len = dataSets.length; i < len; i++) {
                ds = dataSets[i];
                //如果满足条件 把其index放入数列
                if (ds.evalWithCondition(condition, c)) {
                    ja.put(ds.getSeriesIndex());
                }
                int count = ds.getDataPointCount();
                for (j = 0; j < count; j++) {
                    // Each data point is tested on its own, whether or not its series matched.
                    if (ds.getDataPoint(j).evalWithCondition(condition, c)) {
                        o = new JSONObject();
                        o.put("series", ds.getSeriesIndex());
                        o.put("category", ds.getDataPoint(j).getCategoryIndex());
                        dps.put(o);
                    }
                }
            }
            // Both arrays are written, possibly empty, whenever a condition and at least one
            // series exist; otherwise neither key appears.
            jo.put("ConditionDataSeries", ja);
            jo.put("ConditionDataPoint", dps);
        }
        return jo;
    }

    /**
     * 导出条件配置信息，包含属性和条件
     * @return JSONObject
     * @throws JSONException
     */
    public JSONObject exportConditionConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("conditionAttrType", getConditionAttrType());
        if (getDataSeriesConditionCount() > 0) {
            // A null repository is passed on to each attribute's toJSONObject.
            jo.put("attrList", attrs2JSON(null));
        }

        if (condition != null) {
            jo.put("attrConditions", exportConditions());
        }
        return jo;
    }

    /**
     * 导出条件信息
     * @return JSONObject
     * @throws JSONException
     */
    private JSONObject exportConditions() throws JSONException {
        JSONObject jo = new JSONObject();
        JSONArray conditions = new JSONArray();
        // Each joined condition is cast to CommonCondition, so a ListCondition whose joins hold
        // other condition types fails here with ClassCastException.
        if (condition instanceof ListCondition) {
            JSONArray joins = new JSONArray();
            ListCondition lc = (ListCondition)condition;
            for (int i = 0; i < lc.getJoinConditionCount(); i++) {
                JoinCondition joinCondition = lc.getJoinCondition(i);
                conditions.put(exportCommonCondition((CommonCondition)joinCondition.getCondition()));
                joins.put(joinCondition.getJoin());
            }
            // Joins are written only for two or more conditions; with three joined conditions,
            // both arrays have three elements, while a single condition writes "conditions" alone.
            if (lc.getJoinConditionCount() > 1) {
                jo.put("joins", joins);
            }
        } else if (condition instanceof CommonCondition) {
            CommonCondition cc = (CommonCondition)condition;
            conditions.put(exportCommonCondition(cc));
        }

        jo.put("conditions", conditions);
        return jo;
    }

    private JSONObject exportCommonCondition(CommonCondition condition) throws JSONException {
        JSONObject jo = new JSONObject();
        String leftValue = condition.getColumnName();
        Compare compare = condition.getCompare();
        // When the column name or comparison is missing, an empty object is returned, keeping
        // positions in the array aligned with the joins.
        if (leftValue != null && compare != null) {
            // The column name is passed through ChartUtils.getConditionName before export rather
            // than written as stored.
            jo.put("leftValue", ChartUtils.getConditionName(leftValue));
            jo.put("compare", compare.getOp());
            jo.put("rightValue", compare.getValue());
        }
        return jo;
    }

    private JSONArray attrs2JSON(Repository repository) throws JSONException{
        // The list is copied into an array, so the loop reads a fixed snapshot of the entries.
        DataSeriesCondition[] dca = (DataSeriesCondition[])attributeList2Change.toArray(new DataSeriesCondition[attributeList2Change.size()]);
        JSONArray attXml = new JSONArray();
        JSONObject jo;
        for (int i = 0; i < dca.length; i++) {
            jo = new JSONObject();

            DataSeriesCondition e = dca[i];
            // Each entry becomes an object pairing its type string with its own JSON form.
            jo.put("attrType", e.getConditionType());
            jo.put("attr", e.toJSONObject(repository));
            attXml.put(jo);
        }
        return attXml;
    }
}
