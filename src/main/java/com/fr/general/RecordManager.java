package com.fr.general;

/**
 * Where the execute log goes. {@link FRLogger#getRecordManager()} gives the one in use; a log
 * database can put itself in place with {@link FRLogger#setRecordManager(RecordManager)}.
 */
public interface RecordManager {

    /**
     * Records one run of a template.
     *
     * @param path the template's path
     * @param type what kind of run it was
     * @param info parameters, duration and SQL of the run
     */
    void recordExecuteInfo(String path, DeclareRecordType type, ExecuteInfo info);
}
