package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fills text templates (pages, scripts, style sheets, cell texts). A placeholder is written
 * <code>${name}</code>; it is replaced by the value that a map gives for the name or, when the map
 * has none, by what a calculator answers for it: a name of its name spaces (servletURL,
 * serverURL, contextPath... of the current request through the default name space) or a
 * formula. A placeholder that nothing answers becomes empty text. Values are put in as text and
 * are not filled again.
 */
public class TemplateUtils {

    private static final String START = "${";
    private static final char END = '}';

    private TemplateUtils() {
    }

    // ---- filling text

    /**
     * Fills a template with the values of a map, then of a new calculator (the server's names).
     *
     * @param tpl the template text
     * @param map values by placeholder name; may be null
     * @return the filled text
     */
    public static String render(String tpl, Map map) {
        return fill(tpl, map, Calculator.createCalculator(), false);
    }

    /**
     * Fills a template in which one placeholder name gets the given value.
     *
     * @param tpl   the template text, e.g. "${CP}.gotoPage(1)"
     * @param name  the placeholder name, e.g. "CP"
     * @param value its value
     * @return the filled text
     */
    public static String render(String tpl, String name, Object value) {
        return render(tpl, Collections.singletonMap(name, value));
    }

    /**
     * Fills a template with what the calculator answers for each placeholder.
     *
     * @param tpl        the template text
     * @param calculator the calculator
     * @return the filled text
     */
    public static String render(String tpl, CalculatorProvider calculator) {
        return fill(tpl, null, calculator, false);
    }

    /**
     * Fills the text of a cell (a tooltip, a slanted text) with formulas: each <code>${formula}</code>
     * becomes the formula's value in the calculation of the cell. A placeholder whose formula
     * cannot be worked out stays as it is written.
     *
     * @param calculator the calculator of the cell
     * @param text       the text
     * @return the filled text
     */
    public static String renderTpl(CalculatorProvider calculator, String text) {
        return fill(text, null, calculator, false);
    }

    /**
     * Like {@link #renderTpl} for rich text, whose text is HTML markup: the formula inside a
     * placeholder is read with its HTML entities (&amp;quot; &amp;lt; ...) turned back into
     * characters, and the value put in is escaped for HTML.
     *
     * @param calculator the calculator of the cell
     * @param text       the rich text's markup
     * @return the filled markup
     */
    public static String rederExtendTpl(CalculatorProvider calculator, String text) {
        return fill(text, null, calculator, true);
    }

    /**
     * Fills a template with the values of a map only; a name the map lacks becomes empty text.
     *
     * @param tpl the template text
     * @param map values by placeholder name
     * @return the filled text
     */
    public static String renderParameter4Tpl(String tpl, Map map) {
        // A non-null map and no calculator, so every name the map lacks becomes empty text.
        return fill(tpl, map == null ? new HashMap() : map, null, false);
    }

    /**
     * A text of the user interface in the current locale, for a page part built from code.
     *
     * @param key the locale key, e.g. "Export"
     * @return the text, the key itself when no locale file has it
     */
    public static String i18nTpl(String key) {
        return Inter.getLocText(key);
    }

    // ---- templates from the class path

    /**
     * Reads a template from the class path.
     *
     * @param path    the resource path, e.g. "/com/fr/web/core/page.html"
     * @param charset the charset the file is written in
     * @return its text
     * @throws IOException when there is no such resource or it cannot be read
     */
    public static String readTemplate2String(String path, String charset) throws IOException {
        URL url = findTemplate(path);
        if (url == null) {
            throw new IOException("Template not found: " + path);
        }
        InputStream in = url.openStream();
        try {
            // Closing the underlying stream in the finally block releases the resource; the reader
            // holds nothing else.
            Reader reader = new InputStreamReader(in, Charset.forName(charset));
            StringWriter out = new StringWriter();
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString();
        } finally {
            in.close();
        }
    }

    /**
     * Reads a UTF-8 template from the class path and fills it with a map, then the server's names.
     *
     * @param path the resource path
     * @param map  values by placeholder name
     * @return the filled text
     * @throws IOException when the template cannot be read
     */
    public static String renderTemplate(String path, Map map) throws IOException {
        return render(readTemplate2String(path, StandardCharsets.UTF_8.name()), map);
    }

    /**
     * Reads a UTF-8 template from the class path, fills it with a map, then the server's names,
     * and writes it.
     *
     * @param path   the resource path
     * @param writer where to write
     * @param map    values by placeholder name
     * @throws IOException when the template cannot be read or written
     */
    public static void dealWithTemplate(String path, Writer writer, Map map) throws IOException {
        writer.write(renderTemplate(path, map));
        writer.flush();
    }

