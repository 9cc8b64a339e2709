package com.fr.web.attr;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.report.web.Printer;
import com.fr.report.web.WebContent;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebView;
import com.fr.report.web.WebWrite;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The web settings of a template (element ReportWebAttr of the workbook), or of the server for
 * all templates (ConfigManager's global attribute): the settings of the paged, analysis and
 * fill-in pages, the page's title, background and printers, the style sheets and scripts the
 * page imports, and for how long a calculated result may be served again from the cache.
 */
public class ReportWebAttr implements XMLable {

    private WebPage webPage;
    private WebView webView;
    private WebWrite webWrite;
    private Background background;
    private Printer printer;
    private String title;
    /**
     * Both import lists start empty and are never null, so the counts and the writeXML loops need
     * no null check.
     */
    private List<String> cssImports = new ArrayList<String>();
    private List<String> jsImports = new ArrayList<String>();
    private long cacheValidateTime;

    public WebPage getWebPage() {
        return webPage;
    }

    public void setWebPage(WebPage webPage) {
        this.webPage = webPage;
    }

    /**
     * There is no setter; in this class the view settings are set only by readXML or clone.
     */
    public WebView getWebView() {
        return webView;
    }

    public WebWrite getWebWrite() {
        return webWrite;
    }

    public void setWebWrite(WebWrite webWrite) {
        this.webWrite = webWrite;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public Printer getPrinter() {
        return printer;
    }

    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return milliseconds that a calculated result may be served again from the cache; 0 for
     *         not again
     */
    public long getCacheValidateTime() {
        return cacheValidateTime;
    }

    /**
     * @param path a style sheet the page imports
     */
    public void addCSSImport(String path) {
        cssImports.add(path);
    }

    public int getCSSImportCount() {
        return cssImports.size();
    }

    public String getCSSImport(int index) {
        return cssImports.get(index);
    }

    /**
     * @param path a script the page imports
     */
    public void addJSImport(String path) {
        jsImports.add(path);
    }

    public int getJSImportCount() {
        return jsImports.size();
    }

    public String getJSImport(int index) {
        return jsImports.get(index);
    }

    /**
     * Reads the attribute cacheValidateTime and the children WebPageContent, WebViewContent,
     * WebWriteContent, Background, Printer, Title (text), CSSImport and JSImport (attribute path).
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The value is read as a double and cast, so a fractional 1500.7 becomes 1500
            // milliseconds. A missing attribute gives 0, which serves nothing again.
            cacheValidateTime = (long) reader.getAttrAsDouble("cacheValidateTime", 0);
            // The attribute call carries no child element, so the tag checks below are skipped for
            // it.
            return;
        }
        // Each child is matched by its tag name, so the order of the children does not matter to
        // reading. A tag not listed here is passed over.
        String tag = reader.getTagName();
        if ("WebPageContent".equals(tag)) {
            webPage = reader.readXMLObject(new WebPage());
        } else if ("WebViewContent".equals(tag)) {
            webView = reader.readXMLObject(new WebView());
        } else if ("WebWriteContent".equals(tag)) {
            webWrite = reader.readXMLObject(new WebWrite());
        } else if (BaseXMLUtils.BACKGROUND_TAG.equals(tag)) {
            background = BaseXMLUtils.readBackground(reader);
        } else if ("Printer".equals(tag)) {
            printer = reader.readXMLObject(new Printer());
        } else if ("Title".equals(tag)) {
            title = reader.getElementValue();
        } else if ("CSSImport".equals(tag)) {
            // Each element appends to the list, so repeated elements keep their order. An element
            // without path adds a null entry.
            addCSSImport(reader.getAttrAsString("path", null));
        } else if ("JSImport".equals(tag)) {
            addJSImport(reader.getAttrAsString("path", null));
        }
    }

    /**
     * Writes what readXML reads; the caller opens and ends the element.
     */
    public void writeXML(XMLPrintWriter writer) {
        // 0 is left out because readXML gives 0 for a missing attribute, so reading back still
        // yields 0.
        if (cacheValidateTime != 0) {
            writer.attr("cacheValidateTime", cacheValidateTime);
        }
        writeContent(writer, "WebPageContent", webPage);
        writeContent(writer, "WebViewContent", webView);
        writeContent(writer, "WebWriteContent", webWrite);
        if (background != null) {
            BaseXMLUtils.writeBackground(writer, background);
        }
        if (printer != null) {
            writer.startTAG("Printer");
            printer.writeXML(writer);
            writer.end();
        }
        if (title != null) {
            writer.startTAG("Title").textNode(title).end();
        }
        for (String path : cssImports) {
            writer.startTAG("CSSImport").attr("path", path).end();
        }
        for (String path : jsImports) {
            writer.startTAG("JSImport").attr("path", path).end();
        }
    }

    /**
     * Null settings write no element, so reading the result back leaves that field null.
     */
    private static void writeContent(XMLPrintWriter writer, String tag, WebContent content) {
        if (content != null) {
            writer.startTAG(tag);
            content.writeXML(writer);
            writer.end();
        }
    }

    /**
     * A copy with copies of the pages' settings, background and printers.
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone shares the title and the cache time as they are; the fields below get their
        // own copies.
        ReportWebAttr cloned = (ReportWebAttr) super.clone();
        cloned.webPage = webPage == null ? null : (WebPage) webPage.clone();
        cloned.webView = webView == null ? null : (WebView) webView.clone();
        cloned.webWrite = webWrite == null ? null : (WebWrite) webWrite.clone();
        cloned.background = background == null ? null : (Background) background.clone();
        cloned.printer = printer == null ? null : (Printer) printer.clone();
        // The lists are copied, so adding an import to the clone leaves the original unchanged.
        // The path strings themselves are shared.
        cloned.cssImports = new ArrayList<String>(cssImports);
        cloned.jsImports = new ArrayList<String>(jsImports);
        return cloned;
    }
}
