package com.fr.general;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An array value of the formula engine: the values of a cell range, of an expanded cell or of
 * a data column, in order. Formulas read it by index; the engine adds values as it collects
 * them.
 */
public class FArray implements Iterable, Serializable {

    private final List list;

    /**
     * An empty array.
     */
    public FArray() {
        this.list = new ArrayList();
    }

    /**
     * An array of the given values.
     *
     * @param values the values, may be null for an empty array
     */
    public FArray(Object[] values) {
        // The values are copied because Arrays.asList is fixed-size and backed by the caller's
        // array. The copy lets add work and keeps later changes to that array out.
        this.list = values == null ? new ArrayList() : new ArrayList(Arrays.asList(values));
    }

    /**
     * An array of the values of a collection, in its iteration order.
     *
     * @param values the values, may be null for an empty array
     */
    public FArray(Collection values) {
        // The values are copied, so later changes to the collection do not show here.
        this.list = values == null ? new ArrayList() : new ArrayList(values);
    }

    /**
     * The number of values.
     *
     * @return the length
     */
    public int length() {
        return list.size();
    }

    /**
     * The value at an index.
     *
     * @param index from 0
     * @return the value
     * @throws IndexOutOfBoundsException when index is not below {@link #length()}
     */
    public Object elementAt(int index) {
        return list.get(index);
    }

    /**
     * Appends a value.
     *
     * @param value the value
     */
    public void add(Object value) {
        list.add(value);
    }

    /**
     * Appends the values of another array.
     *
     * @param other the other array
     */
    public void addAll(FArray other) {
        if (other != null) {
            // The other array's values are added, not the array itself, so lengths add up: 2 and 3
            // give 5.
            list.addAll(other.list);
        }
    }

    /**
     * The values as a new list.
     *
     * @return a list that the caller may change
     */
    public List toList() {
        // A copy, so the caller's changes never reach this array.
        return new ArrayList(list);
    }

    /**
     * The values as a new array.
     *
     * @return the values
     */
    public Object[] toArray() {
        return list.toArray();
    }

    public Iterator iterator() {
        // This is the inner list's iterator. Its remove changes this array, and adding while
        // iterating throws ConcurrentModificationException.
        return list.iterator();
    }

    /**
     * Equal to another FArray with equal values ({@link ComparatorUtils#equals}) in the same order.
     */
    public boolean equals(Object obj) {
        return obj instanceof FArray && ComparatorUtils.equals(this.list, ((FArray) obj).list);
    }

    public int hashCode() {
        return list.hashCode();
    }

    /**
     * The values separated by commas, in brackets: "[1,2,3]".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            // A null value shows as "null", and a nested FArray shows in its own brackets, e.g.
            // "[1,[2,3]]".
            sb.append(list.get(i));
        }
        return sb.append(']').toString();
    }
}
