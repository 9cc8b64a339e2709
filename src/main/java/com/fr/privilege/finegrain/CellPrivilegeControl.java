package com.fr.privilege.finegrain;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The roles that may not see a cell, and the values other roles see in it instead of its own.
 */
public class CellPrivilegeControl extends PrivilegeControl {

    private LinkedHashMap<String, String> roleValues = new LinkedHashMap<String, String>();

    /**
     * Gives a role a value of its own for the cell.
     */
    public void putRoleValue(String role, String value) {
        // A null role is ignored. A null value is stored but reads back as null, the same as
        // having no value for that role.
        if (role != null) {
            roleValues.put(role, value);
        }
    }

    /**
     * @param roles the roles of the user
     * @return the value the first of them that has one sees, or null (the cell's own value)
     */
    public Object getNewValueFromRole(String[] roles) {
        // The user's roles are tried in their own order, and the first with a value wins. A null
        // array gives null.
        for (int i = 0; roles != null && i < roles.length; i++) {
            if (roleValues.containsKey(roles[i])) {
                return roleValues.get(roles[i]);
            }
        }
        return null;
    }

    public boolean isEmpty() {
        // Empty only when the superclass's role list and the role values are both empty.
        return super.isEmpty() && roleValues.isEmpty();
    }

    public void readXML(XMLableReader reader) {
        // RoleValue children are read here; every other node goes to the superclass.
        if (reader.isChildNode() && "RoleValue".equals(reader.getTagName())) {
            putRoleValue(reader.getAttrAsString("role", null), reader.getAttrAsString("value", null));
        } else {
            super.readXML(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CellPrivilegeControl");
        // Roles are written before role values, which follow in insertion order. A write followed
        // by a read keeps that order.
        writeRoles(writer);
        for (Map.Entry<String, String> e : roleValues.entrySet()) {
            writer.startTAG("RoleValue").attr("role", e.getKey()).attr("value", e.getValue()).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        CellPrivilegeControl c = (CellPrivilegeControl) super.clone();
        // The map is copied so that the clone and the original do not share role values. The
        // strings themselves are shared.
        c.roleValues = new LinkedHashMap<String, String>(roleValues);
        return c;
    }

    public boolean equals(Object o) {
        // Map equality ignores order, so the same pairs in a different order still compare equal.
        return super.equals(o) && roleValues.equals(((CellPrivilegeControl) o).roleValues);
    }
}
