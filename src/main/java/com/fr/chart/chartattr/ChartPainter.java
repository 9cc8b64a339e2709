/*
 * Holds the named glyphs built for display, each a ChartGlyph or an Image, plus the size, ID,
 * sheet index, EC name and widget dependencies set by ChartCollection.createChartPainterNoData.
 * Painting and toFloatImage render one entry: a ChartGlyph is turned into an image at the
 * requested size and resolution, while an Image is drawn as is. writeXML stores every entry as an
 * image, rendering ChartGlyphs at the stored size and resolution 96. readXML reads entries back as
 * named images, so a reloaded painter holds images rather than ChartGlyphs. JSON output is
 * produced by EChartPaintUtils.
 */
package com.fr.chart.chartattr;

import com.fr.base.Style;
import com.fr.base.chart.BaseChartPainter;
import com.fr.chart.chartglyph.AbstractChartPainter;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.general.NameObject;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * FineChart 的完整树结构. ChartPainter 存储的是当前表单上所拥有的所有 Chart 的名字列表 及其图形的列表.
 *
 */
public class ChartPainter extends AbstractChartPainter implements BaseChartPainter {

	private static final long serialVersionUID = 7601506246912210545L;
	/**
	 * writeXML uses the stored size to render ChartGlyphs. The size is transient, so serialization
	 * does not keep it.
	 */
	private transient int width = 0;
	private transient int height = 0;
	private transient String ID;
	/**
	 * Starts as an empty array, so callers get no dependencies rather than null until it is set.
	 */
	private transient String[] widgetDependenced = new String[0];
	private transient int sheetIndex;
	private transient String ecName;

	/**
	 * 添加图名
	 *
	 * @param name 图名
	 * @param src  图
	 */
	public void addNamedGlyph(String name, Object src) {
		// Any object is accepted, but only ChartGlyph and Image entries are drawn or written.
		nameObjectList.add(new NameObject(name, src));
	}

	/**
	 * 获取名字
	 *
	 * @param i 名字编号
	 * @return 名字
	 */
	public String getGlyphName(int i) {
		return ((NameObject) nameObjectList.get(i)).getName();
	}

	/**
	 * 获取图
	 *
	 * @param i 图编号
	 * @return 图。
	 */
	public Object getGlyph(int i) {
		return ((NameObject) nameObjectList.get(i)).getObject();
	}

    /**
     * 设置图的SVG宽度
     *
     * @param width 宽度
     */
    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 获取图的SVG宽度
     *
     * @return 宽度.
     */
    public int getWidth() {
        return width;
    }

    /**
     * 设置图的SVG高度
     *
     * @param height 高度
     */
    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 获取图的SVG高度.
     *
     * @return 高度
     */
    public int getHeight() {
        return height;
    }

    @Override
    public void setID(String id) {
        this.ID = id;
    }

    @Override
    public String getID() {
        return ID;
    }

	public void setSheetIndex(int index) {
		this.sheetIndex = index;
	}

    @Override
    public void setECName(String name){
        this.ecName = name;
    }

    public String getECName(){
        return ecName;
    }

	public int getSheetIndex() {
		return this.sheetIndex;
	}

    @Override
    public void setWidgetDependenced(String[] widgetDependenced) {
        this.widgetDependenced = widgetDependenced;
    }

    @Override
    public String[] getWidgetDependenced() {
        return widgetDependenced;
    }

    public BufferedImage toFloatImage(int width, int height, int resolution) {
		// The image type has an alpha channel, so pixels no glyph draws on stay transparent.
		BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g2d = bufferedImage.createGraphics();
		g2d.setPaint(Color.white);
		// The selected index is clamped to the glyphs there are; an empty painter fails here.
		Object glyph = getGlyph(getSelectedIndex());
		// A glyph of any other type draws nothing, leaving a blank image of the requested size.
		if (glyph != null) {
			if (glyph instanceof ChartGlyph) {
				ChartGlyph cg = (ChartGlyph) glyph;
				BufferedImage image = cg.toImage(width, height, resolution);
				g2d.drawImage(image, 0, 0, null);
				image = null;
			} else if (glyph instanceof Image) {
				Image image = (Image) glyph;
				g2d.drawImage(image, 0, 0, null);
			}
		}
		bufferedImage.flush();
		g2d.dispose();
		return bufferedImage;
	}

	public void refreshWithNewPaint(BaseChartPainter newPainter) {
		ChartPainter p = this;
		// Own entries are cleared before copying. Width and height come from the new painter,
		// while ID, sheet index, EC name and dependencies stay as they were. The same glyph
		// objects are added, not copies.
		p.removeAllNameObject();
		p.setWidth(newPainter.getWidth());
		p.setHeight(newPainter.getHeight());
		for (int i = 0; i < newPainter.getGlyphCount(); i++) {
			String name = newPainter.getGlyphName(i);
			Object obj = newPainter.getGlyph(i);
			p.addNamedGlyph(name, obj);
		}
	}

