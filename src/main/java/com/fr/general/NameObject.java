package com.fr.general;

/**
 * An object with a name, as kept in named lists (the charts of a chart collection).
 */
public class NameObject implements java.io.Serializable {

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
     * Equal to another NameObject with an equal name and object.
     */
    public boolean equals(Object obj) {
        return obj instanceof NameObject && ComparatorUtils.equals(name, ((NameObject) obj).name)
                && ComparatorUtils.equals(object, ((NameObject) obj).object);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name + ": " + object;
    }
}
