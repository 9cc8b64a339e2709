/*
 * Exercises the package's static helpers for strings, arrays, paths, locales, colours, files,
 * reflection and bracketed-hex text encoding, plus two insertion-ordered collections. Each test
 * stands alone, and the file test works in its own temporary folder and deletes it at the end.
 */
package com.fr.stable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Locale;

import org.junit.Test;

public class StableHelpersTest {

    @Test
    public void blankAndEmptyDiffer() {
        // isEmpty only accepts null or zero length, while isBlank also accepts whitespace.
        assertTrue(StringUtils.isEmpty(null) && StringUtils.isEmpty(""));
        assertFalse(StringUtils.isEmpty(" "));
        assertTrue(StringUtils.isBlank(" \t\n") && StringUtils.isBlank(null));
        assertTrue(StringUtils.isNotBlank(" a "));
    }

    @Test
    public void addAllIsTypedByTheFirstArray() {
        // The result's component type comes from the first array, so Integers joined onto a Number
        // array give a Number[]. When the first array is null the second's type is used, and a
        // null second array gives the first's contents.
        Number[] joined = (Number[]) ArrayUtils.addAll(new Number[]{1}, new Integer[]{2, 3});
        assertArrayEquals(new Number[]{1, 2, 3}, joined);
        String[] copy = (String[]) ArrayUtils.addAll(null, new String[]{"a"});
        assertArrayEquals(new String[]{"a"}, copy);
        assertArrayEquals(new String[]{"a"}, (String[]) ArrayUtils.addAll(new String[]{"a"}, null));
        try {
            // Joining elements that do not fit the first array's component type fails with
            // IllegalArgumentException rather than a later cast error.
            ArrayUtils.addAll(new String[]{"a"}, new Integer[]{1});
            fail("an Integer does not fit in a String array");
        } catch (IllegalArgumentException expected) {
        }
        assertArrayEquals(new int[]{1, 2, 3}, ArrayUtils.addAll(new int[]{1}, new int[]{2, 3}));
        String[] added = (String[]) ArrayUtils.add(new String[]{"a"}, "b");
        assertArrayEquals(new String[]{"a", "b"}, added);
        // The last 1 in {0, 0, 1, 1, 2} is at index 3; a value that is absent gives -1.
        assertEquals(3, ArrayUtils.lastIndexOf(new int[]{0, 0, 1, 1, 2}, 1));
        assertEquals(-1, ArrayUtils.lastIndexOf(new int[]{0}, 5));
        assertEquals(0, ArrayUtils.getLength(null));
    }

    @Test
    public void pathsJoinAndTextsSplit() {
        // Slashes between parts collapse to one, backslashes become slashes, null or empty parts
        // are skipped and a trailing slash is dropped, while the first part's leading slash is
        // kept.
        assertEquals("/env/WEB-INF/reportlets/a.cpt", StableUtils.pathJoin("/env/WEB-INF/", "/reportlets", "a.cpt"));
        assertEquals("resources/chartmapsvg", StableUtils.pathJoin(null, "", "resources\\", "chartmapsvg/"));
        assertEquals("a", StableUtils.pathJoin("", "a"));
        // Empty pieces are kept, including the one after a trailing separator, so "100,,200,"
        // yields four entries. A multi-character separator is matched whole, and text without it
        // comes back as one piece.
        assertArrayEquals(new String[]{"100", "", "200", ""}, StableUtils.splitString("100,,200,", ','));
        assertArrayEquals(new String[]{"f()", "msg"}, StableUtils.splitString("f(),,.,,msg", ",,.,,"));
        assertArrayEquals(new String[]{"a.b"}, StableUtils.splitString("a.b", "|"));
        assertTrue(StableUtils.canBeFormula("=A1"));
        // A formula needs text after the leading '='.
        assertFalse(StableUtils.canBeFormula("=") || StableUtils.canBeFormula("ds1"));
        assertEquals(new Locale("zh", "CN"), StableUtils.createLocale("zh_CN"));
        // Both underscore and hyphen separate language from country.
        assertEquals(new Locale("en", "US"), StableUtils.createLocale("en-US"));
        assertEquals("rgb(1,2,3)", StableUtils.javaColorToCSSColor(new Color(1, 2, 3)));
        // A colour that is not fully opaque switches to rgba, with alpha 128 written as 0.5.
        assertEquals("rgba(1,2,3,0.5)", StableUtils.javaColorToCSSColor(new Color(1, 2, 3, 128)));
    }

