package com.fr.stable.fun;

import com.fr.data.impl.Connection;

/**
 * A plug-in that chooses the SQL dialect of a database connection before the server's own choice. Named in extra.xml by the tag DialectCreator; the server keeps one.
 */
public interface DialectCreator {

    /**
     * @param connection the connection whose database is asked about
     * @return the dialect class (a com.fr.data.core.db.dialect.Dialect with a public no-argument
     * constructor) for it
     */
    Class generate(Connection connection);
}
