/*
 * Keeps a template's parameters in order, one per name, with the settings of their window, and
 * saves them as one ReportParameterAttr element: the window settings as attributes and each
 * parameter as a Parameter child holding an O value. readXML mirrors writeXML, reading attributes
 * with the same defaults the fields start with and sending each read parameter through
 * addParameter. clone gives the copy its own clones of the parameters.
 */
package com.fr.main.parameter;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.parameter.ParameterUI;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of a template and how their window shows: whether it shows, where (0 floating
 * window, 1 above the report), its alignment and title, and whether the report waits for the
 * user to submit it.
 */
public class ReportParameterAttr implements XMLable, Cloneable {

    private List<Parameter> parameters = new ArrayList<Parameter>();
    /**
     * These defaults match those readXML uses when an attribute is missing, so an element without
     * them reads back as a fresh object's settings.
     */
    private boolean showWindow = true;
    private int windowPosition = 1;
    private int align = 0;
    private String parameterWindowTitle;
    private boolean delayPlaying = true;
    private Background background;

    /**
     * @return the parameters, in order
     */
    public Parameter[] getParameters() {
        // A new array on each call; changing it leaves the list alone, though the Parameter
        // objects are shared.
        return parameters.toArray(new Parameter[parameters.size()]);
    }

    /**
     * Adds a parameter; one of the same name is replaced.
     */
    public void addParameter(Parameter parameter) {
        if (parameter == null) {
            return;
        }
        // Linear search by name: a match is replaced in its place, keeping the order, e.g. [a, b]
        // plus a new b gives [a, b']; with no match the parameter goes to the end.
        for (int i = 0; i < parameters.size(); i++) {
            if (ComparatorUtils.equals(parameters.get(i).getName(), parameter.getName())) {
                parameters.set(i, parameter);
                return;
            }
        }
        parameters.add(parameter);
    }

    public boolean isShowWindow() {
        return showWindow;
    }

    public int getWindowPosition() {
        return windowPosition;
    }

    public int getAlign() {
        return align;
    }

    public String getParameterWindowTitle() {
        return parameterWindowTitle;
    }

    public boolean isDelayPlaying() {
        return delayPlaying;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    private ParameterUI parameterUI;

    /**
     * @return the parameter panel's form, null when the template has none
     */
    public ParameterUI getParameterUI() {
        return parameterUI;
    }

    /**
     * @param parameterUI the parameter panel's form
     */
    public void setParameterUI(ParameterUI parameterUI) {
        this.parameterUI = parameterUI;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            showWindow = reader.getAttrAsBoolean("showWindow", true);
            windowPosition = reader.getAttrAsInt("position", 1);
            align = reader.getAttrAsInt("align", 0);
            parameterWindowTitle = reader.getAttrAsString("title", null);
            delayPlaying = reader.getAttrAsBoolean("delayPlaying", true);
        } else if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
            // The element's name attribute names the parameter; its value is set only from an O
            // child below.
            final Parameter p = new Parameter(reader.getAttrAsString("name", null));
            reader.readXMLObject(r -> {
                if (r.isChildNode() && "O".equals(r.getTagName())) {
                    // t="Formula" means the element text is the formula's content, as writeXML
                    // writes it; any other O is read through GeneralXMLTools.
                    p.setValue("Formula".equals(r.getAttrAsString("t", null))
                            ? new Formula(r.getElementValue()) : GeneralXMLTools.readObject(r));
                }
            });
            // Going through addParameter means a name repeated in the file replaces the earlier
            // one at its place.
            addParameter(p);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ReportParameterAttr").attr("showWindow", showWindow).attr("position", windowPosition)
                .attr("align", align).attr("delayPlaying", delayPlaying);
        // The title attribute is left out when null, and then reads back as null.
        if (parameterWindowTitle != null) {
            writer.attr("title", parameterWindowTitle);
        }
        for (Parameter p : parameters) {
            writer.startTAG("Parameter").attr("name", p.getName());
            if (p.getValue() instanceof Formula) {
                writer.startTAG("O").attr("t", "Formula").textNode(((Formula) p.getValue()).getContent()).end();
            } else {
                GeneralXMLTools.writeObject(writer, p.getValue());
            }
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportParameterAttr c = (ReportParameterAttr) super.clone();
        // Each parameter is cloned into a new list so the copy can change them; the other fields
        // are copied as they are by Object.clone.
        c.parameters = new ArrayList<Parameter>();
        for (Parameter p : parameters) {
            c.parameters.add((Parameter) p.clone());
        }
        return c;
    }

    public boolean equals(Object o) {
        // Only the parameter list, compared in order, and showWindow take part; hashCode uses the
        // list size, which equal objects share.
        return o instanceof ReportParameterAttr && parameters.equals(((ReportParameterAttr) o).parameters)
                && showWindow == ((ReportParameterAttr) o).showWindow;
    }

    public int hashCode() {
        return parameters.size();
    }
}