    @Test
    public void filesAreMadeAndDeletedWithTheirFolders() throws Exception {
        File root = Files.createTempDirectory("stable").toFile();
        File f = new File(root, "x/y/z.txt");
        // The missing folders x and y are created along with the file.
        assertTrue(StableUtils.makesureFileExist(f));
        assertTrue(f.isFile());
        // Deleting a folder removes its contents too, so x goes away even though it still holds
        // y/z.txt.
        assertTrue(StableUtils.deleteFile(new File(root, "x")));
        assertFalse(new File(root, "x").exists());
        assertTrue(StableUtils.deleteFile(root));
    }

    /** A class with its own singleton accessor. */
    public static class Single {
        static final Single INSTANCE = new Single();

        public static Single getInstance() {
            return INSTANCE;
        }
    }

    @Test
    public void instancesComeFromTheSingletonOrTheConstructor() {
        // A class with a static getInstance yields that singleton; a class without one gets a new
        // object from its no-argument constructor.
        assertSame(Single.INSTANCE, StableUtils.getInstance(Single.class));
        assertTrue(StableUtils.getInstance(StringBuilder.class) instanceof StringBuilder);
        // The check asks whether the first class can be used as the second, so Integer is a Number
        // but not the other way round.
        assertTrue(StableUtils.classInstanceOf(Integer.class, Number.class));
        assertFalse(StableUtils.classInstanceOf(Number.class, Integer.class));
    }

    @Test
    public void cjkEncodingRoundTrips() {
        String text = "报表[1]?a=b&c=数据";
        String encoded = CodeUtils.cjkEncode(text);
        // Each non-ASCII character becomes its lowercase hex code in brackets, and a literal '['
        // becomes [5b]. A plain ']' and ASCII punctuation stay as they are, and decoding never
        // mistakes text for an escape.
        assertEquals("[62a5][8868][5b]1]?a=b&c=[6570][636e]", encoded);
        assertEquals(text, CodeUtils.cjkDecode(encoded));
        // a '[' that starts no escape stays
        assertEquals("[x] [1234567]", CodeUtils.cjkDecode("[x] [1234567]"));
        // decodeText also turns %u-prefixed hex into characters, leaves a plain %20 alone and
        // understands the bracket form.
        assertEquals("报 %20", CodeUtils.decodeText("%u62a5 %20"));
        assertEquals("报", CodeUtils.decodeText("[62a5]"));
    }

    @Test
    public void orderedCollectionsKeepFirstInsertion() {
        ListSet<String> set = new ListSet<String>();
        // add reports whether the element was new; a repeat leaves the element at its first
        // position.
        assertTrue(set.add("b"));
        set.add("a");
        assertFalse(set.add("b"));
        // Index access follows insertion order: b came first and a second.
        assertEquals("a", set.get(1));
        Iterator<String> it = set.iterator();
        it.next();
        // Removing through the iterator also drops the element from lookups, so contains no longer
        // finds it.
        it.remove();
        assertEquals("[a]", set.toString());
        assertFalse(set.contains("b"));

        ListMap<String, Integer> map = new ListMap<String, Integer>(2);
        map.put("z", 1);
        map.put("y", 2);
        // Putting an existing key replaces its value but keeps its position, so z stays first.
        map.put("z", 3);
        assertEquals(Integer.valueOf(3), map.getByIndex(0));
        assertEquals("{z=3, y=2}", map.toString());
        map.remove("z");
        // Removing a key shifts later entries down, so y moves to index 0.
        assertEquals(Integer.valueOf(2), map.getByIndex(0));
        assertEquals(1, map.size());
    }
}
