package com.fr.report.cell;

import com.fr.base.Formula;
import com.fr.general.FArray;
import com.fr.stable.Primitive;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class CellElementValueConverterTest {

    @Test
    public void cellsBecomeTheirValues() {
        Formula f = new Formula("=1+1");
        // The result is set by hand; the converter is expected to give back 2, the stored result.
        f.setResult(Integer.valueOf(2));
        // All cells sit at (0, 0); position plays no part in the conversion.
        CellElement a = new DefaultTemplateCellElement(0, 0, "x");
        CellElement b = new DefaultTemplateCellElement(0, 0, f);
        CellElement empty = new DefaultTemplateCellElement(0, 0, null);
        CellElementValueConverter converter = new CellElementValueConverter();

        // one cell: its value, a formula its result, no value Primitive.NULL
        assertEquals(Integer.valueOf(2), converter.result2Value(b));
        // One cell with no value gives Primitive.NULL, not null.
        assertSame(Primitive.NULL, converter.result2Value(new CellElement[]{empty}));
        // several cells (also inside an FArray) give an FArray of values
        assertEquals(Arrays.asList("x", Integer.valueOf(2)), ((FArray) converter.result2Value(new CellElement[]{a, b})).toList());
        assertEquals(Arrays.asList("x", "y"), ((FArray) converter.result2Value(new FArray(new Object[]{a, "y"}))).toList());
        // A value that is not a cell passes through unchanged.
        assertEquals("plain", converter.result2Value("plain"));

        // keepArray: always an array; otherwise one cell is bare and none is null
        assertEquals(Arrays.asList("x"), ((FArray) CellElementValueConverter.cv_of_ce_array(new CellElement[]{a}, true)).toList());
        assertEquals(0, ((FArray) CellElementValueConverter.cv_of_ce_array(new CellElement[0], true)).length());
        // With keepArray false, an empty array gives null, unlike Primitive.NULL for one empty
        // cell.
        assertNull(CellElementValueConverter.cv_of_ce_array(new CellElement[0], false));
        assertEquals("x", CellElementValueConverter.cv_of_ce_array(new CellElement[]{a}, false));
    }
}
