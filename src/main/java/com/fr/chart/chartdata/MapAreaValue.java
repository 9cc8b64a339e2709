package com.fr.chart.chartdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The titled values of one map area (one value per series title), in the order they were added.
 */
public class MapAreaValue implements BaseMapAreaValue, Serializable {
    private final List<MapTitleValue> titleValues = new ArrayList<MapTitleValue>();

    public MapAreaValue() {
    }

    /**
     * An area with one titled value.
     *
     * @param value the value
     */
    public MapAreaValue(MapTitleValue value) {
        addTitleValue(value);
    }

    /**
     * Adds a titled value; values of another kind are copied into a {@link MapTitleValue}.
     *
     * @param value the value
     */
    public void addTitleValue(BaseMapTitleValue value) {
        // Null is ignored. A value of another kind is copied with its title, number and string, so
        // the list holds only MapTitleValue.
        if (value instanceof MapTitleValue) {
            titleValues.add((MapTitleValue) value);
        } else if (value != null) {
            MapTitleValue copy = new MapTitleValue(value.getTitle(), value.getValue());
            copy.setStringValue(value.getStringValue());
            titleValues.add(copy);
        }
    }

    /**
     * @return the number of titled values
     */
    public int titleValueSize() {
        return titleValues.size();
    }

    /**
     * @return true when the area has no titled value
     */
    public boolean isTitleValueNull() {
        return titleValues.isEmpty();
    }

    /**
     * @param index the position
     * @return the titled value at a position
     */
    public MapTitleValue getTitleValue(int index) {
        // Throws outside the range, unlike getTitleValueByIndex.
        return titleValues.get(index);
    }

    /**
     * @param index the position
     * @return the number of the titled value at a position, 0 when there is none
     */
    public double getTitleValueByIndex(int index) {
        // Outside the range this gives 0, which cannot be told from a stored zero.
        return index >= 0 && index < titleValues.size() ? titleValues.get(index).getValue() : 0;
    }
}
