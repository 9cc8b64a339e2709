/*
 * Holds seven Gantt chart definitions, each a formula or a plain value: step, item, planned start
 * and end, real start and end, and progress. Chart building evaluates each one through
 * calculateChartDataDefinition and keeps step and item as one value per data row. It reduces both
 * to their distinct values and lays every measure into a step-by-item grid before handing the five
 * grids to GanttData. createChartData and executeData run the same steps. In XML each definition
 * sits in its own named tag around an "O" element, clone copies the FCloneable definitions, and
 * equals compares all seven plus the base state.
 */
package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.ListSet;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GanttReportDefinition extends ReportDataDefinition {
    private static final long serialVersionUID = 9023821727217536534L;
    /**
     * Each of these seven fields holds a definition, not data. It is evaluated by
     * calculateChartDataDefinition on every chart build, and XML, clone and equals all read it.
     */
    private Object step;
    private Object planStart;
    private Object planEnd;
    private Object realStart;
    private Object realEnd;
    private Object progress;
    private Object item;
    /**
     * The outer tag name that writeXML wraps the whole definition in.
     */
    public static final String XML_TAG = "GanttReportDefinition";

    /**
     * 构造函数
     */
    public GanttReportDefinition() {
    }

    public void setRealStart(Object real_start) {
        realStart = real_start;
    }

    public Object getRealStart() {
        return realStart;
    }

    public void setRealEnd(Object realEnd) {
        this.realEnd = realEnd;
    }

    public Object getRealEnd() {
        return realEnd;
    }

    public void setPlanStart(Object planStart) {
        this.planStart = planStart;
    }

    public Object getPlanStart() {
        return planStart;
    }

    public void setPlanEnd(Object planEnd) {
        this.planEnd = planEnd;
    }

    public Object getPlanEnd() {
        return planEnd;
    }

    public void setStep(Object step) {
        this.step = step;
    }

    public Object getStep() {
        return step;
    }

    public void setItem(Object item) {
        this.item = item;
    }

    public Object getItem() {
        return item;
    }

    public void setProgress(Object progressDefinition) {
        this.progress = progressDefinition;
    }

    public Object getProgress() {
        return progress;
    }

    public ChartData createChartData(Calculator calculator) {

        // List_step holds the distinct steps that become the grid rows. The step list below keeps
        // one step per data row, so grid can find each row's step.
        ListSet List_step = new ListSet();
        ArrayList List_planStart = new ArrayList();
        ArrayList List_planEnd = new ArrayList();
        ArrayList List_realStart = new ArrayList();
        ArrayList List_realEnd = new ArrayList();
        ArrayList List_progress = new ArrayList();
        ArrayList List_item = new ArrayList();
        // 处理Step，用listSet处理
        ArrayList step = new ArrayList();
        // Step values are flattened once into the per-row list and then copied into the ListSet.
        // Both views come from the same evaluation, so every row's step is found in List_step.
        dealFArrayInList(step, calculateChartDataDefinition(this.getStep(), calculator), calculator);
        for (int i = 0; i < step.size(); i++) {
            List_step.add(step.get(i));
        }

        // 处理理论开始时间
        dealValue2DList(calculateChartDataDefinition(this.getPlanStart(), calculator), List_planStart, calculator);
        // 处理理论结束时间
        dealValue2DList(calculateChartDataDefinition(this.getPlanEnd(), calculator), List_planEnd, calculator);
        // 处理实际开始时间
        dealValue2DList(calculateChartDataDefinition(this.getRealStart(), calculator), List_realStart, calculator);
        // 处理实际结束时间
        dealValue2DList(calculateChartDataDefinition(this.getRealEnd(), calculator), List_realEnd, calculator);
        // 处理进展
        dealValue2DList(calculateChartDataDefinition(this.getProgress(), calculator), List_progress, calculator);
        // 处理项目
        dealFArrayInList(List_item, calculateChartDataDefinition(this.getItem(), calculator), calculator);

        // GanttData is looked up from StableFactory under the mark "GanttData" rather than
        // constructed here.
        GanttData gd = (GanttData) StableFactory.getMarkedInstanceObjectFromClass("GanttData", GanttData.class);

        // Items get the same treatment as steps: List_item stays per row, and items holds its
        // distinct values, which form the grid columns.
        ListSet items = new ListSet(List_item);
        // Worked example: steps [S1, S1, S2], items [A, B, A] and plan starts [d1, d2, d3] give
        // steps [S1, S2] and items [A, B]. In the plan-start grid, row S1 holds d1 and d2 and row
        // S2 holds d3 under A; the S2, B cell stays null.
        gd.initsData(List_step.toArray(), grid(List_planStart, step, List_step, List_item, items),
                grid(List_planEnd, step, List_step, List_item, items),
                grid(List_realStart, step, List_step, List_item, items), grid(List_realEnd, step, List_step, List_item, items),
                grid(List_progress, step, List_step, List_item, items), items.toArray());

        return gd;
    }

    /**
     * A date stays a date, so that the bars take their lengths from it; anything else is text.
     */
    protected Object chartValue(Object value) {
        return value instanceof Date ? value : super.chartValue(value);
    }

    /**
     * Places the value of each row in the step x item grid: the row's step and item give its
     * place among the distinct steps and items.
     *
     * @param values    the values of the rows (one list, as dealValue2DList makes it)
     * @param stepOfRow the step of each row
     * @param steps     the distinct steps
     * @param itemOfRow the item of each row
     * @param items     the distinct items
     * @return the values by step and item
     */
    private static Object[][] grid(ArrayList values, List stepOfRow, ListSet steps, List itemOfRow, ListSet items) {
        // One row per distinct step and one column per distinct item; any cell that no data row
        // reaches stays null.
        Object[][] grid = new Object[steps.size()][items.size()];
        // Only the first list in values is read, so values must hold at least one list.
        List row = (List) values.get(0);
        // The loop stops at the shortest of the three per-row lists, so extra values, steps or
        // items are dropped. If two rows share a step and an item, the later value is left in the
        // cell.
        for (int i = 0; i < row.size() && i < stepOfRow.size() && i < itemOfRow.size(); i++) {
            // indexOf always finds a match here, because steps and items are built from the same
            // lists as stepOfRow and itemOfRow.
            grid[steps.indexOf(stepOfRow.get(i))][items.indexOf(itemOfRow.get(i))] = row.get(i);
        }
        return grid;
    }

    public void readXML(XMLableReader reader) {
        // super.readXML sees every child node; tags other than the seven below are not read here.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tmpstr = reader.getTagName();
            if (ComparatorUtils.equals("realStartDefinition", tmpstr)) {
                readRealStar(reader);
            } else if (ComparatorUtils.equals("realEndDefinition", tmpstr)) {
                readRealEnd(reader);
            } else if (ComparatorUtils.equals("planStartDefinition", tmpstr)) {
                readPlanStar(reader);
            } else if (ComparatorUtils.equals("planEndDefinition", tmpstr)) {
                readPlanEnd(reader);
            } else if (ComparatorUtils.equals("itemDefinition", tmpstr)) {
                readItem(reader);
            } else if (ComparatorUtils.equals("progressDefinition", tmpstr)) {
                readProgress(reader);
            } else if (ComparatorUtils.equals("stepDefinition", tmpstr)) {
                readStep(reader);
            }
        }
    }

    /**
     * Each read helper has the same shape: it reads into the nested element, takes only an "O"
     * child through GeneralXMLTools.readObject, and passes it to one setter. A definition tag
     * without an "O" child therefore leaves that field unchanged.
     */
    private void readRealStar(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tmpstr = reader.getTagName();
                    if ("O".equals(tmpstr)) {
                        setRealStart(GeneralXMLTools.readObject(reader));
                    }
                }
            }
        });
    }

    private void readRealEnd(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tmpstr = reader.getTagName();
                    if ("O".equals(tmpstr)) {
                        setRealEnd(GeneralXMLTools.readObject(reader));
                    }
                }
            }
        });
    }

    private void readPlanStar(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tmpstr = reader.getTagName();
                    if ("O".equals(tmpstr)) {
                        setPlanStart(GeneralXMLTools.readObject(reader));
                    }
                }
            }
        });
    }

    private void readPlanEnd(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tmpstr = reader.getTagName();
                    if ("O".equals(tmpstr)) {
                        setPlanEnd(GeneralXMLTools.readObject(reader));
                    }
                }
            }
        });
    }

    private void readItem(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tmpstr = reader.getTagName();
                    if ("O".equals(tmpstr)) {
                        setItem(GeneralXMLTools.readObject(reader));
                    }
                }
            }
        });
    }

    private void readProgress(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tmpstr = reader.getTagName();
                    if ("O".equals(tmpstr)) {
                        setProgress(GeneralXMLTools.readObject(reader));
                    }
                }
            }
        });
    }

    private void readStep(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tmpstr = reader.getTagName();
                    if ("O".equals(tmpstr)) {
                        setStep(GeneralXMLTools.readObject(reader));
                    }
                }
            }
        });
    }

    public void writeXML(XMLPrintWriter writer) {
        // The outer tag opens before super.writeXML so the base state sits inside it; the last
        // end() in this method closes this tag.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // All seven definition tags are written every time, whether or not the value is null.
        // readXML matches them by name, so the order here does not have to follow its branch
        // order.
        writer.startTAG("realStartDefinition");
        GeneralXMLTools.writeObject(writer, getRealStart());
        writer.end();
        writer.startTAG("realEndDefinition");
        GeneralXMLTools.writeObject(writer, getRealEnd());
        writer.end();
        writer.startTAG("planStartDefinition");
        GeneralXMLTools.writeObject(writer, getPlanStart());
        writer.end();
        writer.startTAG("planEndDefinition");
        GeneralXMLTools.writeObject(writer, getPlanEnd());
        writer.end();
        writer.startTAG("stepDefinition");
        GeneralXMLTools.writeObject(writer, getStep());
        writer.end();
        writer.startTAG("itemDefinition");
        GeneralXMLTools.writeObject(writer, getItem());
        writer.end();
        writer.startTAG("progressDefinition");
        GeneralXMLTools.writeObject(writer, getProgress());
        writer.end();
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone shares every definition. Those that are FCloneable are then replaced by
        // copies, and any other value stays shared.
        GanttReportDefinition gd = (GanttReportDefinition) super.clone();

        if (this.getRealStart() instanceof FCloneable) {
            gd.setRealStart(((FCloneable) this.getRealStart()).clone());
        }

        if (this.getRealEnd() instanceof FCloneable) {
            gd.setRealEnd(((FCloneable) this.getRealEnd()).clone());
        }

        if (this.getPlanStart() instanceof FCloneable) {
            gd.setPlanStart(((FCloneable) this.getPlanStart()).clone());
        }

        if (this.getPlanEnd() instanceof FCloneable) {
            gd.setPlanEnd(((FCloneable) this.getPlanEnd()).clone());
        }

        if (this.getStep() instanceof FCloneable) {
            gd.setStep(((FCloneable) this.getStep()).clone());
        }

        if (this.getProgress() instanceof FCloneable) {
            gd.setProgress(((FCloneable) this.getProgress()).clone());
        }

        if (this.getItem() instanceof FCloneable) {
            gd.setItem(((FCloneable) this.getItem()).clone());
        }

        return gd;
    }

    /**
     * Equal when the seven Gantt definitions and the base state are equal.
     */
    public boolean equals(Object obj) {
        // The type and the base state are checked first; the seven definitions are compared only
        // when both pass.
        if (!(obj instanceof GanttReportDefinition) || !super.equals(obj)) {
            return false;
        }
        GanttReportDefinition o = (GanttReportDefinition) obj;
        return ComparatorUtils.equals(o.getRealStart(), getRealStart()) && ComparatorUtils.equals(o.getRealEnd(), getRealEnd())
                && ComparatorUtils.equals(o.getPlanStart(), getPlanStart()) && ComparatorUtils.equals(o.getPlanEnd(), getPlanEnd())
                && ComparatorUtils.equals(o.getStep(), getStep()) && ComparatorUtils.equals(o.getProgress(), getProgress())
                && ComparatorUtils.equals(o.getItem(), getItem());
    }
    
    /**
     * 透视数据分析入口
     */
    public ChartData executeData(SuperExecutor executor, BoxCEProvider boxProvider, Calculator calculator, Object notifier) {
    	// Same steps as createChartData: per-row step and item lists, distinct values for the grid
    	// axes, and one grid per measure.
    	ListSet List_step = new ListSet();
        ArrayList List_planStart = new ArrayList();
        ArrayList List_planEnd = new ArrayList();
        ArrayList List_realStart = new ArrayList();
        ArrayList List_realEnd = new ArrayList();
        ArrayList List_progress = new ArrayList();
        ArrayList List_item = new ArrayList();
        // 处理Step，用listSet处理
        ArrayList step = new ArrayList();
        // This per-row step list must stay aligned with the measure lists built below, because
        // grid pairs them by index.
        dealFArrayInList(step, calculateChartDataDefinition(this.getStep(), calculator), calculator);

        
        for (int i = 0; i < step.size(); i++) {
            List_step.add(step.get(i));
        }

        // 处理理论开始时间
        dealValue2DList(calculateChartDataDefinition(this.getPlanStart(), calculator), List_planStart, calculator);

        // 处理理论结束时间
        dealValue2DList(calculateChartDataDefinition(this.getPlanEnd(), calculator), List_planEnd, calculator);

        // 处理实际开始时间
        dealValue2DList(calculateChartDataDefinition(this.getRealStart(), calculator), List_realStart, calculator);

        // 处理实际结束时间
        dealValue2DList(calculateChartDataDefinition(this.getRealEnd(), calculator), List_realEnd, calculator);

        // 处理进展
        dealValue2DList(calculateChartDataDefinition(this.getProgress(), calculator), List_progress, calculator);

        // 处理项目
        dealFArrayInList(List_item, calculateChartDataDefinition(this.getItem(), calculator), calculator);
        
        
        GanttData gd = (GanttData) StableFactory.getMarkedInstanceObjectFromClass("GanttData", GanttData.class);
        
        // items is built from the filled List_item and supplies both the grid columns and the item
        // labels passed last to initsData.
        ListSet items = new ListSet(List_item);
        // Progress goes through the same grid as the dates, so its cells line up with the same
        // step and item positions.
        gd.initsData(List_step.toArray(), grid(List_planStart, step, List_step, List_item, items),
                grid(List_planEnd, step, List_step, List_item, items),
                grid(List_realStart, step, List_step, List_item, items), grid(List_realEnd, step, List_step, List_item, items),
                grid(List_progress, step, List_step, List_item, items), items.toArray());


        return gd;
    }
}
