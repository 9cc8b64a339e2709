package com.fr.write;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.general.GeneralUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.config.DMLConfig;

/**
 * What a built-in submit writes and where: the name of the database connection (a name, or a
 * formula giving one, e.g. "=$db") and the statement settings.
 */
public class DBManipulation implements XMLable {

    private String dbName;
    private DMLConfig dmlConfig;

    public DBManipulation() {
    }

    /**
     * @return the connection's name as set (a formula is not evaluated)
     */
    public String getDBName() {
        return dbName;
    }

    public void setDBName(String dbName) {
        this.dbName = dbName;
    }

    /**
     * The connection's name; a name written as a formula ("=...") is evaluated in the calculator.
     *
     * @param calculator the calculator of the submit, holding its parameters
     * @return the name
     * @throws WriteException when the formula cannot be evaluated
     */
    public String getDBName(Calculator calculator) throws WriteException {
        // A null name, or one not starting with "=", is returned unevaluated. For example, "=$db"
        // with $db = "sales" gives "sales".
        if (dbName == null || !dbName.startsWith("=")) {
            return dbName;
        }
        try {
            Object v = calculator.evalValue(dbName);
            // A formula that yields null or Primitive.NULL gives a null name.
            return v == null || v == Primitive.NULL ? null : GeneralUtils.objectToString(v);
        } catch (UtilEvalError e) {
            throw new WriteException("Bad database name " + dbName + ": " + e.getMessage(), e);
        }
    }

    public DMLConfig getDmlConfig() {
        return dmlConfig;
    }

    public void setDmlConfig(DMLConfig dmlConfig) {
        this.dmlConfig = dmlConfig;
    }

    /**
     * Reads the children of the submitter's element: "Attributes" (dsName) and "DMLConfig"
     * (its attribute "class" names the kind).
     */
    public void readXML(XMLableReader reader) {
        // Only the child elements are read; the submitter's own element is skipped.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Attributes".equals(tag)) {
            dbName = reader.getAttrAsString("dsName", null);
        } else if (DMLConfig.XML_TAG.equals(tag)) {
            String className = reader.getAttrAsString("class", null);
            try {
                // The settings class is named in the XML and made with its no-argument
                // constructor, so every DMLConfig kind needs one.
                dmlConfig = (DMLConfig) GeneralUtils.classForName(className).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                FRContext.getLogger().error("Cannot make the statement settings " + className + ": " + e.getMessage(), e);
                // On failure the earlier settings, or null, are kept, and the element's content is
                // not read.
                return;
            }
            reader.readXMLObject(dmlConfig);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").attr("dsName", dbName).end();
        if (dmlConfig != null) {
            dmlConfig.writeXML(writer);
        }
    }

    /**
     * Reads the value held by the element the reader is on: a "ColumnRow" (cell reference), a
     * "Formula" or an "O" (constant) child, as {@link #writeColumnValue} writes it.
     *
     * @param reader the reader, on the element holding the value
     * @return the value, null when the element holds none
     */
    public static Object readColumnValue(XMLableReader reader) {
        // The array lets the anonymous reader hand its result out, since it cannot assign a local
        // variable. If several value children are present, the last one read wins.
        final Object[] holder = new Object[1];
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (!r.isChildNode()) {
                    return;
                }
                String tag = r.getTagName();
                if ("ColumnRow".equals(tag)) {
                    // A missing column or row attribute reads as 0.
                    holder[0] = ColumnRow.valueOf(r.getAttrAsInt("column", 0), r.getAttrAsInt("row", 0));
                } else if ("Formula".equals(tag)) {
                    holder[0] = new Formula(r.getElementValue());
                } else if (GeneralXMLTools.OBJECT_TAG.equals(tag)) {
                    holder[0] = GeneralXMLTools.readObject(r);
                }
            }
        });
        return holder[0];
    }

    /**
     * Writes a column's value as a child element that {@link #readColumnValue} reads.
     */
    public static void writeColumnValue(XMLPrintWriter writer, Object value) {
        if (value instanceof ColumnRow) {
            ColumnRow cr = (ColumnRow) value;
            writer.startTAG("ColumnRow").attr("column", cr.getColumn()).attr("row", cr.getRow()).end();
        } else if (value instanceof Formula) {
            writer.startTAG("Formula").textNode(((Formula) value).getContent()).end();
        } else {
            // Anything that is neither a cell nor a formula is written as an "O" object, null
            // included.
            GeneralXMLTools.writeObject(writer, value);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DBManipulation cloned = (DBManipulation) super.clone();
        if (dmlConfig != null) {
            // The statement settings are cloned too, so the copy and the original do not share
            // them; the name is an immutable String.
            cloned.dmlConfig = (DMLConfig) dmlConfig.clone();
        }
        return cloned;
    }

    public String toString() {
        return dbName + ": " + dmlConfig;
    }
}
