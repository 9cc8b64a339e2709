package com.fr.web.reportlet;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.stable.xml.XMLTools;
import com.fr.web.core.Reportlet;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Makes the reportlets of the templates (.cpt files) under reportlets/ of the current
 * environment. A path that leaves that folder ("..") is not a template.
 */
public final class NormalReportletGenerator implements ReportletGenerator {

    /**
     * One shared instance. The generator holds no state, so every request can use it.
     */
    private static final NormalReportletGenerator INSTANCE = new NormalReportletGenerator();

    private NormalReportletGenerator() {
    }

    /**
     * @return the one generator
     */
    public static NormalReportletGenerator getInstance() {
        return INSTANCE;
    }

    /**
     * @return the reportlet of a .cpt path, null for any other path
     */
    public Reportlet generate(String reportPath) {
        // The extension is checked case-insensitively, so "Sales.CPT" is accepted. Any "..", even
        // inside a name like "a..b.cpt", rejects the path, so no path can step out of reportlets/.
        if (reportPath == null || !reportPath.toLowerCase(Locale.ENGLISH).endsWith(".cpt") || reportPath.contains("..")) {
            return null;
        }
        return new TemplateReportlet(reportPath);
    }

    /** A template read from reportlets/ for each session. */
    public static class TemplateReportlet extends Reportlet {

        public TemplateReportlet(String path) {
            super(path);
        }

        /**
         * @return the empty template that the file is read into
         */
        protected WorkBook createEmptyBook() {
            // Subclasses can override this to read the file into another kind of WorkBook.
            return new WorkBook();
        }

        public TemplateWorkBook createTemplateWorkBook() throws Exception {
            Env env = FRContext.getCurrentEnv();
            // With no current environment, the result is the same FileNotFoundException as for a
            // missing file.
            InputStream in = env == null ? null : env.readBean(getPath(), "reportlets");
            if (in == null) {
                throw new FileNotFoundException("No template " + getPath());
            }
            try {
                WorkBook book = createEmptyBook();
                XMLTools.readInputStreamXML(book, in);
                return book;
            } finally {
                in.close();
            }
        }
    }
}
