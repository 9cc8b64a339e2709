package com.fr.general;

import com.fr.base.BaseUtils;

import java.io.Serializable;

/**
 * An object with a name, as kept in named lists (the charts of a chart collection).
 */
public class NameObject implements Cloneable, Serializable {

    private String name;
    private Object object;

    /**
     * @param name   the name
     * @param object the object
     */
    public NameObject(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getObject() {
        return object;
    }

    /**
     * A copy with its own copy of the object (a chart of a copied collection is the copy's own).
     */
    public Object clone() throws CloneNotSupportedException {
        NameObject copy = (NameObject) super.clone();
        // The name is a String and stays shared; only the object is copied.
        copy.object = BaseUtils.cloneObject(object);
        return copy;
    }

    /**
     * Equal to another NameObject with an equal name and object.
     */
    public boolean equals(Object obj) {
        return obj instanceof NameObject && ComparatorUtils.equals(name, ((NameObject) obj).name)
                && ComparatorUtils.equals(object, ((NameObject) obj).object);
    }

    public int hashCode() {
        // Hashed on the name alone, which stays consistent with equals. Entries with the same name
        // and different objects collide but are not equal.
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        // A null name prints as "null".
        return name + ": " + object;
    }
}