    /**
     * Reads a template, fills it with the server's names (servletURL...) and writes it.
     *
     * @param reader the template
     * @param writer where to write
     * @throws IOException when reading or writing fails
     */
    public static void dealWithTemplate(Reader reader, Writer writer) throws IOException {
        StringWriter text = new StringWriter();
        char[] buf = new char[4096];
        int n;
        while ((n = reader.read(buf)) != -1) {
            text.write(buf, 0, n);
        }
        // The cast picks the Map overload; a bare null would fit both render(String, Map) and
        // render(String, CalculatorProvider).
        writer.write(render(text.toString(), (Map) null));
        writer.flush();
    }

    // ---- the filling

    private static URL findTemplate(String path) {
        // ClassLoader.getResource takes names without a leading slash:
        // "/com/fr/web/core/page.html" is looked up as "com/fr/web/core/page.html".
        String name = path.startsWith("/") ? path.substring(1) : path;
        ClassLoader loader = TemplateUtils.class.getClassLoader();
        URL url = loader == null ? null : loader.getResource(name);
        if (url == null) {
            // Falls back to the thread's context class loader when this class's loader has no such
            // resource.
            url = Thread.currentThread().getContextClassLoader() == null ? null
                    : Thread.currentThread().getContextClassLoader().getResource(name);
        }
        return url;
    }

    /**
     * Replaces each placeholder: the map is asked first, then the calculator.
     *
     * @param html whether the text is HTML markup (formulas unescaped, values escaped)
     */
    private static String fill(String tpl, Map map, CalculatorProvider calculator, boolean html) {
        // Null text, or text with no "${", is returned as it is.
        if (tpl == null || tpl.indexOf(START) < 0) {
            return tpl;
        }
        StringBuilder sb = new StringBuilder(tpl.length());
        int from = 0;
        while (true) {
            int start = tpl.indexOf(START, from);
            if (start < 0) {
                break;
            }
            // An unclosed "${" ends the filling; from there on the text is copied unchanged.
            int end = closing(tpl, start + START.length());
            if (end < 0) {
                break;
            }
            sb.append(tpl, from, start);
            // Blanks around the name are dropped: "${ a }" asks for "a".
            String name = tpl.substring(start + START.length(), end).trim();
            if (html) {
                name = unescapeHTML(name);
            }
            try {
                String value = valueOf(name, map, calculator);
                // The value goes into the output, not back into tpl, and scanning resumes after
                // the '}'. A value that contains "${" is therefore not filled again. For example,
                // "x${a}y" with a="${b}" gives "x${b}y".
                sb.append(html ? escapeHTML(value) : value);
            } catch (UtilEvalError e) {
                // the placeholder stays as it is written
                FRLogger.getLogger().error("Cannot work out ${" + name + "}: " + e.getMessage());
                // Copies the placeholder from "${" through its closing '}'.
                sb.append(tpl, start, end + 1);
            }
            from = end + 1;
        }
        sb.append(tpl, from, tpl.length());
        return sb.toString();
    }

    /** The index of the '}' that closes a placeholder whose name starts at from, or -1. */
    private static int closing(String tpl, int from) {
        // Counts inner braces, so a formula holding braces ends at the '}' that matches "${". For
        // example, "${f({1})}" has the name "f({1})".
        int depth = 0;
        for (int i = from; i < tpl.length(); i++) {
            char c = tpl.charAt(i);
            if (c == '{') {
                depth++;
            } else if (c == END) {
                if (depth == 0) {
                    return i;
                }
                depth--;
            }
        }
        return -1;
    }

    private static String valueOf(String name, Map map, CalculatorProvider calculator) throws UtilEvalError {
        // containsKey rather than get, so a name mapped to null gives "" and the calculator is not
        // asked.
        if (map != null && map.containsKey(name)) {
            return Utils.objectToString(map.get(name));
        }
        // "${}" gives empty text. This check also keeps isPlainName from being given an empty
        // name.
        if (calculator == null || name.length() == 0) {
            return "";
        }
        Object value = calculator.resolveVariable(name);
        if (value == null && !isPlainName(name)) {
            // An evaluation error on a name that is not plain reaches fill, and the placeholder
            // stays as written.
            value = calculator.evalValue(name);
        } else if (value == null) {
            // a plain name that no name space knows may still be a cell or a parameter of a formula
            try {
                value = calculator.evalValue(name);
            } catch (UtilEvalError e) {
                // For a plain name an evaluation error gives empty text instead.
                value = null;
            }
        }
        return Utils.objectToString(value);
    }

    private static boolean isPlainName(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (!Character.isJavaIdentifierPart(name.charAt(i))) {
                return false;
            }
        }
        return Character.isJavaIdentifierStart(name.charAt(0));
    }

    private static String unescapeHTML(String text) {
        // "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
        return text.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&nbsp;", " ").replace("&amp;", "&");
    }

    private static String escapeHTML(String text) {
        // "&" is escaped first, so the "&" of the entities added after it is not escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
