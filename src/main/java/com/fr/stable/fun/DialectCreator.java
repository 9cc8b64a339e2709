package com.fr.stable.fun;

/**
 * A plug-in that chooses the SQL dialect of a database connection before the server's own choice. Named in extra.xml by the tag DialectCreator; the server keeps one.
 */
public interface DialectCreator {
}
