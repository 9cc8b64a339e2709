package com.fr.base;

import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The sizes of the rows (or columns) of a grid, in FU. Every index has a size: those never set
 * have the default size. Inserting an index shifts the sizes after it one place on (the new one
 * has the default size); removing one shifts them back.
 */
public class DynamicUnitList implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private FU defaultUnit;
    /** Sizes in FU of indices 0..size-1; -1 marks an index left at the default size. */
    private long[] values;
    private int size;

    /**
     * A list where every index has the default size.
     *
     * @param defaultUnit the default size
     */
    public DynamicUnitList(FU defaultUnit) {
        this(defaultUnit, 0);
    }

    /**
     * A list where every index has the default size, room kept for some indices.
     *
     * @param defaultUnit the default size
     * @param initSize    how many indices to keep room for
     */
    public DynamicUnitList(FU defaultUnit, int initSize) {
        this.defaultUnit = defaultUnit == null ? UNIT.ZERO : defaultUnit;
        // At least 8 slots, all -1, so every index reads the default size until set.
        this.values = new long[Math.max(initSize, 8)];
        Arrays.fill(this.values, -1L);
        this.size = 0;
    }

    /**
     * @return the size of the indices never set
     */
    public FU getDefaultUnit() {
        return defaultUnit;
    }

    /**
     * @return the last index whose size was set, -1 when none was (a template's XML holds the
     * sizes of the indices 0 to this one)
     */
    public int size() {
        // size counts the slots in use. After only setToFU(4, ...), size() is 4.
        return size - 1;
    }

    /**
     * @param index an index (negative ones answer zero)
     * @return its size
     */
    public FU get(int index) {
        if (index < 0) {
            return UNIT.ZERO;
        }
        // An index past size, or one marked -1, reads as the default, so spare slots never show a
        // value.
        if (index >= size || values[index] < 0) {
            return defaultUnit;
        }
        return FU.getInstance(values[index]);
    }

    /**
     * Sets the size of an index.
     *
     * @param index the index (negative ones are ignored)
     * @param unit  the size (null sets zero)
     */
    public void set(int index, UNIT unit) {
        setToFU(index, unit == null ? 0L : unit.toFU());
    }

    /**
     * Sets the size of an index in FU.
     *
     * @param index the index (negative ones are ignored)
     * @param fu    the size in FU (negative sizes set zero)
     */
    public void setToFU(int index, long fu) {
        if (index < 0) {
            return;
        }
        ensure(index + 1);
        // Clamped at 0 so a stored size never looks like the -1 marker.
        values[index] = Math.max(fu, 0L);
        if (index >= size) {
            size = index + 1;
        }
    }

    /**
     * @param from the first index
     * @param to   the index after the last
     * @return the total size of the indices [from, to)
     */
    public FU getRangeValue(int from, int to) {
        long sum = 0L;
        for (int i = Math.max(from, 0); i < to; i++) {
            sum += get(i).toFU();
        }
        return FU.getInstance(sum);
    }

    /**
     * @param count how many indices from 0
     * @return the total size of the indices [0, count)
     */
    public FU getRangeValueFromZero(int count) {
        return getRangeValue(0, count);
    }

    /**
     * @return the sizes of the indices [0, size) in pixels at 96 DPI
     */
    public int[] toDynamicPixList() {
        int[] pix = new int[size];
        for (int i = 0; i < size; i++) {
            pix[i] = get(i).toPixI(96);
        }
        return pix;
    }

    /**
     * Inserts an index of the default size; the sizes from that index on move one place on.
     *
     * @param index the index inserted
     */
    public void insert(int index) {
        // Inserting at or past size is ignored: every index there already has the default size, so
        // shifting would change nothing.
        if (index < 0 || index >= size) {
            return;
        }
        ensure(size + 1);
        // Moves size - index values one place on. With size 3, insert(1) turns [a,b,c] into
        // [a,-1,b,c].
        System.arraycopy(values, index, values, index + 1, size - index);
        values[index] = -1L;
        size++;
    }

    /**
     * Removes an index; the sizes after it move one place back.
     *
     * @param index the index removed
     */
    public void remove(int index) {
        if (index < 0 || index >= size) {
            return;
        }
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        size--;
        // The freed last slot goes back to -1, so a later set of a higher index does not bring it
        // back.
        values[size] = -1L;
    }

    private void ensure(int capacity) {
        if (capacity > values.length) {
            int old = values.length;
            // Grows to at least double the length; the new slots get -1 to keep the marker rule.
            values = Arrays.copyOf(values, Math.max(capacity, old * 2));
            Arrays.fill(values, old, values.length, -1L);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DynamicUnitList clone = (DynamicUnitList) super.clone();
        // The array is copied, so setting a size on the clone leaves this list as it is.
        clone.values = values.clone();
        return clone;
    }

    /**
     * Two lists are equal when they give every index the same size.
     */
    public boolean equals(Object o) {
        if (!(o instanceof DynamicUnitList)) {
            return false;
        }
        DynamicUnitList other = (DynamicUnitList) o;
        if (!defaultUnit.equals(other.defaultUnit)) {
            return false;
        }
        // Compares up to the longer list through get, so an index set to the default size equals
        // one never set.
        int n = Math.max(size, other.size);
        for (int i = 0; i < n; i++) {
            if (get(i).toFU() != other.get(i).toFU()) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        // Only the default unit is hashed, because lists with different used lengths can still be
        // equal.
        return defaultUnit.hashCode();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(get(i).toFU());
        }
        return sb.append("] default ").append(defaultUnit.toFU()).toString();
    }
}
