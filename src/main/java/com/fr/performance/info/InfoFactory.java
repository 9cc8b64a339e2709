package com.fr.performance.info;

/**
 * Makes the info objects that the performance recorders are given.
 */
public class InfoFactory {

    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static final InfoFactory INSTANCE = new InfoFactory();

    private InfoFactory() {
    }

    public static InfoFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @param exportTime   the export time in milliseconds
     * @param exportMemory the estimated memory of the export in bytes
     * @return the info of that export
     */
    public IExportInfo createExportInfo(final long exportTime, final long exportMemory) {
        // The two values are captured when the info is made and never change afterwards.
        return new IExportInfo() {
            public long getExportTime() {
                return exportTime;
            }

            public long getExportMemory() {
                return exportMemory;
            }
        };
    }
}
