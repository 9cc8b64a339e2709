package com.fr.privilege.finegrain;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The roles that may not see a part of a report (a sheet, a row, a column, a cell). Everyone
 * sees it unless one of their roles is named.
 */
public abstract class PrivilegeControl implements XMLable, Cloneable {

    /**
     * Insertion order is kept, so roles are written back in the order they were added; a duplicate
     * role is stored once.
     */
    private LinkedHashSet<String> invisibleRoles = new LinkedHashSet<String>();

    /**
     * Names a role that may not see the part.
     */
    public void addInvisibleRole(String role) {
        // A null role is dropped, so an Invisible element without a role attribute adds nothing.
        if (role != null) {
            invisibleRoles.add(role);
        }
    }

    /**
     * Lets a role see the part again.
     */
    public void removeInvisibleRole(String role) {
        invisibleRoles.remove(role);
    }

    /**
     * @return whether no role is named
     */
    public boolean isEmpty() {
        return invisibleRoles.isEmpty();
    }

    /**
     * @param roles the roles of the user
     * @return whether one of them may not see the part
     */
    public boolean checkInvisible(String[] roles) {
        // With no user roles or no named roles, the part is visible.
        if (roles == null || invisibleRoles.isEmpty()) {
            return false;
        }
        for (String role : roles) {
            // One named role among the user's roles is enough to hide the part.
            if (invisibleRoles.contains(role)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the named roles (Invisible children) inside the element the writer opened.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Invisible".equals(reader.getTagName())) {
            addInvisibleRole(reader.getAttrAsString("role", null));
        }
    }

    /**
     * Writes one Invisible element per named role.
     */
    protected void writeRoles(XMLPrintWriter writer) {
        for (String role : invisibleRoles) {
            writer.startTAG("Invisible").attr("role", role).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        PrivilegeControl c = (PrivilegeControl) super.clone();
        // The copy gets its own set, so adding or removing roles on it leaves the original
        // unchanged.
        c.invisibleRoles = new LinkedHashSet<String>(invisibleRoles);
        return c;
    }

    public boolean equals(Object o) {
        // The classes must match exactly, so a float control and a sheet control with the same
        // roles are not equal; set equality ignores order.
        return o != null && o.getClass() == getClass()
                && invisibleRoles.equals(((PrivilegeControl) o).invisibleRoles);
    }

    public int hashCode() {
        return invisibleRoles.hashCode();
    }
}
