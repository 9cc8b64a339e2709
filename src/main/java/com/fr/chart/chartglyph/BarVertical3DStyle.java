/*
 * Paints a vertical bar with a shaded, raised look. It fills the rectangle with a left-to-right
 * gradient, outlines it, then draws an inset highlight along two edges chosen by axisReversed.
 * Flash-style output with avoidOriginDraw gets a flat fill, and bars 4 pixels thin or less fall
 * back to drawNormal.
 */
package com.fr.chart.chartglyph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import org.freehep.graphicsio.swf.SWFGraphics2D;

public class BarVertical3DStyle extends BarStyle {
	/**
	 * Chooses which two edges carry the inner highlight line.
	 */
	private boolean axisReversed;

	/**
	 * 立体条形样式的绘制函数
	 *  @param  color
	 *            颜色
	 *  @param  rect
	 *            矩形
	 *  @param avoidOriginDraw
	 *           是否规避原始的绘画
	 * @param axisReversed X轴是否反转
	 */
	public BarVertical3DStyle(Color color, Rectangle2D rect, boolean avoidOriginDraw, boolean axisReversed) {
		this.color = color;
		this.rect = rect;
		this.avoidOriginDraw = avoidOriginDraw;
		this.axisReversed = axisReversed;
	}


	/**
	 * 样式绘制,调用各自的绘制函数
	 *  @param  g
	 *            样式绘制图形
	 */
	public void paintStyle(Graphics g) {
		if (rect != null && color != null) {
			// Only SWF graphics honour avoidOriginDraw: they get a flat fill, the paint is
			// restored, and the method returns. Every other graphics object ignores the flag.
			if (g instanceof SWFGraphics2D) {
				SWFGraphics2D g2d = (SWFGraphics2D) g;
				Paint oldPaint = g2d.getPaint();
				if (isAvoidOriginDraw()) {
					g2d.setPaint(this.color);
					g2d.fill(this.rect);
					g2d.setPaint(oldPaint);
					return;
				}
			}
			
			// Too small for the shaded look. A bar 3 wide and 80 high goes to drawNormal, because
			// the 1 and 2 pixel insets would leave almost nothing.
			if (rect.getWidth() <= 4 || rect.getHeight() <= 4) {
				this.drawNormal((Graphics2D) g, rect, color);
				return;
			} 
		
			// The cast requires g to be a Graphics2D.
			Graphics2D g2d = (Graphics2D) g;
			Paint oldPaint = g2d.getPaint();
			Stroke oldStroke = g2d.getStroke();

			// The gradient runs from the left edge to the right edge, shading across the bar's
			// thickness rather than along its height.
			g2d.setPaint(new GradientPaint((float) rect.getX(), (float) rect.getY(), getShadeStartColor(), (float) (rect.getX() + rect.getWidth()), (float) rect.getY(),
					getShadeEndColor()));
			
			g2d.fill(rect);
			g2d.setPaint(getStrokeColor());
			g2d.setStroke(new BasicStroke(borderWidth));
			g2d.draw(rect);
			// The highlight sits inside the outline, inset 1 pixel from the left, top and right
			// edges and 2 pixels from the bottom.
			g2d.setPaint(getInnerStrokeColor());


			GeneralPath path = new GeneralPath();
			// Reversed bars light the left and bottom edges, and normal bars light the left and
			// top edges. With x=10, y=20, w=8, h=50 the normal path runs (11,68) to (11,21) to
			// (17,21).
			if (axisReversed) {
				path.moveTo((float) rect.getX() + 1f, (float) rect.getY() + 1f);
				path.lineTo((float) rect.getX() + 1f, (float) (rect.getY() + rect.getHeight()) - 2f);
				path.lineTo((float) (rect.getX() + rect.getWidth()) - 1f, (float) (rect.getY() + rect.getHeight()) - 2f);

			} else {
				path.moveTo((float) rect.getX() + 1f, (float) (rect.getY() + rect.getHeight()) - 2f);
				path.lineTo((float) rect.getX() + 1f, (float) rect.getY() + 1f);
				path.lineTo((float) (rect.getX() + rect.getWidth()) - 1f, (float) rect.getY() + 1f);
			}
			g2d.draw(path);
			// Paint and stroke are restored so later drawing on the same graphics is unaffected.
			g2d.setPaint(oldPaint);
			g2d.setStroke(oldStroke);
		}
	}
}
