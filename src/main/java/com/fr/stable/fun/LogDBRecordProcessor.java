package com.fr.stable.fun;

/**
 * A plug-in that supplies the parameters recorded with the log in the database. Named in extra.xml by the tag LogDBRecordProcessor; the server keeps one.
 */
public interface LogDBRecordProcessor {
}
