package com.fr.general.sql;

import java.util.Locale;

/**
 * Helpers for the SQL text of data sets.
 */
public final class SqlUtils {

    private SqlUtils() {
    }

    /**
     * Turns a query into one that gives the same columns and no row, so that a caller that only
     * needs the columns does not fetch records: a "SELECT ..." query is wrapped as a sub-query
     * under a condition that never holds. Any other statement (a procedure call, a "WITH" query,
     * which not every database takes as a sub-query, an empty text) is given back unchanged.
     *
     * @param sql the query
     * @return the query that gives no row, or the text unchanged
     */
    public static String tryConvertToNoRecord(String sql) {
        if (sql == null) {
            return null;
        }
        String text = sql.trim();
        // Trailing semicolons cannot stand inside parentheses: "SELECT a FROM t;;" becomes "SELECT
        // * FROM (SELECT a FROM t) FR_NO_RECORD WHERE 1 = 0".
        while (text.endsWith(";")) {
            text = text.substring(0, text.length() - 1).trim();
        }
        // Locale.ENGLISH, so "select" upper-cases to "SELECT" under any default locale.
        String head = text.toUpperCase(Locale.ENGLISH);
        if (!startsWithWord(head, "SELECT")) {
            // The text comes back exactly as given, untrimmed. A query starting with "(" or a
            // comment also comes back unchanged.
            return sql;
        }
        // Many databases require a sub-query in FROM to have a name, hence the alias.
        return "SELECT * FROM (" + text + ") FR_NO_RECORD WHERE 1 = 0";
    }

    private static boolean startsWithWord(String text, String word) {
        // A whole word only: "SELECTED" and "SELECT_X" do not count, while "SELECT*" does.
        return text.startsWith(word)
                && (text.length() == word.length() || !Character.isLetterOrDigit(text.charAt(word.length()))
                && text.charAt(word.length()) != '_');
    }
}
