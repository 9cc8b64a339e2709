/*
 * Static helpers that measure reports in UNIT values and prepare cell data. Several methods add up
 * column widths and row heights from DynamicUnitList or ElementCase to locate blocks, pages and
 * float elements on the cell grid. A null element case falls back to a default-sized list or to
 * zero. Other helpers clear cached formula results across a book, turn Excel-style strings into
 * formulas or numbers, compute the printable paper area, and ask registered ReportletGenerator
 * objects for a reportlet.
 */
package com.fr.report;

import com.fr.base.DynamicUnitList;
import com.fr.base.Formula;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.Utils;
import com.fr.main.FineBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.poly.AbstractPolyReport;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.unit.UNITDimension;
import com.fr.stable.unit.UnitRectangle;
import com.fr.web.core.Reportlet;
import com.fr.web.reportlet.ReportletGenerator;

import java.awt.Point;
import java.util.Iterator;

/**
 * 报表运算助手
 * 主要是计算各种UNIT值
 */
public class ReportHelper {

	private ReportHelper() {
		//私有化
	}
	
    /**
     * 计算多区域报表占用的面积
     */
    public static UNITDimension calculateOccupiedArea(AbstractPolyReport polyReport) {
        // Keeps, for each axis, the largest right or bottom edge of any block, giving a bounding
        // size measured from the origin. For example, blocks at x 0 with width 100 and at x 50
        // with width 80 give a width of 130. With no blocks the new UNITDimension is returned
        // untouched.
        UNITDimension d = new UNITDimension();
        final int BlockCount = polyReport.getBlockCount();
        for (int i = 0; i < BlockCount; i++) {
            UnitRectangle r = polyReport.getBlock(i).getBounds();
            FU rightBottomX = r.x.add(r.width);
            FU rightBottomY = r.y.add(r.height);
            d.width = UNIT.max(d.width, rightBottomX);
            d.height = UNIT.max(d.height, rightBottomY);
        }

        return d;
    }
    
    /**
     * 得到报表页面的尺寸
     */
    public static UNIT[] getReportPageContentSize(ReportPageProvider rp) {
        // Each page's right edge is its offset plus its actual width, and a page raises the
        // running maximum only when it is strictly larger. For example, pages at offsetX 0 and
        // 200, each 200 wide, give a width of 400. No pages gives zero by zero.
        ClippedPageProvider[] pages = rp.getPages();
        FU pw = UNIT.ZERO, ph = UNIT.ZERO;
        for (int i = 0; i < pages.length; i++) {
            ClippedPageProvider clippedPage = pages[i];
            UNIT x = (clippedPage.getOffsetX()).add(clippedPage.getActualWidth());
            if ((x).subtract(pw).more_than_zero()) {
                pw = (FU) x;
            }
            UNIT y = (clippedPage.getOffsetY()).add(clippedPage.getActualHeight());
            if ((y).subtract(ph).more_than_zero()) {
                ph = (FU) y;
            }
        }
        return new UNIT[] { pw, ph };
    }
    
    /**
     * Finds the cell holding the float element's bottom-right corner and the corner's offset
     * inside that cell. Returns a Point with the column and row, then the x offset and the y
     * offset as FU values.
     */
    public static Object[] calculateLastColumnAndRowOfFloatElement(ElementCase elementCase, FloatElement floatElement) {
        long floatLeftDistance = floatElement.getLeftDistance().toFU();
        long floatTopDistance = floatElement.getTopDistance().toFU();

        DynamicUnitList colWidthList = getColumnWidthList(elementCase);
        DynamicUnitList rowHeightList = getRowHeightList(elementCase);

        // 找到悬浮元素右边界所在的列及其在该列内的偏移
        int x = 0;
        // current starts at minus the left distance, so each added width gives a column's right
        // edge relative to the element's left edge. Example: columns 100 wide, left distance 150
        // and width 120 give current -50, 50 and 150, stopping at x=2. Then dx = 120 - (150 - 100)
        // = 70, which is 70 into column 2, whose absolute start is 200 and the corner absolute
        // 270.
        long current = -floatLeftDistance;
        while ((current += colWidthList.get(x).toFU()) < floatElement.getWidth().toFU()) {
            x++;
        }
        long leftTopDx = floatElement.getWidth().toFU() - (current - colWidthList.get(x).toFU());

        // 找到悬浮元素下边界所在的行及其在该行内的偏移
        int y = 0;
        current = -floatTopDistance;
        while ((current += rowHeightList.get(y).toFU()) < floatElement.getHeight().toFU()) {
            y++;
        }
        long leftTopDy = floatElement.getHeight().toFU() - (current - rowHeightList.get(y).toFU());

        return new Object[] { new Point(x, y), FU.getInstance(leftTopDx), FU.getInstance(leftTopDy) };
    }
        
