package com.fr.chart.chartdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * GIS map data: the titled values at each address (a place, or a longitude/latitude pair) and
 * the name shown for each address. The addresses are the categories.
 */
public class GisMapChartData extends AbstractChartData implements GisMapData {
    private final List<Object> addresses = new ArrayList<Object>();
    private HashMap addressNames = new HashMap();
    private HashMap addressValues = new HashMap();
    private boolean isAddress = true;
    private boolean isLngFirst = true;

    /**
     * Replaces all data at once. A null map counts as empty, so later lookups never meet a null
     * map.
     */
    public void addGisMapData(HashMap addressNames, HashMap addressValues, boolean isAddress, boolean isLngFirst) {
        this.addressNames = addressNames == null ? new HashMap() : addressNames;
        this.addressValues = addressValues == null ? new HashMap() : addressValues;
        this.isAddress = isAddress;
        this.isLngFirst = isLngFirst;
        // The categories are the keys of the values map, in that map's iteration order. An address
        // with a name but no values is no category.
        addresses.clear();
        addresses.addAll(this.addressValues.keySet());
    }

    /** @return true when the addresses are places, false for longitude/latitude pairs */
    public boolean isAddress() {
        return isAddress;
    }

    /** @return true when a longitude/latitude pair gives the longitude first */
    public boolean isLngFirst() {
        return isLngFirst;
    }

    /** @return the address at an index of the categories, null outside them */
    public Object getAddress(int index) {
        return index >= 0 && index < addresses.size() ? addresses.get(index) : null;
    }

    /** @return the titled values at an address, null when it has none */
    public BaseMapAreaValue getAddressValue(Object address) {
        return (BaseMapAreaValue) addressValues.get(address);
    }

    public int getCategoryLabelCount() {
        return addresses.size();
    }

    /** The shown name of an address, or the address itself when it has no name. */
    public String getCategoryPresentLabel(int index) {
        Object address = index >= 0 && index < addresses.size() ? addresses.get(index) : null;
        Object name = address == null ? null : addressNames.get(address);
        return text(name == null ? address : name);
    }

    /** The series are the titles; their count is the most titles any address holds. */
    public int getSeriesCount() {
        int n = 0;
        // Only MapAreaValue entries count, so values of another kind add no series. With no
        // addresses the count is 0.
        for (Object v : addressValues.values()) {
            if (v instanceof MapAreaValue) {
                n = Math.max(n, ((MapAreaValue) v).titleValueSize());
            }
        }
        return n;
    }
}
