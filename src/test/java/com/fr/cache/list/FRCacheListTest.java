/*
 * Checks that a list keeping two elements in memory still returns all six in order, null and an
 * unserializable object included, and holds none after release.
 */
package com.fr.cache.list;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class FRCacheListTest {

    @Test
    public void elementsPastTheMemoryLimitComeBackFromTheFile() {
        FRCacheList list = new FRCacheList(2, "test");
        Object unserializable = new Object();
        list.addAll(Arrays.asList("a", Integer.valueOf(2), "c", null, unserializable, Double.valueOf(6.5)));
        assertEquals(6, list.size());
        assertEquals(Arrays.asList("a", Integer.valueOf(2), "c", null, unserializable, Double.valueOf(6.5)), list);
        list.release();
        assertEquals(0, list.size());
    }
}
