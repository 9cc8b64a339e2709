package com.fr.performance.info;

/**
 * What one export of a calculated report cost.
 */
public interface IExportInfo {

    /**
     * @return the export time in milliseconds
     */
    long getExportTime();

    /**
     * @return the estimated memory of the export in bytes
     */
    long getExportMemory();
}
