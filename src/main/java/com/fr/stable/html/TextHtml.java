package com.fr.stable.html;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Text inside an HTML element, written with the characters that HTML gives a meaning
 * (&amp;, &lt;, &gt;) escaped and line breaks as &lt;br&gt;.
 */
public class TextHtml implements Html {

    private final String text;

    /**
     * @param text the text, null for none
     */
    public TextHtml(String text) {
        // A null text writes nothing.
        this.text = text == null ? "" : text;
    }

    public void writeHtml(PrintWriter writer) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    writer.write("&amp;");
                    break;
                case '<':
                    writer.write("&lt;");
                    break;
                case '>':
                    writer.write("&gt;");
                    break;
                // "\r\n" and "\n" each give one <br>, and a lone '\r' is dropped. For example,
                // "a\r\nb" becomes "a<br>b".
                case '\n':
                    writer.write("<br>");
                    break;
                case '\r':
                    break;
                // '"' is left as it is, since this text is written outside attribute values.
                default:
                    writer.write(c);
            }
        }
    }

    public String toHtml() {
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        writeHtml(writer);
        writer.flush();
        return out.toString();
    }
}
