/*
 * Base for scatter-point markers: it holds a size and a fill background, and paint draws through
 * the subclass's paintMarker at a centre point. Subclasses supply the shape and a type name; the
 * string constants are the type names MarkerFactory uses as keys. readXML and writeXML handle a
 * nested Style/Background form, and toJSONObject the web form.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;

/**
 * Scatter Plot's Marker. It includes filled and not filled ones.
 * 
 */
public abstract class Marker implements XMLable {
	private static final long serialVersionUID = 6913605407851388493L;

	public static final String XML_TAG = "Marker";

	/**
	 * This is the size at construction; readXML and MarkerFactory.readMarker default to 5 when the
	 * attribute is missing.
	 */
	protected double size = 4.5;

	protected static final double GAP_SIZE = 2;

	public static final String ROUND_M = "RoundMarker";

	public static final String ROUND_FM = "RoundFilledMarker";

	public static final String SUEARE_FM = "SquareFilledMarker";

	public static final String TRI_FM = "TriangleFilledMarker";

	public static final String DIAMOND_FM = "DiamondFilledMarker";

	public static final String CORSS_M = "CrossMarker";

	public static final String PLUSSIGN_M = "PlusSignMarker";

	public static final String CIRCLE_FM = "CircleFilledMarker";

	public static final String MINUSSIGN_M = "MinusSignMarker";

	public static final String DIAMON_M = "DiamondMarker";

	public static final String SQUARE_M = "SquareMarker";

	public static final String TRIANGLE_M = "TriangleMarker";

	public static final String CIRCLE_M = "CircleMarker";

	public static final String ALLEQUAL_M = "AllEqualMarker";

	public static final String CLOCKLINE_M = "ClockLineMarker";

	public static final String ANTICLOCKLINE_M = "AntiClockLineMarker";

	public static final String STAR_M = "StarMarker";

	public static final String X_M = "XMarker";

	public static final String NULL_M = "NullMarker";

	public static final String POINT_M = "PointMarker";

	public static final String DOWJONES_M = "DowJonesMarker";
	
	/**
	 * A fully transparent colour background.
	 */
	public static final ColorBackground SCATTER_PLOT_BACKROUNG = ColorBackground.getInstance(new Color(0, 0, 0, 0));

	protected Background background;

	protected Background plotBackground;

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public void setBackground(Background background) {
		this.background = background;
	}

	public void setPlotBackground(Background background) {
		this.plotBackground = background;
	}

	public Background getBackground() {
		return this.background;
	}

	public void paint(Graphics2D g2d, double centerX, double centerY) {
		// The paint is restored after drawing, so subclasses may change it freely; with no
		// background nothing is drawn.
		Paint oldPaint = g2d.getPaint();
		if (background != null) {
			paintMarker(g2d, centerX, centerY);
		}
		g2d.setPaint(oldPaint);
	}

	protected abstract void paintMarker(Graphics2D g2d, double centerX,
			double centerY);

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String lname = reader.getTagName();
			if ("Style".equals(reader.getTagName())) {
				size = reader.getAttrAsDouble("size", 5);
				String colorN = null;
				// The optional color attribute is a decimal ARGB integer, read with its alpha, and
				// replaces the background; a later Background child replaces it again.
				if ((colorN = reader.getAttrAsString("color", null)) != null) {
					background = ColorBackground.getInstance(new Color(Integer
							.parseInt(colorN), true));
				}
			} else if (lname.equals("Background")) {
				background = BaseXMLUtils.readBackground(reader);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Marker");
		// Only the size goes into Style; the background is written as its own element.
		writer.startTAG("Style").attr("size", size);
		writer.end();
		BaseXMLUtils.writeBackground(writer, background);
		writer.end();
	}

	public boolean equals(Object o) {
		// Any instance of this object's class counts as equal, whatever its size or background.
		return this.getClass().isInstance(o);
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public JSONObject toJSONObject(Repository rep) throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("size", size);
		if(background != null) {
			jo.put("background", ChartBaseUtils.background2JS(rep, background));
		}
		
		return jo;
	}

	public abstract String getMarkerType();

	/**
	 * Subclasses that stand for no marker override this.
	 */
	public boolean isNullMarker() {
		return false;
	}

}
