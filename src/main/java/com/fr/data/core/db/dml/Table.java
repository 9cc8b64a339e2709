package com.fr.data.core.db.dml;

/**
 * A database table named in a statement, "table" or "schema.table".
 */
public class Table implements Cloneable {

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

    public boolean equals(Object o) {
        return o instanceof Table && (name == null ? ((Table) o).name == null : name.equals(((Table) o).name));
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name;
    }
}
