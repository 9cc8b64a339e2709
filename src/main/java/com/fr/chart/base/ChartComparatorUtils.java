package com.fr.chart.base;

import java.awt.Shape;
import java.awt.geom.PathIterator;

/**
 * Comparisons the chart parts need beyond equals: shapes compare by their outline.
 */
public class ChartComparatorUtils {

    private ChartComparatorUtils() {
    }

    /**
     * Whether two shapes have the same outline: both null, equal by equals, or the same path
     * segment by segment.
     *
     * @param s1 a shape
     * @param s2 another shape
     * @return true when the outlines match
     */
    public static boolean equals(Shape s1, Shape s2) {
        // Two nulls are equal; a single null is not equal to a shape.
        if (s1 == null || s2 == null) {
            return s1 == s2;
        }
        if (s1.equals(s2)) {
            return true;
        }
        // A null transform yields the raw path coordinates.
        PathIterator p1 = s1.getPathIterator(null);
        PathIterator p2 = s2.getPathIterator(null);
        // Different winding rules fill different areas from the same segments, so the shapes
        // differ.
        if (p1.getWindingRule() != p2.getWindingRule()) {
            return false;
        }
        double[] c1 = new double[6];
        double[] c2 = new double[6];
        while (!p1.isDone() && !p2.isDone()) {
            int t1 = p1.currentSegment(c1);
            int t2 = p2.currentSegment(c2);
            if (t1 != t2) {
                return false;
            }
            // Only the coordinates the segment type uses are compared, so values left in the
            // arrays by earlier segments are ignored.
            for (int i = 0; i < points(t1) * 2; i++) {
                // Double.compare treats NaN as equal to NaN but 0.0 as different from -0.0.
                if (Double.compare(c1[i], c2[i]) != 0) {
                    return false;
                }
            }
            p1.next();
            p2.next();
        }
        // A path that ends earlier than the other one is a different outline.
        return p1.isDone() && p2.isDone();
    }

    private static int points(int segmentType) {
        switch (segmentType) {
            case PathIterator.SEG_MOVETO:
            case PathIterator.SEG_LINETO:
                return 1;
            case PathIterator.SEG_QUADTO:
                return 2;
            case PathIterator.SEG_CUBICTO:
                return 3;
            default:
                return 0;
        }
    }
}
