/*
 * Builds the text of a hand-written script: actionJS declares each parameter as a var holding its
 * JSON value, using a formula's computed result in place of the formula, and then appends the
 * stored content. setContent keeps content non-null and is also used for the Content element in
 * readXML, so hashCode can call content.hashCode directly. XML, equality and hashing extend the
 * parent's parameter handling with the content.
 */
package com.fr.js;

import com.fr.base.Formula;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A script written by hand: its text runs after its parameters are declared as local variables.
 */
public class JavaScriptImpl extends AbstractJavaScript {

    private static final long serialVersionUID = 1L;
    /**
     * Never null, because setContent maps null to an empty string.
     */
    private String content = "";

    public JavaScriptImpl() {
    }

    /**
     * @param content the script text
     */
    public JavaScriptImpl(String content) {
        setContent(content);
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
    }

    /**
     * "var p = value;" for each parameter (a formula gives its calculated result), then the text.
     */
    protected String actionJS(Repository repo) {
        StringBuilder sb = new StringBuilder();
        ParameterProvider[] ps = getParameters();
        for (int i = 0; i < ps.length; i++) {
            Object value = ps[i].getValue();
            if (value instanceof Formula) {
                value = ((Formula) value).getResult();
            }
            try {
                // A parameter named a gives "var a = " followed by the value's JSON text and ";";
                // a null value gives the literal null, and the name is inserted as it is.
                sb.append("var ").append(ps[i].getName()).append(" = ")
                        .append(value == null ? "null" : JSONObject.valueToString(value)).append(";");
            } catch (JSONException e) {
                // A value that valueToString rejects becomes null, so one bad value does not stop
                // the rest of the script.
                sb.append("var ").append(ps[i].getName()).append(" = null;");
            }
        }
        // The content follows the last declaration with no separator, so the declared variables
        // are in scope for it.
        return sb.append(content).toString();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Without a Content element the content stays as it was; a null element text becomes an
        // empty string through setContent.
        if (reader.isChildNode() && "Content".equals(reader.getTagName())) {
            String text = reader.getElementValue();
            setContent(text);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("Content").textNode(content).end();
    }

    public boolean equals(Object o) {
        // The parent's exact class check runs first, so this cast only ever sees JavaScriptImpl
        // objects.
        return super.equals(o) && ComparatorUtils.equals(((JavaScriptImpl) o).content, content);
    }

    public int hashCode() {
        return super.hashCode() * 31 + content.hashCode();
    }
}
