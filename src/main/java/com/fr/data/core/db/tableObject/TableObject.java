package com.fr.data.core.db.tableObject;

/**
 * A plug-in's description of a database table that the server's own tables are joined by. Plug-ins
 * name their implementations in extra.xml (TableObject tags); ExtraClassManager creates one of each
 * and gives them back through getTableObjects().
 */
public interface TableObject {
}
