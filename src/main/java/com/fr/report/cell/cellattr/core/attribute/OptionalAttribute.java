package com.fr.report.cell.cellattr.core.attribute;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The optional attributes of a cell, by key (see {@link CellElementAttribute}); most cells have
 * few or none, so they are kept apart from the cell's fixed fields.
 */
public class OptionalAttribute implements Cloneable {

    /**
     * Entries are keyed by name, so keys from different sets with one name reach the same entry.
     * Insertion order is kept, and setting a key again does not move it.
     */
    private LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

    /**
     * @return the attribute of that key, or null
     */
    public Object get(CellElementAttribute key) {
        // A null key gives null.
        return key == null ? null : map.get(key.getName());
    }

    /**
     * Sets the attribute of a key; a null value removes it.
     */
    public void put(CellElementAttribute key, Object value) {
        if (key == null) {
            return;
        }
        // A null value removes the entry, so a null from get means the attribute is not set.
        if (value == null) {
            map.remove(key.getName());
        } else {
            map.put(key.getName(), value);
        }
    }

    /**
     * Removes the attribute of a key.
     *
     * @return the attribute removed, or null
     */
    public Object remove(CellElementAttribute key) {
        return key == null ? null : map.remove(key.getName());
    }

    /**
     * @return whether no attribute is set
     */
    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * @return a new holder with the attributes a cell of a page result keeps (same values)
     */
    public OptionalAttribute lightClone4Page() {
        return lightClone(PageCellElementAttribute.ALL);
    }

    /**
     * @return a new holder with the attributes a cell of an analysis result keeps (same values)
     */
    public OptionalAttribute lightClone4Analy() {
        return lightClone(AnalyCellElementAttribute.ALL);
    }

    /**
     * @return a new holder with the attributes a cell of a fill-in result keeps (same values)
     */
    public OptionalAttribute lightClone4Write() {
        return lightClone(WriteCellElementAttribute.ALL);
    }

    /**
     * Only keys in the list are kept, and unset ones are skipped. Values are shared, so changing
     * one through the light clone changes it here too.
     */
    private OptionalAttribute lightClone(CellElementAttribute[] keys) {
        OptionalAttribute o = new OptionalAttribute();
        for (CellElementAttribute key : keys) {
            Object value = get(key);
            if (value != null) {
                o.map.put(key.getName(), value);
            }
        }
        return o;
    }

    /**
     * @return the attributes by name, in the order they were set
     */
    protected Map<String, Object> entries() {
        return map;
    }

    /**
     * A copy whose attributes that can be cloned are cloned.
     */
    public Object clone() throws CloneNotSupportedException {
        OptionalAttribute o = (OptionalAttribute) super.clone();
        // A new map keeps the copy's puts and removes from touching this holder.
        o.map = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            o.map.put(e.getKey(), cloneValue(e.getValue()));
        }
        return o;
    }

    private static Object cloneValue(Object v) throws CloneNotSupportedException {
        if (v instanceof Cloneable) {
            try {
                // A public clone is called by reflection. If the value's clone is not public or
                // throws, the value is shared instead of copied.
                return v.getClass().getMethod("clone").invoke(v);
            } catch (ReflectiveOperationException e) {
                return v;
            }
        }
        return v;
    }

    public boolean equals(Object o) {
        // Names and values are compared, and insertion order does not affect map equality.
        return o instanceof OptionalAttribute && map.equals(((OptionalAttribute) o).map);
    }

    public int hashCode() {
        return map.hashCode();
    }
}
