package com.fr.data.impl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The groups of one column by key: the key is the group values of the columns before it, their
 * texts joined ("" for the first column).
 */
public class GroupColumnMap {
    /**
     * Keeps insertion order; putting an existing key replaces its list.
     */
    private final Map map = new LinkedHashMap();

    public GroupList get(String key) {
        return (GroupList) map.get(key);
    }

    public void put(String key, GroupList list) {
        map.put(key, list);
    }

}
