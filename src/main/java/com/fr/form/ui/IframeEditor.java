/*
 * Describes a frame widget by an address and a list of named parameters. It reads and writes both
 * as XML children of the widget, and turns them into the page configuration. Formula values among
 * the parameters are evaluated with the calculator of the request when the configuration is built.
 * The stored parameters keep their formulas.
 */
package com.fr.form.ui;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget that shows another page in a frame: its address, and parameters added to the address
 * (formula values are evaluated for the page).
 */
public class IframeEditor extends Widget {

    private String src;
    private List<Parameter> parameters = new ArrayList<Parameter>();

    public String getXType() {
        return "iframe";
    }

    /**
     * @return the parameters added to the address (never null)
     */
    public ParameterProvider[] getParameters() {
        // The list is always set, so an editor without parameters gives an empty array.
        return parameters.toArray(new ParameterProvider[parameters.size()]);
    }

    /**
     * A null array leaves the editor with no parameters; the parameters given are kept in their
     * order.
     */
    public void setParameters(Parameter[] ps) {
        parameters = new ArrayList<Parameter>();
        for (int i = 0; ps != null && i < ps.length; i++) {
            parameters.add(ps[i]);
        }
    }

    /**
     * Adds "src" and the parameters by name ("para"), formula values evaluated.
     */
    public JSONObject createJSONConfig(Repository repo, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, calculator, nodeVisitor);
        // Both a missing and an empty address leave "src" out of the configuration.
        if (StringUtils.isNotEmpty(src)) {
            jo.put("src", src);
        }
        if (!parameters.isEmpty()) {
            JSONObject para = new JSONObject();
            for (Parameter p : parameters) {
                Object v = p.getValue();
                // A formula is replaced by its result only when a calculator is given; without
                // one, the Formula object itself is put. A formula that fails to evaluate becomes
                // null.
                if (v instanceof Formula && calculator != null) {
                    try {
                        v = calculator.evalValue(((Formula) v).getPureContent());
                    } catch (UtilEvalError e) {
                        v = null;
                    }
                }
                // Null values are sent as the empty string, so every parameter's name appears
                // under "para". A parameter "id" whose formula fails gives "id": "".
                para.put(p.getName(), v == null ? "" : v);
            }
            jo.put("para", para);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            return;
        }
        if ("IframeAttr".equals(reader.getTagName())) {
            // Without a src attribute the address is null, and writeXML then writes no IframeAttr.
            src = reader.getAttrAsString("src", null);
        } else if ("Parameter".equals(reader.getTagName())) {
            // The parameter takes its name from the attribute; its value comes from the O child
            // read below and stays unset when there is none.
            final Parameter p = new Parameter(reader.getAttrAsString("name", null));
            reader.readXMLObject(r -> {
                if (r.isChildNode() && "O".equals(r.getTagName())) {
                    p.setValue(ReportXMLUtils.readValue(r));
                }
            });
            parameters.add(p);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (src != null) {
            writer.startTAG("IframeAttr").attr("src", src).end();
        }
        for (Parameter p : parameters) {
            writer.startTAG("Parameter").attr("name", p.getName());
            // The value is written as it is stored, formula included, so reading it back gives the
            // same parameter.
            ReportXMLUtils.writeValue(writer, p.getValue());
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        IframeEditor e = (IframeEditor) super.clone();
        // The copy gets its own list of copied parameters, so setting values on one editor's
        // parameters leaves the other's alone.
        e.parameters = new ArrayList<Parameter>();
        for (Parameter p : parameters) {
            e.parameters.add((Parameter) p.clone());
        }
        return e;
    }
}
