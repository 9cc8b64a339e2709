package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The record of which data connections (or server data sets) were created or changed, each with
 * the user who changed it last. The designer sends the changes it made while it had no
 * privilege check; the server merges them into its totals.
 */
public class ModifiedTable implements XMLable {

    /** Changed name to the user who changed it, in the order of the first change. */
    private Map<String, String> modifiers = new LinkedHashMap<String, String>();

    /**
     * Notes that the entry of this name was changed by the user.
     *
     * @param name the connection's or data set's name
     * @param user who changed it
     */
    public synchronized void setModifier(String name, String user) {
        // A null name is ignored. A null user is stored, and getModifier then cannot tell it from
        // an unchanged name.
        if (name != null) {
            modifiers.put(name, user);
        }
    }

    /**
     * @param name the connection's or data set's name
     * @return who changed it last, or null when it was not changed
     */
    public synchronized String getModifier(String name) {
        return modifiers.get(name);
    }

    /**
     * @return the changed names, in the order of their first change
     */
    public synchronized String[] getModifiedNames() {
        return modifiers.keySet().toArray(new String[0]);
    }

    /**
     * Merges the names that another record holds into this one, as changed by the user given.
     *
     * @param other the changes to take; null takes nothing
     * @param user  who made them
     */
    public void update(ModifiedTable other, String user) {
        // Merging a record into itself would only set every entry's user to this one, so it is
        // skipped.
        if (other == null || other == this) {
            return;
        }
        // The names are copied under the other record's lock, and each is then set under this
        // one's. The merge therefore never holds both locks, but it is not atomic.
        String[] names = other.getModifiedNames();
        for (String name : names) {
            setModifier(name, user);
        }
    }

    public void readXML(XMLableReader reader) {
        // Each Modified element is one entry. An element with no name attribute is ignored by
        // setModifier.
        if (reader.isChildNode() && "Modified".equals(reader.getTagName())) {
            setModifier(reader.getAttrAsString("name", null), reader.getAttrAsString("user", null));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        List<Map.Entry<String, String>> entries;
        synchronized (this) {
            // The entries are copied under the lock so that writing runs without holding it.
            entries = new ArrayList<Map.Entry<String, String>>(modifiers.entrySet());
        }
        for (Map.Entry<String, String> e : entries) {
            writer.startTAG("Modified").attr("name", e.getKey()).attr("user", e.getValue()).end();
        }
    }

    public synchronized Object clone() throws CloneNotSupportedException {
        ModifiedTable copy = (ModifiedTable) super.clone();
        // The copy gets its own map, so changes to either record do not reach the other.
        copy.modifiers = new LinkedHashMap<String, String>(modifiers);
        return copy;
    }
}
