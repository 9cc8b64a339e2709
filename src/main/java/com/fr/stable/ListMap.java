/*
 * Keeps a list of keys in first-put order beside a hash map of the values, and every change
 * updates both so that they always hold the same keys. The list gives the order and the positions,
 * and the map gives the lookups. The entry iterator walks the list, and its remove and setValue
 * write through to both.
 */
package com.fr.stable;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A map that keeps its keys in the order they were first put and can be read by position.
 * Putting a value under a key that is already there replaces the value and keeps the position.
 */
public class ListMap<K, V> extends AbstractMap<K, V> {

    private final List<K> keys;
    private final Map<K, V> map;

    public ListMap() {
        this(16);
    }

    /**
     * @param capacity the number of entries expected
     */
    public ListMap(int capacity) {
        int c = Math.max(capacity, 0);
        keys = new ArrayList<K>(c);
        // Sized so that c entries fit under the map's default load factor of 0.75 without a rehash
        // (30 gives 41), and never below 16.
        map = new HashMap<K, V>(Math.max(16, c * 4 / 3 + 1));
    }

    public V put(K key, V value) {
        // Tests for the key rather than relying on what put returns, since a key that is stored
        // with a null value would also give null.
        if (!map.containsKey(key)) {
            keys.add(key);
        }
        return map.put(key, value);
    }

    public V get(Object key) {
        return map.get(key);
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public V remove(Object key) {
        if (!map.containsKey(key)) {
            return null;
        }
        // Removing from the list by value scans it, so this takes time in proportion to the size.
        keys.remove(key);
        return map.remove(key);
    }

    public void clear() {
        keys.clear();
        map.clear();
    }

    public int size() {
        return keys.size();
    }

    /**
     * The value at the given position (in the order the keys were first put).
     */
    public V getByIndex(int index) {
        return map.get(keys.get(index));
    }

    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            public int size() {
                return keys.size();
            }

            public Iterator<Map.Entry<K, V>> iterator() {
                return new Iterator<Map.Entry<K, V>>() {
                    private int next = 0;
                    private int last = -1;

                    public boolean hasNext() {
                        return next < keys.size();
                    }

                    public Map.Entry<K, V> next() {
                        if (next >= keys.size()) {
                            throw new NoSuchElementException();
                        }
                        last = next++;
                        final K key = keys.get(last);
                        // setValue also writes into the map and returns the map's previous value.
                        return new SimpleEntry<K, V>(key, map.get(key)) {
                            public V setValue(V value) {
                                super.setValue(value);
                                return map.put(key, value);
                            }
                        };
                    }

                    public void remove() {
                        if (last < 0) {
                            throw new IllegalStateException();
                        }
                        map.remove(keys.remove(last));
                        // Steps back so that the entry which moved into the freed slot is not
                        // skipped: with keys a, b, c, removing b leaves next at 1, which now holds
                        // c.
                        next = last;
                        last = -1;
                    }
                };
            }
        };
    }
}
