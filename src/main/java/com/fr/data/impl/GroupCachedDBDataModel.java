package com.fr.data.impl;

import com.fr.general.data.TableDataException;

/**
 * The rows of a query read forward as a layered report asks for them, keeping whole groups: rows
 * that share the value of the key column with the last row read (the group being expanded) are
 * never dropped from the window, so the group can be read again.
 */
public class GroupCachedDBDataModel extends LayerDBDataModel {

    private final String keyColumnName;
    /**
     * -2 means not yet looked up; -1 means no column of that name, which turns grouping off.
     */
    private int keyColumn = -2;

    /**
     * @param database      the connection the query runs through
     * @param sql           the query, its parameters already put in
     * @param keyColumnName the column the rows are grouped by
     */
    public GroupCachedDBDataModel(Connection database, String sql, String keyColumnName) {
        super(database, sql);
        this.keyColumnName = keyColumnName;
    }

    /** Stops before the first row of the last row's group. */
    protected int droppable(int wanted) {
        // With no key column this keeps the plain window rule.
        int key = keyColumn();
        if (key < 0 || rows.isEmpty()) {
            return wanted;
        }
        Object last = rows.get(rows.size() - 1)[key];
        int groupStart = rows.size() - 1;
        // Walks back from the last row while the key matches. Example: 2001 rows kept, wanted
        // 1001, last 1500 rows in one group: groupStart is 501, so only 501 rows go.
        while (groupStart > 0 && equal(rows.get(groupStart - 1)[key], last)) {
            groupStart--;
        }
        // When every kept row is in one group, groupStart is 0 and nothing is dropped, so the
        // window grows with the group.
        return Math.min(wanted, groupStart);
    }

    private int keyColumn() {
        if (keyColumn == -2) {
            keyColumn = -1;
            try {
                for (int i = 0; i < getColumnCount(); i++) {
                    // Matched case-insensitively; if several columns match, the last one wins.
                    if (getColumnName(i).equalsIgnoreCase(keyColumnName)) {
                        keyColumn = i;
                    }
                }
            } catch (TableDataException e) {
                // A failed lookup is cached as -1 and is never retried.
                keyColumn = -1;
            }
        }
        return keyColumn;
    }

    private static boolean equal(Object a, Object b) {
        // Two nulls count as the same key, so null-keyed rows form one group.
        return a == null ? b == null : a.equals(b);
    }
}
