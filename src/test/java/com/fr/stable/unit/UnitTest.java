/*
 * Tests the length units, which all convert to FU, the integer measure in which arithmetic is done
 * and results are returned. From the asserted values, one point is 38100 FU and one inch is 72
 * points, or 2743200 FU.
 */
package com.fr.stable.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UnitTest {

    @Test
    public void arithmeticGivesFU() {
        // One point is 38100 FU, so adding 100 FU gives 38200, and 100 FU minus the point gives
        // -38000.
        FU sum = new PT(1).add(FU.getInstance(100));
        assertEquals(38200L, sum.toFU());
        FU diff = FU.getInstance(100).subtract(new PT(1));
        assertEquals(-38000L, diff.toFU());
        assertTrue(diff.less_than_zero() && !diff.more_than_zero() && !diff.equal_zero());
        assertTrue(UNIT.ZERO.equal_zero());
        // Units of different kinds compare equal when their FU values match.
        assertEquals(new PT(1), FU.getInstance(38100));
        UNIT big = new INCH(1);
        // 71 points fall short of the 72 in an inch. max returns the larger argument itself and
        // treats null as the smaller.
        assertSame(big, UNIT.max(new PT(71), big));
        assertSame(big, UNIT.max(null, big));
    }

    @Test
    public void conversions() {
        assertEquals(381000L, new PT(10).toFU());
        assertEquals(UNIT.FU_PER_INCH, new INCH(1).toFU());
        assertEquals(96, new INCH(1).toPixI(96));
        assertEquals(72f, new INCH(1).toPixF(72), 0f);
        assertEquals(UNIT.FU_PER_INCH, FU.valueOfPix(96, 96).toFU());
        // 476250 / 38100 = 12.5 points.
        assertEquals(12.5f, PT.valueOfFU(476250).getValue(), 0f);
        // one pixel at 96 dpi is 28575 FU: pixels round to the nearest
        assertEquals(0, FU.toPixI(14287, 96));
        assertEquals(1, FU.toPixI(14288, 96));
        // A full negative pixel, -28575 FU, gives -1.
        assertEquals(-1, FU.getInstance(-28575).toPixI(96));
    }

    @Test
    public void rectangleCloneIsIndependent() {
        UnitRectangle r = new UnitRectangle(FU.getInstance(1), FU.getInstance(2), FU.getInstance(3), FU.getInstance(4));
        UnitRectangle c = (UnitRectangle) r.clone();
        assertNotSame(r, c);
        assertEquals(r, c);
        // Reassigning the clone's width leaves r at 3 FU and makes the two unequal, so equals
        // compares the sizes.
        c.width = c.width.subtract(UNITConstants.DELTA);
        assertEquals(3L, r.width.toFU());
        assertFalse(r.equals(c));
        // A default dimension starts at zero width.
        assertTrue(new UNITDimension().width.equal_zero());
    }
}
