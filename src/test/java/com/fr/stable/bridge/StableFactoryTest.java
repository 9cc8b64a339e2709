/*
 * Tests StableFactory's global registries, which map string keys to single objects, object
 * collections, classes to instantiate, XML tag prototypes and lists of script, style and locale
 * files. The registries are static and outlive each test, so every key here starts with test. The
 * locale checks only look at relative order because other entries may already be present. Lookups
 * by an unknown key give null or an empty array instead of failing.
 */
package com.fr.stable.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

public class StableFactoryTest {

    /** A page-like class: one constructor takes an interface and primitives. */
    public static class Page {
        final CharSequence name;
        final int index;
        final boolean flag;

        /**
         * Chosen when the first argument is declared as a CharSequence.
         */
        public Page(CharSequence name, int index, boolean flag) {
            this.name = name;
            this.index = index;
            this.flag = flag;
        }

        /**
         * Chosen for a lone String when no declared-type map is given; the index -1 shows this
         * path was taken.
         */
        public Page(String name) {
            this(name, -1, false);
        }
    }

    /** A manager-like singleton. */
    public static class Manager {
        private static final Manager INSTANCE = new Manager();

        public static Manager getInstance() {
            return INSTANCE;
        }
    }

    @Test
    public void markedObjectsAndCollections() {
        StableFactory.registerMarkedObject("test.obj", "first");
        // A second registration under the same key replaces the first.
        StableFactory.registerMarkedObject("test.obj", "second");
        assertEquals("second", StableFactory.getMarkedObject("test.obj", String.class));
        // A stored value that is not of the requested type comes back as null rather than being
        // cast.
        assertNull(StableFactory.getMarkedObject("test.obj", Integer.class));
        assertNull(StableFactory.getMarkedObject("test.none", String.class));

        StableFactory.registerMarkedObjectToCollection("test.coll", "a");
        StableFactory.registerMarkedObjectToCollection("test.coll", Integer.valueOf(1));
        StableFactory.registerMarkedObjectToCollection("test.coll", "b");
        // The typed lookup keeps first-insertion order, drops the repeated a and filters out the
        // Integer.
        StableFactory.registerMarkedObjectToCollection("test.coll", "a");
        String[] strings = StableFactory.getMarkedObjectsFromCollection("test.coll", String.class);
        assertArrayEquals(new String[]{"a", "b"}, strings);
        assertEquals(0, StableFactory.getMarkedObjectsFromCollection("test.empty", String.class).length);
    }

    @Test
    public void markedClassesAreInstantiated() {
        StableFactory.registerMarkedClass("test.page", Page.class);
        Map<String, Class<?>> declared = new HashMap<String, Class<?>>();
        // Map keys are argument positions as strings. Declaring position 0 as CharSequence lets
        // the three-argument constructor match although the value is a String.
        declared.put("0", CharSequence.class);
        // The map picks the (CharSequence, int, boolean) constructor for a String argument; wrappers match primitives.
        Page p = StableFactory.getMarkedInstanceObjectFromClass("test.page",
                new Object[]{"x", Integer.valueOf(3), Boolean.TRUE}, declared, Page.class);
        assertEquals("x", p.name);
        assertEquals(3, p.index);
        assertTrue(p.flag);
        // Without a map the argument's own class decides.
        assertEquals(-1, StableFactory.getMarkedInstanceObjectFromClass("test.page", new Object[]{"y"}, Page.class).index);
        try {
            // An argument list that fits no constructor raises IllegalStateException.
            StableFactory.getMarkedInstanceObjectFromClass("test.page", new Object[]{Integer.valueOf(1)}, Page.class);
            fail("no constructor takes an Integer alone");
        } catch (IllegalStateException expected) {
        }

        StableFactory.registerMarkedClass("test.manager", Manager.class);
        // A registered class with a static getInstance is served through it, so each lookup
        // returns the same singleton.
        assertSame(Manager.getInstance(), StableFactory.getMarkedInstanceObjectFromClass("test.manager", Manager.class));
        StableFactory.registerMarkedClass("test.list", ArrayList.class);
        Object list = StableFactory.getMarkedInstanceObjectFromClass("test.list", Object.class);
        // Without such an accessor, a new object is built on each lookup.
        assertNotSame(list, StableFactory.getMarkedInstanceObjectFromClass("test.list", Object.class));
        assertNull(StableFactory.getMarkedInstanceObjectFromClass("test.unregistered", Object.class));

        ArrayList<String> prototype = new ArrayList<String>();
        prototype.add("filled");
        StableFactory.registerXMLDescription("TestTag", prototype);
        // The tag yields a new object of the prototype's class, not a copy, so the element added
        // to the prototype is absent.
        Object fresh = StableFactory.createXmlObject("TestTag");
        assertTrue(fresh instanceof ArrayList && ((ArrayList<?>) fresh).isEmpty());
        assertNull(StableFactory.createXmlObject("NoSuchTag"));
    }

    @Test
    public void fileListsKeepFirstOrderWithoutRepeats() {
        // A module started twice registers its files twice.
        StableFactory.registerJavaScriptFiles("test.js", new String[]{"/a.js", "/b.js"});
        // Null entries are skipped.
        StableFactory.registerJavaScriptFiles("test.js", new String[]{"/c.js", null});
        StableFactory.registerJavaScriptFiles("test.js", new String[]{"/b.js", "/a.js", "/c.js"});
        // A null array is ignored.
        StableFactory.registerJavaScriptFiles("test.js", null);
        // Repeats within and across registrations are dropped, and files keep the order in which
        // they were first seen.
        assertArrayEquals(new String[]{"/a.js", "/b.js", "/c.js"}, StableFactory.getJavaScriptFiles("test.js"));
        Aggregate aggregate = StableFactory.getJavaScriptAggregate("test.js");
        assertArrayEquals(new String[]{"/a.js", "/b.js", "/c.js"}, aggregate.getFiles());
        // An aggregate built from plain file registration carries the files but no transmitter.
        assertNull(aggregate.getTransmitter());

        StableFactory.registerStyleFiles("test.css", new String[]{"/x.css", "/x.css", "/y.css"});
        assertArrayEquals(new String[]{"/x.css", "/y.css"}, StableFactory.getStyleFiles("test.css"));
        assertEquals(0, StableFactory.getStyleFiles("test.none.css").length);

        StableFactory.registerLocaleFile(new String[]{"test/locale/one"});
        // one is already registered, so only two is appended after it.
        StableFactory.registerLocaleFile(new String[]{"test/locale/two", "test/locale/one"});
        String[] locales = StableFactory.getLocaleFiles();
        int one = Arrays.asList(locales).indexOf("test/locale/one");
        assertTrue(one >= 0 && Arrays.asList(locales).indexOf("test/locale/two") == one + 1);
        // The whole locale list holds no duplicates.
        assertEquals(locales.length, new HashSet<String>(Arrays.asList(locales)).size());
    }
}
