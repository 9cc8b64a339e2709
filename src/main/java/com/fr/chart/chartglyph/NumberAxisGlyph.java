package com.fr.chart.chartglyph;

import com.fr.base.Utils;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.FArray;

import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;

/**
 * An axis of numbers that can carry alert lines: each alert draws a line across the plot at its
 * value and a label beside the axis, on the left or start side (alert position 2) or on the
 * other side. The bands the labels take on each side are as wide (left and right axes) or as
 * high (top and bottom axes) as the largest label for that side.
 */
public abstract class NumberAxisGlyph extends AxisGlyph {

    private ChartAlertValueGlyph[] alertValues = new ChartAlertValueGlyph[0];

    /** The resolution of the current drawing, used to measure alert labels. */
    private transient int alertResolution = 96;

    /**
     * @return the alert lines of this axis
     */
    public ChartAlertValueGlyph[] getAlertValues() {
        return alertValues;
    }

    /**
     * Sets the alert lines; each is bound to this axis.
     *
     * @param alertValues the alerts (null for none)
     */
    public void setAlertValues(ChartAlertValueGlyph[] alertValues) {
        // Null becomes an empty array, so the loops here never test for null; each element must be
        // non-null.
        this.alertValues = alertValues == null ? new ChartAlertValueGlyph[0] : alertValues;
        for (int i = 0; i < this.alertValues.length; i++) {
            this.alertValues[i].setValuAxisGlyph(this);
            this.alertValues[i].setIndex(i);
        }
    }

    /**
     * @return the size of the band for the labels of alerts at position 2
     */
    public double getMaxLeftAlert() {
        return maxAlertLabelSize(true);
    }

    /**
     * @return the size of the band for the labels of the other alerts
     */
    public double getMaxRightAlert() {
        return maxAlertLabelSize(false);
    }

    private double maxAlertLabelSize(boolean left) {
        double max = 0;
        for (int i = 0; i < alertValues.length; i++) {
            ChartAlertValueGlyph alert = alertValues[i];
            // Skips alerts on the other side, alerts without text, and alerts whose value is not a
            // number, so none of them takes room in the band.
            if ((alert.getAlertPosition() == 2) != left || alert.getAlertContent() == null
                    || alert.getAlertContent().length() == 0 || alertValue(i) == null) {
                continue;
            }
            TextAttr attr = new TextAttr(alert.getAlertFont());
            Dimension2D d = GlyphUtils.calculateTextDimensionWithNoRotation(
                    alert.getAlertContent() + "(" + value2String(alertValue(i)) + ")", attr, alertResolution);
            // For axis positions 2 and 4 the band grows across, so the label's width counts;
            // otherwise its height counts.
            max = Math.max(max, getPosition() == 2 || getPosition() == 4 ? d.getWidth() : d.getHeight());
        }
        return max;
    }

    /**
     * The value an alert marks: its formula's number; for a list, the last number in the axis
     * range; null when its formula gives no number (or was not worked out).
     */
    private Double alertValue(int i) {
        Object result = alertValues[i].getAlertValueFormula().getResult();
        if (result instanceof FArray) {
            FArray array = (FArray) result;
            Double value = null;
            for (int k = 0; k < array.length(); k++) {
                Number n = Utils.objectToNumber(array.elementAt(k), true);
                // Only values within the axis range count, and later ones replace earlier ones:
                // [5, 50, 12] on a 0 to 20 axis gives 12.
                if (n != null && n.doubleValue() >= getMinValue() && n.doubleValue() <= getMaxValue()) {
                    value = Double.valueOf(n.doubleValue());
                }
            }
            return value;
        }
        Number n = result == null ? null : Utils.objectToNumber(result, true);
        return n == null ? null : Double.valueOf(n.doubleValue());
    }

    /**
     * Draws the alert lines and their labels, after the plot, in the axis' frame; labels that
     * would overlap move along the axis.
     */
    protected void drawAfterPlot4AlertValues(Graphics2D g2d, int index) {
        // Kept so that later band measurements use the resolution of this drawing.
        alertResolution = index;
        // One path is shared by all alerts, so each label sees those placed before it, and earlier
        // alerts keep their place.
        GeneralPath placedLabels = new GeneralPath();
        for (int i = 0; i < alertValues.length; i++) {
            ChartAlertValueGlyph alert = alertValues[i];
            Double value = alertValue(i);
            if (value == null) {
                continue;
            }
            alert.setValuAxisGlyph(this);
            alert.setIndex(i);
            alert.setIndexValue(value.doubleValue());
            alert.setAlertLabelPaths(placedLabels);
            alert.dealWithAlertLine();
            alert.draw(g2d, index);
        }
    }
}