    /**
     * Convenience overload that reads both lists from the element case, or uses default-sized
     * lists when the case is null.
     */
    public static Point calculateStartColumnAndRowOfFloatElement(ElementCase elementCase, FloatElement floatElement) {
    	return calculateStartColumnAndRowOfFloatElement(getColumnWidthList(elementCase), getRowHeightList(elementCase), floatElement);
    }
    
    /**
     * Finds the column and row holding the element's top-left corner: the first index whose
     * cumulative end is at or beyond the distance. A corner lying exactly on a boundary picks the
     * cell before it. For example, with widths of 100, a distance of 100 gives x=0 and a distance
     * of 101 gives x=1. A distance of 0 always gives 0.
     */
    public static Point calculateStartColumnAndRowOfFloatElement(DynamicUnitList colWidthList, DynamicUnitList rowHeightList, FloatElement floatElement) {
        long floatLeftDistance = floatElement.getLeftDistance().toFU();
        long floatTopDistance = floatElement.getTopDistance().toFU();

        int x = 0;
        long current = 0;
        while ((current += colWidthList.get(x).toFU()) < floatLeftDistance) {
            x++;
        }

        int y = 0;
        current = 0;
        while ((current += rowHeightList.get(y).toFU()) < floatTopDistance) {
            y++;
        }
        return new Point(x, y);
    }
    
    /**
     * 对于单元格元素广泛的遍历
     */
	public static UNIT getTotalColumnWidth(ElementCase elementCase) {
		// Adds up the width of each column in order. A null case gives zero.
		if(elementCase == null) {
			return UNIT.ZERO;
		}
		int columnCount = elementCase.getColumnCount();
		int rowCount = elementCase.getRowCount();        
		UNIT x = UNIT.ZERO;
		for (int i = 0; i < columnCount; i++) {
			x = (x.add(elementCase.getColumnWidth(i)));
		}
		return x;
	}
	
	/**
	 * 对于单元格元素广泛的遍历
	 */
	public static UNIT getTotalRowHeight(ElementCase elementCase) {
		// Same sum over the row heights.
		if(elementCase == null) {
			return UNIT.ZERO;
		}
		int rowCount = elementCase.getRowCount();
		UNIT y = UNIT.ZERO;
		for (int i = 0; i < rowCount; i++) {
			y = (y.add(elementCase.getRowHeight(i)));
		}
		return y;
	}	
	
