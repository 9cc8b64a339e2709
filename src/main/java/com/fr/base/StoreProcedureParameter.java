package com.fr.base;

import java.sql.DatabaseMetaData;

/**
 * One declared parameter of a stored procedure: its name, its SQL type (a java.sql.Types code),
 * whether the procedure reads it, writes it or both, and the value given to it.
 */
public class StoreProcedureParameter implements Cloneable {

    /** The procedure reads the parameter. */
    public static final int IN = DatabaseMetaData.procedureColumnIn;
    /** The procedure reads and writes the parameter. */
    public static final int INOUT = DatabaseMetaData.procedureColumnInOut;
    /** The procedure writes the parameter. */
    public static final int OUT = DatabaseMetaData.procedureColumnOut;

    private String name;
    private int type;
    private int schema;
    private Object value;

    /**
     * @param name   the parameter's name
     * @param type   its java.sql.Types code
     * @param schema {@link #IN}, {@link #OUT} or {@link #INOUT}
     * @param value  the value given to it (read for IN and INOUT)
     */
    public StoreProcedureParameter(String name, int type, int schema, Object value) {
        this.name = name;
        this.type = type;
        this.schema = schema;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * @return true when the procedure reads the parameter (IN or INOUT)
     */
    public boolean isInput() {
        // Any other code, such as procedureColumnReturn, is neither input nor output.
        return schema == IN || schema == INOUT;
    }

    /**
     * @return true when the procedure writes the parameter (OUT or INOUT)
     */
    public boolean isOutput() {
        return schema == OUT || schema == INOUT;
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy that shares the value object.
        return super.clone();
    }

    public String toString() {
        // Any schema other than IN or OUT prints as INOUT. Example: "p_id[IN,4]", where 4 is
        // Types.INTEGER.
        return name + "[" + (schema == IN ? "IN" : schema == OUT ? "OUT" : "INOUT") + "," + type + "]";
    }
}
