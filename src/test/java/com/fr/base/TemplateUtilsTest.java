package com.fr.base;

import com.fr.script.Calculator;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class TemplateUtilsTest {

    @Test
    public void fillsFromMapThenCalculator() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("a", "A");
        map.put("n", null);
        // map first, unknown names empty, an unclosed placeholder stays
        assertEquals("A||x ${a", TemplateUtils.render("${a}|${n}|${missing}x ${a", map));
        // Every occurrence of the named placeholder is replaced.
        assertEquals("if(P.x){P.y()}", TemplateUtils.render("if(${CP}.x){${CP}.y()}", "CP", "P"));
        // Spaces around the name inside the braces are ignored, and a number is written as its
        // text.
        assertEquals("1", TemplateUtils.renderParameter4Tpl("${ one }", Collections.singletonMap("one", 1)));
    }

    @Test
    public void fillsCellTextsWithFormulas() {
        Calculator c = Calculator.createCalculator();
        c.set("a", 5);
        // a formula's value goes in; a formula that cannot be read stays as it is written
        assertEquals("v=10, ${1+}", TemplateUtils.renderTpl(c, "v=${a*2}, ${1+}"));
        // rich text: entities in the formula are read back, the value is escaped for HTML
        c.set("b", "<i>");
        assertEquals("<b>x&lt;i&gt;</b>", TemplateUtils.rederExtendTpl(c, "<b>${&quot;x&quot; + b}</b>"));
    }
}
