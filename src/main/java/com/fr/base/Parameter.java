package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.ParameterProvider;

import java.io.Serializable;

/**
 * A named parameter of a template, a data set or a hyperlink. Its value is a plain value or a
 * Formula that is evaluated where the parameter is used.
 */
public class Parameter implements ParameterProvider, Cloneable, Serializable {

    private String name;
    private Object value;

    public Parameter() {
        // The name and value default to empty strings, not null.
        this("", "");
    }

    public Parameter(String name) {
        this(name, "");
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The parameters of providers: a provider that is a Parameter is kept, others are copied.
     */
    public static Parameter[] providers2Parameter(ParameterProvider[] providers) {
        if (providers == null) {
            return new Parameter[0];
        }
        Parameter[] ps = new Parameter[providers.length];
        for (int i = 0; i < providers.length; i++) {
            ParameterProvider p = providers[i];
            // A provider that is a Parameter is returned as the same object, so changes to it
            // reach the caller's array. Other providers are copied once. Elements must be
            // non-null.
            ps[i] = p instanceof Parameter ? (Parameter) p : new Parameter(p.getName(), p.getValue());
        }
        return ps;
    }

    public Object clone() throws CloneNotSupportedException {
        Parameter p = (Parameter) super.clone();
        // Only a Formula value is cloned, so the copy's formula can change on its own. Other
        // values are shared.
        if (value instanceof Formula) {
            p.value = ((Formula) value).clone();
        }
        return p;
    }

    public boolean equals(Object o) {
        return o instanceof Parameter && ComparatorUtils.equals(name, ((Parameter) o).name)
                && ComparatorUtils.equals(value, ((Parameter) o).value);
    }

    public int hashCode() {
        // Hashing by name alone stays consistent with equals, since equal parameters have equal
        // names.
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        // For example "$city=Paris".
        return "$" + name + "=" + value;
    }
}
