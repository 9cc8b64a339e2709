package com.fr.report.poly;

import com.fr.page.ClippedPageProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.report.ResultReport;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

import java.util.HashMap;
import java.util.Map;

public class PolyChartBlockPageGenerator extends PolyBlockPageGenerator {
	/**
	 * 构造方法
	 * @param source_report 生成的源report
	 * @param intersect 分页范围
	 * @param paperSetting 分页配置
	 * @param offsetX offsetX
	 * @param offsetY offsetY
	 * @param x 相对x
	 * @param y 相对y
	 */
	public PolyChartBlockPageGenerator(ResultReport source_report, UnitRectangle intersect, PaperSettingProvider paperSetting, UNIT offsetX, UNIT offsetY, int x, int y) {
		super(source_report, intersect, paperSetting, offsetX, offsetY, x, y);
	}
	/**
	 * 生成报表快Page
	 * @return page
	 */
	public ClippedPageProvider generatePage(ResultChartBlock resultChartBlock){
		// Keys are argument indices: 0 is the block, 2 and 3 are offsetX and offsetY. intersect
		// and the two ints get no entry.
		Map map = new HashMap();
		map.put("0", ResultChartBlock.class);
		map.put("2", UNIT.class);
		map.put("3", UNIT.class);
		ClippedPageProvider page = (ClippedPageProvider)
				StableFactory.getMarkedInstanceObjectFromClass("ClippedChartPage", new Object[]{resultChartBlock, intersect, offsetX, offsetY, Integer.valueOf(x), Integer.valueOf(y)}, map, ClippedPageProvider.class);
		return page;
	}
}
