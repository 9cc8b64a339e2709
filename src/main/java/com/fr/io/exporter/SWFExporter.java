/*
 * Renders a page set as one SWF movie with the FreeHEP SWFGraphics2D. A first pass collects the
 * pages, the widest paper width and the summed paper height at the chosen resolution, and whether
 * the last page's paper is landscape. exportSwf then paints a white background, scales by 72 over
 * the resolution, shifts by the default printer's printable-area origin except in PPAPI mode, and
 * rotates when landscape. Finally it paints the pages stacked from the top, either directly or
 * through one bitmap in image mode. FRCoreContext.TMAP is set to TRUE before painting and cleared
 * after.
 */
package com.fr.io.exporter;

import com.fr.base.FRCoreContext;
import com.fr.base.Margin;
import com.fr.base.background.ColorBackground;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PagePainterProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.ReportUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.print.PrintService;
import javax.print.attribute.standard.MediaPrintableArea;

import org.freehep.graphicsio.ImageConstants;
import org.freehep.graphicsio.swf.SWFGraphics2D;

public class SWFExporter extends AbstractAppExporter {
	private final static int PPAPI_LEFT_MARGIN = 1447600;
	/**
	 * Image mode renders at this resolution; vector mode uses 96.
	 */
	private final static int DEFAULT_IMAGE_EXPORT_RESOLUTION = 144;

	private boolean isPrintAsImage;

	private boolean isPPAPIPrint;

	public SWFExporter() {
		this(false, false);

	}

	/**
	 * 构造函数.
	 * @param isPrintAsImage 是否是图片导出
	 * @param isPPAPIPrint   是否使用ppapi打印
	 */
	public SWFExporter(boolean isPrintAsImage, boolean isPPAPIPrint) {
		this.isPrintAsImage = isPrintAsImage;
		this.isPPAPIPrint = isPPAPIPrint;
	}