	/**
	 * 重载 paint() 方法.
	 * 
	 * @param g2d
	 *            Graphics2D
	 * @param width
	 *            图的宽度
	 * @param height
	 *            图的高度
	 * @param resolution
	 *            图的分辨率
	 * @param style 格式
	 */
	public void paint(Graphics g2d, int width, int height, int resolution, Style style) {
		// The selected index is passed unchecked; paintIndexGlyph clamps it into range.
		paintIndexGlyph(g2d, width,height, style, getSelectedIndex(),resolution);
	}

	/**
	 * 绘制第 index 个图.
	 * 
	 * @param g2d
	 *            Graphics2D.
	 * @param width
	 *            图的宽度.
	 * @param height
	 *            图的高度.
	 * @param style 格式，
	 * @param index
	 *            第 index 个图.
	 * @param resolution
	 *            图片分辨率.
	 */
	private void paintIndexGlyph(Graphics g2d,  int width,
			int height, Style style, int index, int resolution) {
		// Zero in either dimension draws nothing; negative sizes are not filtered here.
		if (width == 0 || height == 0) { // 过滤0宽0高的图形
			return;
		}
		Graphics2D g = (Graphics2D) g2d;
		if (getGlyphCount() > 0) {
			// Clamps the index into range, e.g. -1 becomes 0, and 5 with 3 glyphs becomes 2.
			index = Math.max(0, index);
			index = Math.min(index, getGlyphCount() - 1);
			Object o = getGlyph(index);
			if (o instanceof ChartGlyph) {
				ChartGlyph cg = (ChartGlyph) o;
				BufferedImage image = cg.toImage(width, height,  resolution);
				// The image is drawn at the top-left corner of the graphics.
				g.drawImage(image, 0, 0, null);
				image = null;
			} else if (o instanceof Image) {
				Image image = (Image) o;
				g.drawImage(image, 0, 0, null);
			}
		}
	}

	@Override
	public JSONObject createJSONConfig(Repository js, int width, int height) {
		// Uses no node visitor; the overload below passes one through.
		return EChartPaintUtils.createJSon4ChartPainter(null, this, js, width, height);
	}

	@Override
	public JSONObject createJSONConfig(NodeVisitor nodeVisitor, Repository js, int width, int height) {
		return EChartPaintUtils.createJSon4ChartPainter(nodeVisitor, this, js, width, height);
	}

	@Override
	public JSONObject createExportJSONConfig() {
		return EChartPaintUtils.createExportJSONConfig(this);
	}

	@Override
	public JSONObject toJSONObject(NodeVisitor nodeVisitor, Repository js, int width, int height) throws JSONException {
		// Gives the same result as the four-argument createJSONConfig.
		return createJSONConfig(nodeVisitor,js,width,height);

	}

	/**
	 * 克隆
	 * 
	 * @return 此克隆对象
	 * @exception CloneNotSupportedException
	 *                克隆异常.
	 */
	public Object clone() throws CloneNotSupportedException {
		return (ChartPainter) super.clone();
	}

	/**
	 * Write XML of the Object.
	 * 
	 * @param writer
	 *            XMLPrintWriter
	 */

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("CP");
		super.writeXML(writer);
		// Only ChartGlyph and Image entries are written; entries of other types are skipped.
		if (nameObjectList != null && getGlyphCount() > 0) {
			for (int i = 0; i < nameObjectList.size(); i++) {
				if (getGlyph(i) instanceof ChartGlyph) {
					ChartGlyph chartGlyph = (ChartGlyph) getGlyph(i);
					writer.startTAG("NameGlyph");
					writer.startTAG("Name").attr("value", getGlyphName(i)).end();
					// Renders at the stored width and height with a fixed resolution of 96.
					BufferedImage image = chartGlyph.toImage(getWidth(), getHeight(), 96);
					GeneralXMLTools.writeImage(writer, image);
					image = null;
					writer.end();
				} else if (getGlyph(i) instanceof Image) {
					writer.startTAG("NameGlyph");
					writer.startTAG("Name").attr("value", getGlyphName(i)).end();
					GeneralXMLTools.writeImage(writer, (Image) getGlyph(i));
					writer.end();
				}
			}
		}
		writer.end();
	}

	/**
	 * 解析xml
	 *
	 * @param reader xml读取类
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// Each NameGlyph element is read by an anonymous reader that collects its name and image.
		if (reader.isChildNode() && reader.getTagName().equals("NameGlyph")) {
			reader.readXMLObject(new XMLReadable() {
				String glyphName = null;
				Object glyph = null;

				public void readXML(XMLableReader reader) {
					if (reader.isChildNode()) {
						String tagName = reader.getTagName();
						if (tagName.equals("Name")) {
							// A Name tag without a value keeps any name read earlier.
							String attrValue = reader.getAttrAsString("value", null);
							if (attrValue != null) {
								glyphName = attrValue;
							}
						}
						if ("IM".equals(tagName)) {
							glyph = GeneralXMLTools.readImage(reader);
						}
						// The entry is added once both the Name and IM children have been read, in
						// either order.
						if (glyphName != null && glyph != null) {
							addNamedGlyph(glyphName, glyph);
						}
					}
				}
			});
		}
	}


	public boolean equals(Object o){
		// The type check comes first; equality of contents is decided by the parent class.
		if(!(o instanceof ChartPainter)){
			return false;
		}

		return super.equals(o);
	}
}
