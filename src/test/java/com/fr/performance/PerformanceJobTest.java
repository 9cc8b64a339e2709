/*
 * Tests the performance package against shared static state. PerformanceManager hands out one
 * recorder and one runtime monitor, so each test reaches them through static getters, and the
 * After method puts the environment and memory threshold back. One test records cell and sheet
 * figures and captures the log lines through a handler on the "com.fr" logger. It then drives
 * PerformanceService with proxied servlet request and response objects and parses the JSON written
 * back. Another lowers the memory threshold to force the monitor over memory, first with no
 * environment and then with a proxied Env that knows only its path.
 */
package com.fr.performance;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.performance.dao.FileManager;
import com.fr.performance.dao.PerformanceInfoDataModel;
import com.fr.performance.recorder.PerformanceRecorderManagerImpl;
import com.fr.performance.service.PerformanceService;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class PerformanceJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void reset() {
        // The environment is static and overMemoryRecord sets it; clearing it keeps later tests
        // from using a temporary folder that JUnit has already deleted.
        FRContext.setCurrentEnv(null);
        // Sets the threshold to nine tenths of the JVM's maximum heap, dividing before
        // multiplying. A maxMemory of Long.MAX_VALUE, which the JVM reports when it has no limit,
        // then gives 8301034833169298220 instead of overflowing.
        PerformanceManager.getRuntimeMonitor().setMemoryThreshold(Runtime.getRuntime().maxMemory() / 10 * 9);
    }

    /** Code run for what it logs. */
    public interface Action {
        void run() throws Exception;
    }

    /** The messages the "com.fr" loggers log while the action runs, in order. */
    public static List<String> loggedBy(Action action) throws Exception {
        List<String> lines = new ArrayList<>();
        // Collects each record's raw message, before any parameters are substituted. Records from
        // child loggers under "com.fr" reach it through the logger hierarchy, as long as those
        // loggers pass records to their parent.
        Handler handler = new Handler() {
            public void publish(LogRecord r) {
                lines.add(r.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger.getLogger("com.fr").addHandler(handler);
        try {
            action.run();
        } finally {
            // Removed in finally so that a failing action does not leave the handler on the shared
            // logger, where it would keep collecting for later tests.
            Logger.getLogger("com.fr").removeHandler(handler);
        }
        return lines;
    }

    /** The service answers cmd get_current_info with the summed cell times; the logger recorder logs. */
    @Test
    public void currentReportInfoThroughService() throws Exception {
        // Registered first so that getRecorder below returns the recorder that logs.
        PerformanceManager.registerRecorderManager(PerformanceRecorderManagerImpl.getInstance());
        List<String> lines = loggedBy(() -> {
            PerformanceManager.getRecorder().recordCellCalculateTime("C3", 2500000L);
            PerformanceManager.getRecorder().recordReportMemory("Sheet1", 1500L);
        });
        // The assertions show times given in nanoseconds and logged in whole milliseconds: 2500000
        // ns gives 2 ms, with the half millisecond dropped.
        assertTrue(lines.contains("C3 calculate time 2ms"));
        // 1500 bytes is logged as 1 KB, with the remainder of 1500 / 1024 dropped.
        assertTrue(lines.contains("sheetName Sheet1    estimate memory 1 KB"));

        PerformanceManager.getRecorder().addCellPresentTime("A1", 5000000L);
        // At the same nanosecond-to-millisecond scale, B2's 1000000000000000 ns comes back as
        // 1000000000, far above A1's 5 ms, so B2 is the slowest cell.
        PerformanceManager.getRecorder().addCellPresentTime("B2", 1000000000000000L);
        PerformanceManager.getRuntimeMonitor().checkAddBeCount(3);

        Answer answer = new Answer();
        // The third argument, the session ID, is null; the proxied request answers only the cmd
        // and op parameters.
        new PerformanceService().process(request("get_current_info"), answer.proxy(), null);
        org.json.JSONObject info = new org.json.JSONObject(answer.body());
        org.json.JSONObject present = info.getJSONObject("cellTime").getJSONObject("present");
        // The check is at least two, not exactly two, because the recorder and monitor are shared
        // through static getters and can hold counts from other calls in the same run.
        assertTrue(present.getLong("count") >= 2);
        assertEquals("B2", present.getString("slowestCell"));
        assertEquals(1000000000L, present.getLong("slowestTime"));
        assertTrue(info.getJSONObject("runtime").getLong("beCount") >= 3);

        Answer unknown = new Answer();
        new PerformanceService().process(request("no_such_cmd"), unknown.proxy(), null);
        // The service answers an unknown command through sendError, and the Answer proxy records
        // that call in its status field.
        assertEquals(HttpServletResponse.SC_BAD_REQUEST, unknown.status);
    }

    /** Over the memory threshold the monitor writes one marked record until memory falls back. */
    @Test
    public void overMemoryRecord() throws Exception {
        RuntimeMonitor monitor = PerformanceManager.getRuntimeMonitor();
        // no environment: the record cannot be written, the calculation goes on
        monitor.setMemoryThreshold(0);
        // With a threshold of 0, any heap use is over it. The count added is one full
        // RuntimeMonitor.CHECK_INTERVAL, and the monitor is over memory after this single call.
        monitor.checkAddBoxCeCount(RuntimeMonitor.CHECK_INTERVAL);
        assertTrue(monitor.isOverMemory());
        // No heap use can exceed Long.MAX_VALUE, so the next check clears the over-memory state.
        monitor.setMemoryThreshold(Long.MAX_VALUE);
        monitor.checkAddBoxCeCount(RuntimeMonitor.CHECK_INTERVAL);
        assertFalse(monitor.isOverMemory());

        File dir = tmp.newFolder("WEB-INF");
        // This proxied Env answers only getPath, with the temporary WEB-INF folder. Any other call
        // throws UnsupportedOperationException, so the test fails if writing the record needs more
        // of the environment.
        FRContext.setCurrentEnv((Env) Proxy.newProxyInstance(Env.class.getClassLoader(), new Class<?>[]{Env.class},
                (p, m, a) -> {
                    if ("getPath".equals(m.getName())) {
                        return dir.getPath();
                    }
                    throw new UnsupportedOperationException(m.getName());
                }));
        monitor.setMemoryThreshold(0);
        monitor.checkAddBoxCeCount(RuntimeMonitor.CHECK_INTERVAL);
        // A second check while still over the threshold must not write a second file; the
        // assertion below expects exactly one record.
        monitor.checkAddBeCount(RuntimeMonitor.CHECK_INTERVAL);
        // listFiles returns null rather than an empty array if the folder does not exist, and the
        // length check would then throw.
        File[] records = new File(FileManager.getOverMemoryDir()).listFiles();
        assertEquals(1, records.length);
        assertTrue(records[0].getName().startsWith(FileManager.OVER_MEMORY_NAME));
        byte[] content = Files.readAllBytes(records[0].toPath());
        // The file starts with the bytes of FileManager.INFO_MARK, compared over exactly that
        // length, and its text names boxCeCount.
        assertTrue(Arrays.equals(FileManager.INFO_MARK, Arrays.copyOf(content, FileManager.INFO_MARK.length)));
        assertTrue(new String(content, StandardCharsets.UTF_8).contains("boxCeCount: "));
    }

    /** The performance data model answers its one column and no row; the empty model refuses cells. */
    @Test
    public void dataModels() throws Exception {
        PerformanceInfoDataModel model = new PerformanceInfoDataModel();
        assertEquals(1, model.getColumnCount());
        assertEquals("test", model.getColumnName(0));
        assertEquals(0, model.getRowCount());
        assertFalse(model.hasRow(0));
        assertEquals(0, DataModel.EMPTY_DATAMODEL.getRowCount());
        try {
            DataModel.EMPTY_DATAMODEL.getValueAt(0, 0);
            fail();
        } catch (TableDataException expected) {
            // no cell in an empty model
        }
    }

    /**
     * Every method except getParameter returns null. A request method with a primitive return type
     * would throw NullPointerException through the proxy, so the service can rely only on
     * parameters.
     */
    private static HttpServletRequest request(String cmd) {
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (p, m, a) -> {
                    if ("getParameter".equals(m.getName())) {
                        // cmd comes from the argument and op is always fr_performance; any other
                        // parameter name gives null.
                        return "cmd".equals(a[0]) ? cmd : "op".equals(a[0]) ? "fr_performance" : null;
                    }
                    return null;
                });
    }

    /** A response that keeps what is written to it. */
    private static final class Answer {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private String contentType;
        /**
         * Starts at 200 and changes only through sendError; setStatus falls to the default branch
         * and is not kept.
         */
        private int status = HttpServletResponse.SC_OK;

        HttpServletResponse proxy() {
            // Each byte written goes straight into the buffer. isReady is always true and the
            // write listener is ignored, which is enough for blocking writes.
            ServletOutputStream out = new ServletOutputStream() {
                public void write(int b) {
                    bytes.write(b);
                }

                public boolean isReady() {
                    return true;
                }

                public void setWriteListener(WriteListener listener) {
                }
            };
            return (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
                    new Class<?>[]{HttpServletResponse.class}, (p, m, a) -> {
                        switch (m.getName()) {
                            case "getOutputStream":
                                return out;
                            case "getContentType":
                                return contentType;
                            case "setContentType":
                                contentType = (String) a[0];
                                return null;
                            case "sendError":
                                status = (Integer) a[0];
                                return null;
                            default:
                                return null;
                        }
                    });
        }

        /**
         * Decodes the whole buffer as UTF-8, so the text is read correctly only if the service
         * writes UTF-8.
         */
        String body() {
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
