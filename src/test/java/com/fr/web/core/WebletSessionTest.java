/*
 * Starts a Jetty test server whose servlet's module registers a weblet creator, a filtered
 * parameter name and an op=read service, then drives them over HTTP. A request with note makes
 * NoteCreator build a weblet, whose dealWithWeblet has SessionDealWith create a NoteSession and
 * print its id. Later op=read requests pass that id back, and ReadService looks the session up and
 * prints its title. The static released flag is shared between NoteSession.release and the test,
 * which reads it after closing unused sessions.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.module.TopModule;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.fun.Service;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.BaseServlet;
import com.fr.web.JettyTestServer;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A request without op that names a weblet opens a session on it (WebletFactory,
 * SessionDealWith); the page's later requests find the session by its id; a weblet that is not
 * there gets 404; unused sessions are closed; parameters that modules filter stay out of a session.
 */
public class WebletSessionTest {

    /**
     * Only ever set to true, by NoteSession.release, and never reset here; volatile makes a write
     * from any thread visible to the test thread.
     */
    static volatile boolean released;

    public static class NoteServlet extends BaseServlet {
        /**
         * The module named here is what registers the creator, the filter and the service that
         * every request below relies on.
         */
        public String moduleToStart() {
            return NoteModule.class.getName();
        }
    }

    public static class NoteModule extends TopModule {
        /**
         * The test expects the "secret" filter to also drop a parameter sent as Secret, so the
         * match ignores case.
         */
        public void start() {
            WebletFactory.registerWebletCreator(new NoteCreator());
            BaseSessionFilterParameterManager.putFilterParameters(new String[]{"secret"});
            ReportDispatcher.registerGroupService(new Service[]{new ReadService()});
        }

        public String getInterNationalName() {
            return "note";
        }

        public String[] getLocaleFile() {
            return new String[0];
        }
    }

    /** Makes the weblet of parameter "note"; "missing" is not there. */
    static class NoteCreator implements WebletCreator {
        /**
         * No note gives null, which the test expects to end as 400; "missing" throws
         * FileNotFoundException, expected as 404; any other note gets a weblet backed by a
         * NoteSession.
         */
        public Weblet createWeblet(HttpServletRequest req) throws Exception {
            final String note = req.getParameter("note");
            if (note == null) {
                return null;
            }
            if ("missing".equals(note)) {
                throw new FileNotFoundException("No note " + note);
            }
            return new Weblet() {
                // The map passed in is the one the session keeps, and getWebTitle reads note and
                // Secret from it.
                public SessionIDInfor createSessionIDInfor(HttpServletRequest r, Map<String, Object> parameterMap) {
                    return new NoteSession(r.getRemoteAddr(), parameterMap);
                }

                public void dealWithWeblet(HttpServletRequest r, HttpServletResponse res) throws Exception {
                    // Creates and registers the session through createSessionIDInfor above; the id
                    // printed is the whole response body, which the test sends back as sessionID.
                    String id = SessionDealWith.generateSessionID(r, res, this);
                    WebUtils.printAsString(res, id);
                }
            };
        }
    }

    static class NoteSession extends SessionIDInfor {
        NoteSession(String remoteAddress, Map<String, Object> parameterMap) {
            super(remoteAddress, parameterMap);
        }

        public String getWebTitle() {
            // "+Secret" is added only if the filtered name was kept, so reading "hi" rather than
            // "hi+Secret" shows that Secret=x was dropped.
            return getParameterMap().get("note") + (getParameterMap().containsKey("Secret") ? "+Secret" : "");
        }

        public void release() {
            released = true;
            // The flag is set before the base release runs, so the test sees it even if that
            // release throws.
            super.release();
        }
    }

    /** op=read answers the title of the request's session. */
    static class ReadService implements Service {
        public String actionOP() {
            return "read";
        }

        public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
            // An id with no session, such as nosuch, gives null and prints none.
            SessionIDInfor session = SessionDealWith.getSessionIDInfor(sessionID);
            WebUtils.printAsString(res, session == null ? "none" : session.getWebTitle());
        }
    }

    @Test
    public void opensAndFindsSessions() throws Exception {
        File root = Files.createTempDirectory("weblet").toFile();
        new File(root, "WEB-INF").mkdir();
        // The context root is a fresh temp directory holding only an empty WEB-INF.
        JettyTestServer server = JettyTestServer.start(new NoteServlet(), null, "/ReportServer", root);
        try {
            String base = server.url("/ReportServer");
            // With note and no op, the request goes to the weblet, and the body is the new
            // session's id.
            String id = get(base + "?note=hello", 200);
            assertTrue(SessionDealWith.hasSessionID(id));
            assertEquals("hello", get(base + "?op=read&sessionID=" + id, 200));
            assertEquals("none", get(base + "?op=read&sessionID=nosuch", 200));
            // a parameter a module filters (case ignored) is not kept by the session
            String filtered = get(base + "?note=hi&Secret=x", 200);
            assertEquals("hi", get(base + "?op=read&sessionID=" + filtered, 200));
            get(base + "?note=missing", 404);
            get(base + "?other=1", 400);

            // a session not used since a time is closed and freed
            SessionDealWith.closeSessionsUnusedSince(System.currentTimeMillis() + 1);
            // The cutoff is one millisecond after now, which is later than any session's last use,
            // so every session, this one included, is closed, dropped from the lookup and
            // released.
            assertFalse(SessionDealWith.hasSessionID(id));
            assertNull(SessionDealWith.getSessionIDInfor(id));
            assertTrue(released);
        } finally {
            server.stop();
            // Done in finally so the global environment is cleared even when an assertion fails.
            FRContext.setCurrentEnv(null);
        }
    }

    private static String get(String url, int status) throws Exception {
        return JettyTestServer.get(url, status);
    }
}