	public static DynamicUnitList getRowHeightList(ElementCase elementCase) {
		if(elementCase == null) {
			// A null case gets a list built with the default row height, so position calculations
			// on it still find a height for each row.
			return new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT);
		}
		return elementCase.getRowHeightList_DEC();
	}
	
    public static DynamicUnitList createRowHeightList(CellElementCaseGetter rowHeightGetter) {
        int rowCount = rowHeightGetter.getRowCount();
        // The list is built with the default row height and sized for rowCount, then each row's
        // height from the getter is set in turn.
        DynamicUnitList list = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, rowCount);
        for (int i = 0; i < rowCount; i++) {
            list.set(i, rowHeightGetter.getRowHeight(i));
        }
        return list;
    }
    
    public static DynamicUnitList getColumnWidthList(ElementCase elementCase) {
		if(elementCase == null) {
			return new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH);
		}    	
        return elementCase.getColumnWidthList_DEC();
    }
    
    public static DynamicUnitList createColumnWidthList(CellElementCaseGetter colWidthGetter) {
        int colCount = colWidthGetter.getColumnCount();
        // Column counterpart of createRowHeightList, built with the default column width.
        DynamicUnitList list = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH, colCount);
        for (int i = 0; i < colCount; i++) {
            list.set(i, colWidthGetter.getColumnWidth(i));
        }
        return list;
    }
    
    /**
     * 去除所有公式的结果, 使公式重新计算.
     */
    public static void clearFormulaResult(FineBook book) {
        // Walks every element case of every report in the book, so that every stored formula
        // result is cleared and will be computed again.
        int reportCount = book.getReportCount();
        for (int i = 0; i < reportCount; i++) {
            Iterator it = book.getReport(i).iteratorOfElementCase();
            while (it.hasNext()) {
                ElementCase eec = (ElementCase) it.next();
                clearFormulaResult(eec);
            }
        }
    }

    /**
     * Only cells whose value is a Formula are changed, and all other values are left untouched.
     */
    public static void clearFormulaResult(ElementCase ec) {
        Iterator itc = ec.cellIterator();
        while (itc.hasNext()) {
            CellElement ce = (CellElement) itc.next();
            if (ce.getValue() instanceof Formula) {
                ((Formula) ce.getValue()).setResult(null);
            }
        }
    }

    /**
     * 根据EXCEL的逻辑，把以=开头的数据转成Formula, 括号包围的数字如(1234)处理成-1234
     *
     * @param value 待转换的值
     * @return 转换后的值
     */
    public static Object convertGeneralStringAccordingToExcel(Object value) {
        // Null and non-string values come back unchanged. A string made only of equals signs, such
        // as "==", stays text, and any other string starting with "=" becomes a Formula. Otherwise
        // parenthesized digits such as "(1234)" or "(12.5)" are rewritten to "-1234" or "-12.5"
        // before parsing. If string2Number returns null, the original string, not the rewritten
        // one, is returned. An empty string is returned as is.
        if (value != null && value instanceof String) {
            String data = (String) value;
            if (data.startsWith("=")) {
                if (data.matches("^\\=[\\=]+$")) {
                    return data;
                } else {
                    value = new Formula(data); //处理Excel的公式
                }
            } else if (data.length() > 0) {//数字如:-800 写成(800),这类处理
                if (data.matches("\\(\\d+(\\.\\d+)*\\)")) {
                    data = "-" + data.substring(1, data.length() - 1);
                }
                Number numberData = Utils.string2Number(data);
                if (numberData != null) {
                    value = numberData;
                }
            }
        }
        return value;
    }
    
    /**
     * Width is the paper width minus the left and right margins. Height is the paper height minus
     * the top and bottom margins and the header and footer heights. For example, a width of 1000
     * FU with margins of 50 gives 900. Without a paper setting both values are Integer.MAX_VALUE
     * FU and reportSettings is not read.
     */
    public static UNIT[] getPaperPaintWidthAndHeight(PaperSettingProvider paperSetting, ReportSettingsProvider reportSettings) {
        long w, h;
        if (paperSetting == null) {
            w = Integer.MAX_VALUE;
            h = Integer.MAX_VALUE;
        } else {
            PaperSize size = paperSetting.getPaperSize();
            Margin margin = paperSetting.getMargin();
            UNIT width = size.getWidth();
            UNIT height = size.getHeight();
            // 横向时宽高互换
            if (paperSetting.getOrientation() == 1) {
                width = size.getHeight();
                height = size.getWidth();
            }
            w = width.toFU() - margin.getLeft().toFU() - margin.getRight().toFU();
            h = height.toFU() - margin.getTop().toFU() - margin.getBottom().toFU()
                    - reportSettings.getHeaderHeight().toFU() - reportSettings.getFooterHeight().toFU();
        }

        return new UNIT[]{FU.getInstance(w), FU.getInstance(h)};
    }
    
    public static Reportlet generateReportlet(String reportPath) {
		// Asks each generator registered under the ReportletGenerator mark in turn and returns the
		// first non-null reportlet. Returns null when no generator produces one for the path.
		ReportletGenerator[] generators = StableFactory.getMarkedObjectsFromCollection("ReportletGenerator", ReportletGenerator.class);
		for(ReportletGenerator generator : generators) {
			Reportlet temp = generator.generate(reportPath);
			if(temp != null) {
				return temp;
			}
		}
		return null;
	}
}
