package com.fr.data.impl;

import java.util.ArrayList;

/**
 * The groups of one column under one key of the columns before it, in the order of their first
 * rows.
 */
public class GroupList {
    private final ArrayList g = new ArrayList();

    public void add(Group group) {
        g.add(group);
    }

    /**
     * The groups (of type Group).
     */
    public ArrayList getG() {
        // The live list, not a copy.
        return g;
    }
}
