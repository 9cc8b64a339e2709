/*
 * Checks how Tag builds HTML through chained calls. Attributes, class names and style properties
 * are written in insertion order and children are nested inside their parent. toHtml gives the
 * same text as writeHtml to a writer.
 */
package com.fr.stable.html;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class TagTest {

    /** The shape FormContentWriter builds: classes, style, a wrapping tag and a child form. */
    @Test
    public void writesElementsWithAttributesClassesStylesAndChildren() {
        Tag content = new Tag("div").cls("formContentDIV");
        // Repeated and blank class names are ignored, and style entries are written as name:value;
        // pairs.
        content.cls("contentDIV").css("width", "800px").css("height", "600px").cls("contentDIV").cls(" ");
        Tag ret = new Tag("center").sub(content);
        // A null child is skipped.
        ret.sub(new Tag("form").attr("name", "form-a").cls("form-submit")).sub(null);

        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        ret.writeHtml(writer);
        writer.flush();
        String expected = "<center><div class=\"formContentDIV contentDIV\" style=\"width:800px;height:600px;\"></div>"
                + "<form name=\"form-a\" class=\"form-submit\"></form></center>";
        assertEquals(expected, out.toString());
        assertEquals(expected, ret.toHtml());
    }

    /** The image-map areas of charts: values are escaped, a later value replaces, null removes, no end tag. */
    @Test
    public void escapesValuesAndWritesVoidElementsOpen() {
        Tag area = new Tag("area").attr("id", "1").attr("title", "x").attr("title", "a<b & \"c\"")
                .attr("onclick", "FR.doHyperlink(event, {\"a\":1}, true)").attr("id", null);
        Tag map = new Tag("map").attr("name", "m").sub(area);
        // area is written without an end tag.
        assertEquals("<map name=\"m\"><area title=\"a&lt;b &amp; &quot;c&quot;\""
                + " onclick=\"FR.doHyperlink(event, {&quot;a&quot;:1}, true)\"></map>", map.toHtml());
    }
}
