/*
 * Executes one chart block of a multi-object sheet in two phases on a private calculator. The
 * constructor finds a name for the report and builds a calculator whose table data source is the
 * book and whose outermost name space holds the parameter map. execute4Expand must run first: it
 * builds the chart's execute sequence, lets the block sequence executor check it, registers the
 * report and pushes an LNS over a new SE, then returns the start time. execute4Poly paints the
 * chart, asks the actor for a result block, copies the template block into it without its chart
 * collection, and releases the executor's state, so each instance serves one execution.
 */
package com.fr.report.core.block;

import com.fr.base.FRContext;
import com.fr.base.chart.BaseChartPainter;
import com.fr.data.TableDataSource;
import com.fr.general.Inter;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.cal.LNS;
import com.fr.report.core.cal.SE;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.script.Calculator;

import java.util.List;
import java.util.Map;

public class ChartBlockExecutor extends SheetExecutor {
    protected PolyChartBlock tplBlock; // 模板图表 block
    protected BlockSequenceExecutor bsExecuter;
    protected String reportName;
    private TemplateReport report;

    public ChartBlockExecutor(TemplateReport report, PolyChartBlock eb,
                              Map parameterMap, BlockSequenceExecutor bsExecuter) {

        super(parameterMap);

        // The report is looked up by identity among the book's reports to get its sheet name; if
        // it is not found, its hash code as text is used, so reportName is never null after
        // construction.
        int size = report.getBook().getReportCount();
        for (int i = 0; i < size; i++) {
            if (report.getBook().getReport(i) == report) {
                reportName = report.getBook().getReportName(i);
                break;
            }
        }
        if (reportName == null) {
            reportName = report.hashCode() + "";
        }

        this.report = report;
        this.tplBlock = eb;
        this.bsExecuter = bsExecuter;

        // Each executor gets its own calculator: the book serves as the table data source and the
        // parameters are the first name space pushed.
        calculator = Calculator.createCalculator();
        calculator.setAttribute(TableDataSource.class, report.getBook());
        calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));
    }


    @Override
    public long execute4Expand(Actor actor) {
        long startTime = System.currentTimeMillis();
        List list = tplBlock.getChartCollection().buidExecuteSequenceList(calculator);
        // A null sequence or a missing sequence executor skips the dependency check.
        if (list != null && bsExecuter != null) {
            bsExecuter.checkTargetExecuteSequence(list, this);
        }

        // The report attribute and the LNS name space are added only in this phase, so
        // execute4Poly relies on execute4Expand having run on the same instance.
        calculator.setAttribute(Report.class, report);

        SE se = new SE(report, null, parameterMap, bsExecuter);
        calculator.pushNameSpace(new LNS(se));

        return startTime;
    }

    @Override
    public ResultBlock execute4Poly(Actor actor, long startTime) {
        // Default chart size passed to the painter: 300 wide and 400 high.
        int defaultCharWidth = 300;
        int defaultCharHeight = 400;

        BaseChartPainter chartPainter = tplBlock.getChartCollection().createChartPainterJustTableDataAndDealFormual(calculator, defaultCharWidth, defaultCharHeight);

        // The painter ID joins the report name and block name, e.g. "Sheet1" and "Chart1" give
        // "Sheet1Chart1".
        chartPainter.setID(this.reportName + this.tplBlock.getBlockName());

        ResultChartBlock chartResultBlock =
                actor.getChartBlock4Ploy(chartPainter);

        // A failed clone is only logged; the result block is still returned.
        try {
            tplBlock.cloneWidthoutCC(chartResultBlock);
        } catch (CloneNotSupportedException ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
        }

        // Clears the template, calculator, parameters and sequence executor, so a second
        // execute4Poly on this instance has no template block to use.
        release(startTime);
        return chartResultBlock;
    }


    /**
     * Releases table data first, then drops the references, and logs the milliseconds elapsed
     * since the start time returned by execute4Expand.
     */
    protected void release(long startTime) {
        releaseTableData();
        tplBlock = null;
        calculator = null;
        parameterMap = null;
        bsExecuter = null;
        long endTime = System.currentTimeMillis();
        FRContext.getLogger().info(
                Inter.getLocText(new String[]{"INFO-End_Executing_Report", "INFO-Time_Taken"})
                        + ":"
                        + (endTime - startTime)
                        + "ms!");
    }

}
