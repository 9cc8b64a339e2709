package com.fr.stable;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of compiling Java source: the error messages of the compiler; none means success.
 */
public class JavaCompileInfo {

    private final List<String> errors = new ArrayList<String>();

    /**
     * Adds an error message of the compiler; null and empty messages are ignored.
     */
    public void addError(String message) {
        // Skipping empty messages keeps a blank report from turning a successful compile into a
        // failure.
        if (StringUtils.isNotEmpty(message)) {
            errors.add(message);
        }
    }

    /**
     * Whether the source compiled: no error was reported.
     */
    public boolean isCompileSuccess() {
        return errors.isEmpty();
    }

    /**
     * "success", or the error messages one a line.
     */
    public String toString() {
        if (isCompileSuccess()) {
            return "success";
        }
        StringBuilder sb = new StringBuilder();
        for (String e : errors) {
            // A newline goes only between messages, never before the first or after the last; e.g.
            // "a", "b" gives "a\nb".
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(e);
        }
        return sb.toString();
    }
}
