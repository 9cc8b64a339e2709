package com.fr.report.poly;

import com.fr.base.chart.BaseChartPainter;
import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.FloatElement;
import com.fr.report.core.block.PolyResultWorkSheet;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

/**
 * Result Chart Block.
 */
public abstract class ResultChartBlock implements ClippedPolyPage, ResultBlock {
	/**
	 * readXML, writeXML and writeCommonXML are empty, so this class itself reads and writes
	 * nothing.
	 */
	protected UnitRectangle bounds; //块区域
	protected String blockName;     // 图块名
	protected BaseChartPainter chartPainter;
	protected PolyBlockAttr blockAttr;
	private Report report;

	/**
	 * 得到图表绘制器
	 */
	public BaseChartPainter getChartPainter() {
		return this.chartPainter;
	}

	public void setChartPainter(BaseChartPainter cp) {
		this.chartPainter = cp;
	}

	/**
	 * 得到块属性
	 */
	public PolyBlockAttr getBlockAttr() {
		return blockAttr;
	}

	public void setBlockAttr(PolyBlockAttr attr) {
		this.blockAttr = attr;
	}

	public Report getReport() {
		return report;
	}

	public void setReport(Report r) {
		this.report = r;
	}

	/**
	 * 取得图块名称
	 * @return 图块名称
	 */
	public String getBlockName() {
		return blockName;
	}

	/**
	 * 设置图块名称
	 * @param blockName    图块名称
	 */
	public void setBlockName(String blockName) {
		this.blockName = blockName;
	}

	/**
	 * Marks this block as a chart, not a cell grid.
	 */
	public boolean isCells() {
		return false;
	}

	public UnitRectangle getBounds() {
		return this.bounds;
	}

	public void setBounds(UnitRectangle r) {
		this.bounds = r;
	}

	public void readXML(XMLableReader reader) {
	}

	public void writeXML(XMLPrintWriter writer) {
	}

	public void writeCommonXML(XMLPrintWriter writer) {
	}

	/**
	 * generate Clipped Page from the paper Setting
	 * @param report         the report to be clipped
	 * @param intersect    the intersect of the intersect bounds
	 * @param ps             the paper setting
	 * @param x              相对x
	 * @param y              相对y
	 * @param offsetX        the x offset
	 * @param offsetY        the y offset
	 * @return               the clipped page
	 */
	public ClippedPageProvider createInnerClippedPage(
			ResultReport report, UnitRectangle intersect, ReportSettingsProvider ps, UNIT x, UNIT y,
			int offsetX, int offsetY) {
		// The UNIT values x and y fill the generator's offset slots, and the ints offsetX and
		// offsetY fill its relative x and y slots.
		PolyChartBlockPageGenerator generator = new PolyChartBlockPageGenerator(report, intersect, ps.getPaperSetting(), x, y, offsetX, offsetY);
		return generator.generatePage(this);
	}

	/**
	 * 图块的数据拷贝
	 * @return 拷贝的对象
	 */
	public Object clone() throws CloneNotSupportedException {
		// The cast only holds for a PageChartBlock. The copy is shallow, so chartPainter,
		// blockAttr and report stay shared. Only bounds get their own copy.
		PageChartBlock pageBlock = (PageChartBlock) super.clone();
		if (StringUtils.isNotEmpty(blockName)) {
			pageBlock.blockName = blockName;
		}
		if(bounds != null){
			pageBlock.bounds = (UnitRectangle)bounds.clone();
		}
		return pageBlock;
	}

	/**
	 * 获得有效的宽度。
	 * @return 有效宽度
	 */
	public UNIT getEffectiveWidth() {
		// The effective size is the whole bounds, with nothing trimmed off.
		return getBounds().width;
	}

	/**
	 * 获得有效的高度。
	 * @return 有效高度
	 */
	public UNIT getEffectiveHeight() {
		return getBounds().height;
	}

	/**
	 * 添加元素到resWorkSheet的某位置
	 * @param verticalLines      竖线
	 * @param horizontalLines    横线
	 * @param resPolySheet       ResPolySheet
	 */
	public void addElemToSheet(ArrayList<UNIT> verticalLines, ArrayList<UNIT> horizontalLines, PolyResultWorkSheet resPolySheet) {
		UnitRectangle bounds = getBounds();

		// The chart is added as a float element at the block's bounds, so it covers no cells. The
		// line lists are not used.
		FloatElement elemCaseFloat = new FloatElement(getChartPainter());

		elemCaseFloat.setLeftDistance(bounds.getX());
		elemCaseFloat.setTopDistance(bounds.getY());
		elemCaseFloat.setWidth(bounds.getWidth());
		elemCaseFloat.setHeight(bounds.getHeight());

		resPolySheet.addFloatElement(elemCaseFloat);
	}

}
