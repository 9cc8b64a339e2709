package com.fr.report.cell.cellattr;

import com.fr.base.Formula;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * What a row that a user inserts while filling in takes from a cell: nothing (the default
 * value, empty unless one is given) or a copy of the cell's value.
 */
public class CellInsertPolicyAttr implements XMLable, Cloneable {

    /** The new cell takes the default insert value. */
    public static final String INSERT_POLICY_DEFAULT = "default";
    /** The new cell copies the value of the cell it was inserted from. */
    public static final String INSERT_POLICY_COPY = "copy";

    private String insertPolicy = INSERT_POLICY_DEFAULT;
    private Object defaultInsertValue;

    public String getInsertPolicy() {
        return insertPolicy;
    }

    public void setInsertPolicy(String insertPolicy) {
        // A null policy falls back to "default", so insertPolicy is never null and hashCode may
        // use it unchecked.
        this.insertPolicy = insertPolicy == null ? INSERT_POLICY_DEFAULT : insertPolicy;
    }

    public Object getDefaultInsertValue() {
        return defaultInsertValue;
    }

    /**
     * Makes the references of a formula default value follow an insert or delete.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod) {
        if (defaultInsertValue instanceof Formula) {
            ((Formula) defaultInsertValue).modColumnRow(mod);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            setInsertPolicy(reader.getAttrAsString("policy", INSERT_POLICY_DEFAULT));
        } else if (reader.isChildNode() && "O".equals(reader.getTagName())) {
            if ("Formula".equals(reader.getAttrAsString("t", null))) {
                defaultInsertValue = new Formula(reader.getElementValue());
            } else {
                defaultInsertValue = GeneralXMLTools.readObject(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CellInsertPolicy").attr("policy", insertPolicy);
        if (defaultInsertValue instanceof Formula) {
            // This mirrors readXML. A null value writes no child, so it reads back as null.
            writer.startTAG("O").attr("t", "Formula").textNode(((Formula) defaultInsertValue).getContent()).end();
        } else if (defaultInsertValue != null) {
            GeneralXMLTools.writeObject(writer, defaultInsertValue);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        CellInsertPolicyAttr c = (CellInsertPolicyAttr) super.clone();
        // The Formula is cloned so that modColumnRow on the copy does not move the original's
        // references. Other values are shared.
        if (defaultInsertValue instanceof Formula) {
            c.defaultInsertValue = ((Formula) defaultInsertValue).clone();
        }
        return c;
    }

    public boolean equals(Object o) {
        return o instanceof CellInsertPolicyAttr
                && ComparatorUtils.equals(insertPolicy, ((CellInsertPolicyAttr) o).insertPolicy)
                && ComparatorUtils.equals(defaultInsertValue, ((CellInsertPolicyAttr) o).defaultInsertValue);
    }

    public int hashCode() {
        // Only the policy is hashed, which equal objects share.
        return insertPolicy.hashCode();
    }
}
