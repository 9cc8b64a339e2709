/*
 * Checks general helpers by example. Utils parses text and objects into numbers, BaseUtils decodes
 * JSON, deep-copies arrays and reshapes lists, and setting the current Env through FRContext
 * reaches GeneralContext and its listeners.
 */
package com.fr.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.stable.EnvChangedListener;
import com.fr.general.GeneralContext;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class BaseUtilsTest {

    @Test
    public void numbersFromText() {
        // Surrounding spaces and a leading plus are accepted. The type widens with size: Integer,
        // then Long past the int range (3000000000 > 2147483647), then BigInteger. Fractions and
        // exponents such as 1e3 give a Double.
        assertEquals(Integer.valueOf(12), Utils.string2Number(" 12 "));
        assertEquals(Integer.valueOf(7), Utils.string2Number("+7"));
        assertEquals(Long.valueOf(3000000000L), Utils.string2Number("3000000000"));
        assertEquals(new BigInteger("123456789012345678901234"), Utils.string2Number("123456789012345678901234"));
        assertEquals(Double.valueOf(-3.5), Utils.string2Number("-3.5"));
        assertEquals(Double.valueOf(1000), Utils.string2Number("1e3"));
        // Trailing letters, NaN, empty text and null all give null rather than throwing.
        assertNull(Utils.string2Number("12a"));
        assertNull(Utils.string2Number("NaN"));
        assertNull(Utils.string2Number(""));
        assertNull(Utils.string2Number(null));

        // The boolean decides whether text that is not a number gives null or Integer 0.
        // Boolean.TRUE counts as 1.
        assertNull(Utils.objectToNumber("x", true));
        assertEquals(Integer.valueOf(0), Utils.objectToNumber("x", false));
        assertEquals(Integer.valueOf(0), Utils.objectToNumber(null, false));
        assertEquals(Integer.valueOf(1), Utils.objectToNumber(Boolean.TRUE, true));
        assertEquals(Double.valueOf(2.5), Utils.objectToNumber("2.5", true));
    }

    @Test
    public void jsonArraysAndCopies() throws Exception {
        // Nested JSON arrays become nested FArrays and JSON null becomes a null element. A null
        // JSONArray gives an empty FArray.
        Object decoded = BaseUtils.jsonDecode("[1, \"a\", [2, null]]");
        FArray array = BaseUtils.JSONArrayToFArray((JSONArray) decoded);
        assertEquals(3, array.length());
        assertEquals("a", array.elementAt(1));
        FArray inner = (FArray) array.elementAt(2);
        assertEquals(2, inner.elementAt(0));
        assertNull(inner.elementAt(1));
        assertEquals(0, BaseUtils.JSONArrayToFArray(null).length());
        assertEquals("text", BaseUtils.jsonDecode("\"text\""));

        Date date = new Date(5);
        Object[] values = {date, "s", new int[]{1}};
        // The copy is deep for the array, the Date and the int[]. The String, however, remains the
        // very same instance.
        Object[] copy = (Object[]) BaseUtils.cloneObject(values);
        assertNotSame(values, copy);
        assertNotSame(date, copy[0]);
        assertEquals(date, copy[0]);
        assertSame("s", copy[1]);
        assertArrayEquals(new int[]{1}, (int[]) copy[2]);
        assertNotSame(values[2], copy[2]);

        // Each entry becomes a row: a List or Object[] gives its elements, null gives an empty
        // row, and any other object gives a one-element row.
        Object[][] rows = BaseUtils.list2Array2D(Arrays.asList(Arrays.asList(1, 2), new Object[]{3}, null, "x"));
        assertEquals(2, rows[0].length);
        assertEquals(3, rows[1][0]);
        assertEquals(0, rows[2].length);
        assertEquals("x", rows[3][0]);
        // Both CRLF and a lone CR become LF. A resource that does not exist reads as empty text,
        // not null.
        assertEquals("a\nb\nc", BaseUtils.textToString("a\r\nb\rc"));
        assertEquals("", BaseUtils.readResourceAsString("/no/such/file.js"));
    }

    @Test
    public void envSwitchTellsListeners() {
        final AtomicInteger told = new AtomicInteger();
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                told.incrementAndGet();
            }
        });
        // The proxy answers getPath with a fixed path and every other Env method with null.
        Env env = (Env) Proxy.newProxyInstance(Env.class.getClassLoader(), new Class<?>[]{Env.class},
                (proxy, method, args) -> "getPath".equals(method.getName()) ? "/tmp/WEB-INF" : null);
        FRContext.setCurrentEnv(env);
        assertSame(env, FRContext.getCurrentEnv());
        assertEquals("/tmp/WEB-INF", GeneralContext.getEnvProvider().getPath());
        // This checks for at least one call, not exactly one, since the count depends on how many
        // env changes reach the registered listener.
        assertTrue(told.get() >= 1);
    }
}
