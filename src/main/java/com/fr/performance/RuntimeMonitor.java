package com.fr.performance;

import com.fr.base.FRContext;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.performance.dao.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Watches the calculation as it runs: counts the expanded elements (BE) and result boxes (BoxCE)
 * that the engine creates, and every {@link #CHECK_INTERVAL} of them looks at the used heap. When
 * the heap passes the threshold (by default 90% of the most the JVM may use) it writes one
 * over-memory record (FileManager's over-memory file: INFO_MARK, then UTF-8 lines) and logs a
 * warning; the next record is written only after the heap has gone back under the threshold.
 */
public class RuntimeMonitor {

    /**
     * How many added elements between two looks at the heap.
     */
    public static final int CHECK_INTERVAL = 4096;

    private static final RuntimeMonitor INSTANCE = new RuntimeMonitor();

    private final AtomicLong beCount = new AtomicLong();
    private final AtomicLong boxCeCount = new AtomicLong();
    /**
     * Counts the elements added since the last look at the heap. It is set back to 0, not reduced
     * by CHECK_INTERVAL.
     */
    private final AtomicLong sinceCheck = new AtomicLong();
    /**
     * Dividing before multiplying keeps the result within a long even when maxMemory reports
     * Long.MAX_VALUE for no limit. For example, a 1,000,000,000-byte maximum gives 900,000,000.
     */
    private volatile long memoryThreshold = Runtime.getRuntime().maxMemory() / 10 * 9;
    private volatile boolean overMemory;

    private RuntimeMonitor() {
    }

    public static RuntimeMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Counts expanded elements that were just created.
     */
    public void checkAddBeCount(int count) {
        beCount.addAndGet(count);
        check(count);
    }

    /**
     * Counts result boxes that were just created.
     */
    public void checkAddBoxCeCount(int count) {
        boxCeCount.addAndGet(count);
        check(count);
    }

    /**
     * @param bytes used heap above which the monitor records an over-memory state
     */
    public void setMemoryThreshold(long bytes) {
        this.memoryThreshold = bytes;
    }

    public boolean isOverMemory() {
        return overMemory;
    }

    private void check(int count) {
        // One call adding CHECK_INTERVAL or more elements triggers a look on every such call.
        if (sinceCheck.addAndGet(count) < CHECK_INTERVAL) {
            return;
        }
        // Any overshoot is dropped: adds of 4000 and then 200 reach 4200, and counting restarts at
        // 0.
        sinceCheck.set(0);
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        // Going back under the threshold clears the state, so the next crossing writes a new
        // record.
        if (used <= memoryThreshold) {
            overMemory = false;
            return;
        }
        // Only the first thread to see the heap over the threshold in one crossing goes on to log
        // and write the record.
        synchronized (this) {
            if (overMemory) {
                return;
            }
            overMemory = true;
        }
        // Built outside the lock, so other threads are not held up while the record is made.
        String info = "time: " + new Date() + "\nthread: " + Thread.currentThread().getName()
                + "\nusedMemory: " + used + "\nmaxMemory: " + runtime.maxMemory()
                + "\nbeCount: " + beCount.get() + "\nboxCeCount: " + boxCeCount.get() + "\n";
        FRLogger.getLogger().warn("Memory over " + memoryThreshold + " bytes while calculating: " + info);
        if (FRContext.getCurrentEnv() == null) {
            // no environment folder to keep the record in; the warning stands for it
            return;
        }
        try {
            writeOverMemoryFile(info);
        } catch (Exception e) {
            // the warning above stays; a server without a writable environment keeps running
            FRLogger.getLogger().error("Over-memory record not written: " + e.getMessage(), e);
        }
    }

    private static void writeOverMemoryFile(String info) throws IOException {
        File file = FileManager.createOverMemoryFile();
        try (OutputStream out = new FileOutputStream(file)) {
            // The mark is written before the UTF-8 text, matching the record layout described
            // above.
            out.write(FileManager.INFO_MARK);
            out.write(info.getBytes(FileManager.CHARSET));
        }
    }

    /**
     * The counts so far, the heap and whether the monitor is in the over-memory state.
     */
    public JSONObject createRuntimeJSON() throws JSONException {
        Runtime runtime = Runtime.getRuntime();
        JSONObject jo = new JSONObject();
        jo.put("beCount", beCount.get());
        jo.put("boxCeCount", boxCeCount.get());
        // Measured the same way as in check, so the two figures compare directly.
        jo.put("usedMemory", runtime.totalMemory() - runtime.freeMemory());
        jo.put("maxMemory", runtime.maxMemory());
        jo.put("overMemory", overMemory);
        return jo;
    }
}