	/**
	 * 导出swf.
	 * @param out output stream
	 * @param workbook 结果集
	 */
	public void export(OutputStream out, ResultWorkBook workbook) throws Exception {
		// The page set is built from the workbook's own paper settings and released after export.
		PageSetProvider ps = workbook.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(workbook)).traverse4Export();
		export(out, ps);
        ps.release();
	}


	/**
	 * 导出swf.
	 * @param out   output stream
	 * @param pageset 分页控制
	 */
	@Override
	public void export(OutputStream out, PageSetProvider pageset) throws Exception {
		// A null stream or page set writes nothing.
		if(out == null || pageset == null) {
			return;
		}

		// 所有页的宽的最大值
		int width = 0;

		// 是否是横向
		boolean isOrient = false;

		// 所有页分辨率
		int resolution = isPrintAsImage ? DEFAULT_IMAGE_EXPORT_RESOLUTION : 96;

		// 取得高的总值，纸张大小
		float height = 0;
        // 放置所有的Page
        List<ReportPageProvider> tempPPList = new ArrayList();
        // Set before any page is read; exportSwf sets it back to null once drawing ends.
        FRCoreContext.TMAP.set(Boolean.TRUE);
		// 先遍历一遍所有的页
		for(int i = 0; i < pageset.size(); i++) {
    		ReportPageProvider rpg = pageset.getPage(i);
    		if(rpg == null) {
    			break;
    		}
     		// Heights are summed as floats and cast to int only when sizing the canvas, so
     		// fractional page heights do not add up rounding errors.
     		width = Math.max(width, rpg.getPaperWidth().toPixI(resolution));
     		height += rpg.getPaperHeight().toPixF(resolution);
     		// 取paperSetting
     		PaperSettingProvider ps = getPaperSetting(rpg);
     		// Reassigned on every page, so the last page's paper orientation decides the rotation
     		// of the whole movie.
     		isOrient = ps != null && ps.getOrientation() == 1;
            tempPPList.add(rpg);
        }
		exportSwf(resolution, out, width, height, isOrient, tempPPList);
	}

	/**
	 * 获取paperSetting
	 *
	 * ppapi 打印时预置左边界
	 * @param provider 报表
	 * @return ps 返回配置
	 */
	private PaperSettingProvider getPaperSetting(ReportPageProvider provider) {
		// In PPAPI mode, the page's own paper setting is changed in place: its margin is replaced
		// by one whose only nonzero side is PPAPI_LEFT_MARGIN.
		PaperSettingProvider paperSetting = provider.getPaperSetting();
		if(!isPPAPIPrint) {
			return paperSetting;
		}
		FU leftMargin = FU.getInstance(PPAPI_LEFT_MARGIN);
		paperSetting.setMargin(new Margin(UNIT.ZERO, leftMargin, UNIT.ZERO, UNIT.ZERO));
		return paperSetting;
	}

	private void exportSwf(int resolution, OutputStream out, int width, float height, boolean isOrient, List pageList) {
		// Content drawn in pixels at the chosen resolution is scaled down to 72 units per inch:
		// 0.75 at 96 and 0.5 at 144.
		double scale = 72.0 / resolution;
		// 取得输出器
		SWFGraphics2D g2d = new SWFGraphics2D(out, new Dimension(width, (int)height));
		// The JDK writes no JPEG of an image with alpha (a chart's), so images go in lossless.
		Properties props = new Properties();
		props.setProperty(SWFGraphics2D.WRITE_IMAGES_AS, ImageConstants.ZLIB);
		g2d.setProperties(props);
		g2d.startExport();
		// The background is painted before scaling, so it covers the full width by height canvas
		// in unscaled units.
		ColorBackground.getInstance(Color.white).paint(g2d, new Rectangle2D.Double(0, 0, width, height));
		g2d.scale(scale, scale);
		// ppapi 不需要处理打印区域问题
		if(!isPPAPIPrint) {
			fixPrintArea(g2d);
		}

		// 横向时旋转
		if(isOrient) {
			g2d.rotate(Math.toRadians(90));
			// After the 90° rotation, the translate by -height brings the rotated drawing back
			// onto the canvas.
			g2d.translate(0, -height);
		}
		if(isPrintAsImage) {
			// In image mode, pages are drawn into a bitmap first and then placed into the SWF as a
			// single image. The opaque bitmap starts black, so it is first painted white like the paper.
			BufferedImage image = CoreGraphHelper.createBufferedImage(width, (int)height, 1);
			Graphics2D tempG2d = image.createGraphics();
			ColorBackground.getInstance(Color.white).paint(tempG2d, new Rectangle2D.Double(0, 0, width, height));
			//画bufferedImage
			drawPage(tempG2d, scale, resolution, pageList);
			// The bitmap is drawn through g2d's current scale and rotation, like the vector pages.
			g2d.drawImage(image, 0, 0, width, (int)height, null);
		} else {
			//画制表符
			drawPage(g2d, scale, resolution, pageList);
		}
		// Cleared before endExport, once all pages have been painted.
		FRCoreContext.TMAP.set(null);
		g2d.endExport();
	}

	/**
	 * 按默认打印机的可打印区域左上角平移
	 * @param g2d 输入
	 */
	private void fixPrintArea(SWFGraphics2D g2d) {
		// MediaPrintableArea.getX/getY with 25400 give inches, which are converted to 96 DPI
		// pixels and undone by a negative translate. Any exception, including a null printable
		// area, is swallowed, and the drawing is left unshifted.
		try {
			PrinterJob job = PrinterJob.getPrinterJob();
			PrintService service = job.getPrintService();
			if(service != null) {
				MediaPrintableArea area = (MediaPrintableArea) service.getDefaultAttributeValue(MediaPrintableArea.class);
				INCH x = new INCH(area.getX(25400));
				INCH y = new INCH(area.getY(25400));
				g2d.translate(-x.toPixI(96), -y.toPixI(96));
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * Each page is translated down by the summed heights of the earlier pages, painted, and
	 * translated back, so the transform returns to its base before the next page. Example: two
	 * pages 1122.5 pixels high put the second page at (int) 1122.5 = 1122.
	 */
	private void drawPage(Graphics2D g2d, double scale, int resolution, List list) {
		float currHeight = 0;
		ReportPageProvider rpg = null;
		// 循环写
		int size = list.size();
		for(int i = 0; i < size; i++) {
			rpg = (ReportPageProvider) list.get(i);
			// 切换height
			g2d.translate(0, (int) currHeight);
			PagePainterProvider pp = (PagePainterProvider)StableFactory.getMarkedInstanceObjectFromClass("PagePainter",
					new Object[]{rpg, g2d, Integer.valueOf(String.valueOf(resolution)), Boolean.valueOf(false)},
	                new HashMap<String, Class>(){{
	                    super.put("0", ReportPageProvider.class);
	                    super.put("1", Graphics2D.class);
	                }}, PagePainterProvider.class);
			pp.convert();
			g2d.translate(0, (int) -currHeight);

			currHeight += rpg.getPaperHeight().toPixF(resolution);
		}
	}


}
