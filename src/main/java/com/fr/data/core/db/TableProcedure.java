package com.fr.data.core.db;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.stable.StringUtils;

/**
 * A table, view or stored procedure of a database, as listed from its metadata: its schema,
 * name and kind, and the dialect that listed it (which knows how to name it in SQL).
 */
public class TableProcedure {

    private final String schema;
    private final String name;
    private final String type;
    private final Dialect dialect;

    /**
     * @param schema  the schema, null when the database has none
     * @param name    the name
     * @param type    the kind, e.g. "TABLE", "VIEW" or "PROCEDURE"
     * @param dialect the dialect of its database
     */
    public TableProcedure(String schema, String name, String type, Dialect dialect) {
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.dialect = dialect;
    }

    public String getName() {
        return name;
    }

    /**
     * @return "schema.name", or the name alone without a schema
     */
    public String toString() {
        // A null or empty schema gives the bare name: schema "dbo" and name "t" give "dbo.t". The
        // text is not quoted, so table2SQL is needed to use it in SQL.
        return StringUtils.isEmpty(schema) ? name : schema + "." + name;
    }
}
