/*
 * Holds the parameters shared by script types and handles their XML form, cloning, equality and
 * formula adjustment; subclasses supply the script text through actionJS, which createJS returns.
 * readXML and writeXML handle only the Parameters child, so subclasses call super and then handle
 * their own children. The array is never null: it starts empty and setParameters turns null into
 * an empty array, so the other methods index it with no null checks. A Formula value is written as
 * an attribute holding its content, any other value as an object element, and readParameter
 * reverses that choice.
 */
package com.fr.js;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ParameterProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The common part of scripts: the parameters, kept as &lt;Parameters&gt;&lt;Parameter name&gt;
 * elements whose value is a formula (attribute "formula") or a plain value ("O" element).
 */
public abstract class AbstractJavaScript implements JavaScript {

    private static final long serialVersionUID = 1L;
    private static final String PARAMETERS = "Parameters";
    private static final String PARAMETER = "Parameter";

    private ParameterProvider[] parameters = new ParameterProvider[0];

    public ParameterProvider[] getParameters() {
        return parameters;
    }

    public void setParameters(ParameterProvider[] parameters) {
        this.parameters = parameters == null ? new ParameterProvider[0] : parameters;
    }

    /**
     * The script text: what {@link #actionJS} gives.
     */
    public String createJS(Repository repo) {
        return actionJS(repo);
    }

    /**
     * The script text of this kind of script for a request's page.
     *
     * @param repo the request's page data
     * @return the script
     */
    protected abstract String actionJS(Repository repo);

    /**
     * Only Formula values change, and they change in place, so anything sharing these Formula
     * instances sees the shift too.
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        for (int i = 0; i < parameters.length; i++) {
            Object value = parameters[i].getValue();
            if (value instanceof Formula) {
                ((Formula) value).modColumnRow(mod);
            }
        }
    }

    /**
     * Reads the "Parameters" child; subclasses read their own children after calling this.
     */
    public void readXML(XMLableReader reader) {
        // Each matching Parameters element replaces the whole array, so with two such elements
        // only the last one's parameters are kept.
        if (reader.isChildNode() && PARAMETERS.equals(reader.getTagName())) {
            final List list = new ArrayList();
            // Parameter children are collected in document order; any other child inside
            // Parameters is ignored.
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && PARAMETER.equals(r.getTagName())) {
                        list.add(readParameter(r));
                    }
                }
            });
            // An empty Parameters element leaves an empty array, not null.
            parameters = (ParameterProvider[]) list.toArray(new ParameterProvider[list.size()]);
        }
    }

    private static Parameter readParameter(XMLableReader reader) {
        final Parameter p = new Parameter(reader.getAttrAsString("name", ""));
        // When the formula attribute is present it decides the value, and any object child of that
        // Parameter is not read.
        String formula = reader.getAttrAsString("formula", null);
        if (formula != null) {
            p.setValue(new Formula(formula));
            return p;
        }
        // With no formula attribute the value comes from the object child; with neither, setValue
        // is never called.
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isChildNode() && GeneralXMLTools.OBJECT_TAG.equals(r.getTagName())) {
                    p.setValue(GeneralXMLTools.readObject(r));
                }
            }
        });
        return p;
    }

    /**
     * Writes the "Parameters" child; subclasses write their own children after calling this.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Nothing is written for an empty array, which readXML then leaves as the empty default.
        if (parameters.length == 0) {
            return;
        }
        writer.startTAG(PARAMETERS);
        for (int i = 0; i < parameters.length; i++) {
            ParameterProvider p = parameters[i];
            writer.startTAG(PARAMETER).attr("name", p.getName());
            // This mirrors readParameter: a formula becomes the formula attribute holding its
            // content, and any other value becomes an object element.
            if (p.getValue() instanceof Formula) {
                writer.attr("formula", ((Formula) p.getValue()).getContent());
            } else {
                GeneralXMLTools.writeObject(writer, p.getValue());
            }
            writer.end();
        }
        writer.end();
    }

    /**
     * A copy whose parameters and formulas are copies too.
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies only the array reference, so a new array of new Parameter objects is
        // built; without it the copy and the original would share parameters and change each
        // other's formulas.
        AbstractJavaScript cloned = (AbstractJavaScript) super.clone();
        ParameterProvider[] ps = new ParameterProvider[parameters.length];
        for (int i = 0; i < ps.length; i++) {
            Object value = parameters[i].getValue();
            if (value instanceof Formula) {
                value = ((Formula) value).clone();
            }
            // Every copy is a plain Parameter, whatever ParameterProvider the original was;
            // non-formula values are shared, not copied.
            ps[i] = new Parameter(parameters[i].getName(), value);
        }
        cloned.parameters = ps;
        return cloned;
    }

    public boolean equals(Object o) {
        // The classes must match exactly, so a subclass instance never equals a base-class
        // instance; subclasses add their own field checks after this.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        ParameterProvider[] other = ((AbstractJavaScript) o).parameters;
        if (other.length != parameters.length) {
            return false;
        }
        // Parameters are compared by position, so the same parameters in another order are not
        // equal.
        for (int i = 0; i < other.length; i++) {
            if (!ComparatorUtils.equals(other[i].getName(), parameters[i].getName())
                    || !ComparatorUtils.equals(other[i].getValue(), parameters[i].getValue())) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        // An empty parameter array hashes to 1, so all scripts of one class that have no
        // parameters share a hash unless a subclass mixes in more.
        return getClass().hashCode() * 31 + Arrays.hashCode(parameters);
    }
}
