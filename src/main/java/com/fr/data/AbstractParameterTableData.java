package com.fr.data;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of a data set that takes parameters: it holds the parameters with their default values
 * and gives their values in a calculation (a value the calculation knows under the parameter's
 * name wins over the default). The parameters are kept in the XML as
 * {@code <Parameters><Parameter name=".."><O ..>default</O></Parameter>...</Parameters>}.
 */
public abstract class AbstractParameterTableData implements TableData {

    /**
     * The parameters with their default values; null or empty when none are declared.
     */
    protected ParameterProvider[] parameters;

    /**
     * Makes the rows of this data set.
     *
     * @param calculator the calculation the rows are made for
     * @param type       1 for the rows; 0 when only the columns are wanted, so a data set may
     *                   skip fetching the records
     * @return the rows; the caller releases the model when done
     */
    public abstract DataModel createDataModel(Calculator calculator, int type);

    /**
     * Makes all the rows of this data set.
     */
    public DataModel createDataModel(Calculator calculator) {
        // Type 1 asks for the rows, not only the columns.
        return createDataModel(calculator, 1);
    }

    /**
     * @return the declared parameters with their default values, never null
     */
    public ParameterProvider[] getParameters(Calculator calculator) {
        // A fresh empty array is returned when none are declared; otherwise the field itself, not
        // a copy.
        return parameters == null ? new ParameterProvider[0] : parameters;
    }

    /**
     * The parameters with their values in the calculation.
     *
     * @param calculator the calculation
     * @return new parameters holding the values
     */
    protected Parameter[] processParameters(Calculator calculator) {
        return Parameter.providers2Parameter(Calculator.processParameters(calculator, parameters));
    }

    /**
     * Adds to the list what this data set cannot be used for by a user lacking the privilege on
     * a data connection. A data set without a named data connection adds nothing.
     *
     * @param noPrivilegeDS the names gathered so far
     * @param creator       the name of the data connection the user has no privilege on
     * @param fileName      the path of the template being checked
     */
    public void registerNoPrivilege(ArrayList<String> noPrivilegeDS, String creator, String fileName) {
    }

    /**
     * Reads the Parameters element; subclasses read their own elements after calling this.
     */
    public void readXML(XMLableReader reader) {
        // Only a Parameters child is read here; any other element is left to the subclass.
        if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
            final List<ParameterProvider> list = new ArrayList<ParameterProvider>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Parameter".equals(r.getTagName())) {
                        // A Parameter without a name attribute gets a null name.
                        final Parameter p = new Parameter(r.getAttrAsString("name", null));
                        r.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader o) {
                                if (o.isChildNode() && GeneralXMLTools.OBJECT_TAG.equals(o.getTagName())) {
                                    // The default value comes from the object element inside the
                                    // Parameter; other children are ignored.
                                    p.setValue(GeneralXMLTools.readObject(o));
                                }
                            }
                        });
                        list.add(p);
                    }
                }
            });
            // Each read replaces the parameters held before; an empty Parameters element gives an
            // empty array.
            parameters = list.toArray(new ParameterProvider[list.size()]);
        }
    }

    /**
     * Writes the declared parameters, if any.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Null and empty both write nothing, so a reread of the XML finds no Parameters element at
        // all.
        if (parameters == null || parameters.length == 0) {
            return;
        }
        writer.startTAG("Parameters");
        for (ParameterProvider p : parameters) {
            // Each parameter is written by name, with its default value as an object element,
            // matching readXML.
            writer.startTAG("Parameter").attr("name", p.getName());
            GeneralXMLTools.writeObject(writer, p.getValue());
            writer.end();
        }
        writer.end();
    }

    /**
     * A copy whose parameters can be changed without changing this data set.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractParameterTableData copy = (AbstractParameterTableData) super.clone();
        // Parameters are copied one by one. Only Parameter instances are cloned; other providers
        // are shared with the original.
        if (parameters != null) {
            copy.parameters = new ParameterProvider[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                ParameterProvider p = parameters[i];
                copy.parameters[i] = p instanceof Parameter ? (ParameterProvider) ((Parameter) p).clone() : p;
            }
        }
        return copy;
    }

    /**
     * Equal when of the same class with equal parameters.
     */
    public boolean equals(Object obj) {
        // The class must match exactly, so a subclass never equals its parent; only the parameters
        // are compared here.
        return obj != null && obj.getClass() == getClass()
                && ComparatorUtils.equals(parameters, ((AbstractParameterTableData) obj).parameters);
    }

    public int hashCode() {
        // Arrays.hashCode gives 0 for a null array and hashes element by element.
        return Arrays.hashCode(parameters);
    }
}
