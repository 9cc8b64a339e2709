package com.fr.cache.list;

import java.util.Arrays;

/**
 * A growable list of primitive ints.
 */
public class IntList {
    private static final int MAX_CACHE = 1024;
    private static int[] rangeCache = new int[0];

    private int[] data;
    private int size;

    public IntList() {
        this(10);
    }

    /**
     * An empty list with room for the given number of values.
     */
    public IntList(int capacity) {
        // At least one slot, so a capacity of zero or below does not throw
        // NegativeArraySizeException.
        data = new int[Math.max(capacity, 1)];
    }

    private void ensure(int capacity) {
        if (capacity > data.length) {
            // Grows to the larger of the need and double the size. For example, 10 slots become
            // 20.
            data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
        }
    }

    /**
     * Appends a value.
     */
    public void add(int value) {
        ensure(size + 1);
        data[size++] = value;
    }

    public int get(int index) {
        check(index);
        return data[index];
    }

    public void set(int index, int value) {
        check(index);
        data[index] = value;
    }

    private void check(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
    }

    public int size() {
        return size;
    }

    public void clear() {
        // Only the size is reset; the array keeps its capacity and old values.
        size = 0;
    }

    /**
     * The first index of a value, or -1.
     */
    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public boolean contain(int value) {
        return indexOf(value) >= 0;
    }

    /**
     * Sorts the values in ascending order.
     */
    public void sort() {
        Arrays.sort(data, 0, size);
    }

    /**
     * A copy of the values.
     */
    public int[] toArray() {
        return Arrays.copyOf(data, size);
    }

    /**
     * The list of the decimal numbers in a text, parted by a separator ("1,3,5" with ','); empty
     * parts are skipped.
     *
     * @throws NumberFormatException when a part is not a whole number
     */
    public static IntList toIntListDecimal(String text, char separator) {
        IntList list = new IntList();
        if (text == null) {
            return list;
        }
        int start = 0;
        // i runs up to text.length() inclusive so that the part after the last separator is read.
        // For example, "1,,3," with ',' gives [1, 3].
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == separator) {
                String part = text.substring(start, i).trim();
                if (part.length() > 0) {
                    list.add(Integer.parseInt(part));
                }
                start = i + 1;
            }
        }
        return list;
    }

    /**
     * The ints from start (inclusive) to end (exclusive); empty when end &lt;= start.
     */
    public static int[] range(int start, int end) {
        if (end <= start) {
            return new int[0];
        }
        int[] r = new int[end - start];
        for (int i = 0; i < r.length; i++) {
            r[i] = start + i;
        }
        return r;
    }

    /**
     * The ints 0 .. length-1. Short ranges are copied from a shared cache, so callers may change
     * the array they get.
     */
    public static int[] getRangeFromCache(int length) {
        if (length <= 0) {
            return new int[0];
        }
        if (length > MAX_CACHE) {
            // Above 1024 a new array is built every time.
            return range(0, length);
        }
        // The cache is read once into a local. Once built it always holds 0..1023, so it is filled
        // at most once.
        int[] cache = rangeCache;
        if (cache.length < length) {
            synchronized (IntList.class) {
                if (rangeCache.length < length) {
                    rangeCache = range(0, MAX_CACHE);
                }
                cache = rangeCache;
            }
        }
        // A copy is returned so that callers cannot change the shared cache.
        return Arrays.copyOf(cache, length);
    }

    public String toString() {
        return Arrays.toString(toArray());
    }
}
