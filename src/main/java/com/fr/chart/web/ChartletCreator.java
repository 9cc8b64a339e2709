package com.fr.chart.web;

import com.fr.base.FRContext;
import com.fr.chart.web.core.ChartSessionIDInfor;
import com.fr.chart.web.core.ChartletDealWith;
import com.fr.form.ui.ChartBook;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

/**
 * Makes the weblet of a request that names a chart book with the parameter "chartlet" (a path
 * inside reportlets); its session holds the book read from that file, and
 * ChartletDealWith answers its page.
 */
public class ChartletCreator implements WebletCreator {

    /** The request parameter that names a chart book. */
    public static final String CHARTLET = "chartlet";

    /**
     * One stateless creator serves all requests; the constructor is private.
     */
    private static final ChartletCreator INSTANCE = new ChartletCreator();

    private ChartletCreator() {
    }

    public static ChartletCreator getInstance() {
        return INSTANCE;
    }

    public Weblet createWeblet(HttpServletRequest req) throws Exception {
        String path = WebUtils.getHTTPRequestParameter(req, CHARTLET);
        // A blank or missing parameter makes no weblet and returns null; otherwise the path is
        // kept trimmed.
        if (path == null || path.trim().length() == 0) {
            return null;
        }
        return new Chartlet(path.trim());
    }

    /**
     * A chart book file to show on a page.
     */
    public static class Chartlet implements Weblet {

        private final String path;

        public Chartlet(String path) {
            this.path = path;
        }

        /**
         * Reads the book from reportlets; a path that leaves the folder or names no file is
         * not found.
         */
        public SessionIDInfor createSessionIDInfor(HttpServletRequest req, Map<String, Object> parameterMap) throws Exception {
            // Backslashes become slashes first, so a path with ..\ is refused too; a refused path
            // reads as not found.
            if (path.replace('\\', '/').contains("../")) {
                throw new FileNotFoundException(path);
            }
            InputStream in = FRContext.getCurrentEnv().readBean(path, "reportlets");
            // A missing file is reported as not found instead of being read as an empty book.
            if (in == null) {
                throw new FileNotFoundException(path);
            }
            ChartBook book;
            try {
                XMLableReader reader = XMLableReader.createXMLableReader(in);
                // Input that gives no reader also counts as not found.
                if (reader == null) {
                    throw new FileNotFoundException(path);
                }
                book = reader.readXMLObject(new ChartBook());
            } finally {
                // The stream is closed whether reading succeeds or throws.
                in.close();
            }
            // The session keeps the browser's address, the parameters, the path (used for the
            // title) and the book.
            return new ChartSessionIDInfor(req.getRemoteAddr(), parameterMap, path, book);
        }

        /**
         * Opens the chart book's session and answers its chart page (ChartletDealWith).
         */
        public void dealWithWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
            ChartletDealWith.dealWithChartlet(req, res, this);
        }
    }
}
