package com.fr.performance.utils;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.performance.PerformanceManager;

/**
 * Gathers the performance state of the reports being calculated on this server.
 */
public class SessionIDInfoUtils {

    private SessionIDInfoUtils() {
    }

    /**
     * The state now: when it was taken ("time", ms since 1970), the runtime monitor's counts and
     * heap ("runtime") and the summed per-cell times of the calculations ("cellTime").
     */
    public static JSONObject getCurrentReportInfo() throws JSONException {
        JSONObject info = new JSONObject();
        // The three parts are read one after another, not at a single instant. The time is taken
        // first, so it is at or before the other two readings.
        info.put("time", System.currentTimeMillis());
        info.put("runtime", PerformanceManager.getRuntimeMonitor().createRuntimeJSON());
        info.put("cellTime", PerformanceManager.getRecorder().createCellTimeJSON());
        return info;
    }
}
