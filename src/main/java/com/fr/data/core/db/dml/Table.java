package com.fr.data.core.db.dml;

/**
 * A database table named in a statement, "table" or "schema.table".
 */
public class Table {

    /**
     * Kept exactly as given; no split into schema and table is done here.
     */
    private final String name;

    public Table(String name) {
        this.name = name;
    }

    /**
     * @return the table's name as given ("schema.table" or "table")
     */
    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
