package com.fr.web.core.service;

/**
 * The progress of a long submit (a fill-in submit, an imported Excel file): the phase it is in
 * (2 the verifiers or submitters, 3 the records of one of them) and how far that phase is. The
 * submit keeps it in its parameters under {@link #ES_PROCESS_TAG}; a page asks for it meanwhile.
 */
public class ESProgressPercent {

    /** The key of the progress in the parameters and attributes of a submit. */
    public static final String ES_PROCESS_TAG = "__es_process_percent__";

    private short phase;
    private int total;
    private int current;

    /**
     * Records progress; nothing happens when there is no progress to keep (p is null).
     *
     * @param p       the progress, may be null
     * @param phase   the phase
     * @param isTotal true when n is the number of steps of the phase (which starts it), false
     *                when n is the index of the step about to run
     * @param n       the number of steps or the index of the step
     */
    public static void set(ESProgressPercent p, short phase, boolean isTotal, int n) {
        if (p != null) {
            p.update(phase, isTotal, n);
        }
    }

    /**
     * This is synchronized with the getters, so a page reading meanwhile never sees a total from
     * one update and a current from another.
     */
    private synchronized void update(short phase, boolean isTotal, int n) {
        this.phase = phase;
        if (isTotal) {
            // A new total restarts the phase at step 0.
            this.total = n;
            this.current = 0;
        } else {
            this.current = n;
        }
    }

    public synchronized short getPhase() {
        return phase;
    }

    /**
     * @return the share of the current phase done, from 0 to 1
     */
    public synchronized double getPercent() {
        // A phase with no positive total reads 0, and a step past the total is capped. For
        // example, 3 of 10 gives 0.3 and 12 of 10 gives 1.0.
        return total <= 0 ? 0 : Math.min(1.0, (double) current / total);
    }
}
