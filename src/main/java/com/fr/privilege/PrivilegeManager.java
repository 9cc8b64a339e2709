package com.fr.privilege;

import com.fr.general.FArray;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.script.Calculator;

import java.util.Collection;

/**
 * Stands for the settings of the platform's user-role service (sign-in and authority): the
 * sign-in provider and the privilege filter configured, and the roles of the user a calculation
 * runs for. By default none is configured, which means no restriction; no sign-in server is
 * rebuilt here.
 */
public class PrivilegeManager {

    /**
     * The calculator attribute under which the sign-in side puts the roles of the user a
     * calculation runs for (a String[], a collection or an array of role names). It is an
     * attribute, not a parameter, so a request parameter cannot give a user roles.
     */
    public static final String ROLES_ATTRIBUTE = "fr_privilege_roles";

    private static final PrivilegeManager INSTANCE = new PrivilegeManager();

    /**
     * @return the settings of this server
     */
    public static PrivilegeManager getInstance() {
        return INSTANCE;
    }

    /**
     * The roles of the user the calculation runs for.
     *
     * @param calculator the calculation, may be null
     * @return the role names, empty when the calculation carries none
     */
    public static String[] getRoleFromCalculator(Calculator calculator) {
        // A null calculator or a missing attribute ends with an empty array.
        Object roles = calculator == null ? null : calculator.getAttribute(ROLES_ATTRIBUTE);
        // A String[] is already an Object[] and passes straight through. FArray and collections
        // become arrays, and a single String becomes one role.
        if (roles instanceof FArray) {
            roles = ((FArray) roles).toArray();
        } else if (roles instanceof Collection) {
            roles = ((Collection) roles).toArray();
        } else if (roles instanceof String) {
            roles = new Object[]{roles};
        }
        // Any other type, including a primitive array such as int[], gives no roles.
        if (!(roles instanceof Object[])) {
            return new String[0];
        }
        Object[] array = (Object[]) roles;
        String[] names = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            // Null entries stay null; other entries become their toString, so {"a", 5} gives {"a",
            // "5"}.
            names[i] = array[i] == null ? null : array[i].toString();
        }
        return names;
    }

    /**
     * @return the sign-in provider configured: null, since none is configured here
     */
    public AuthenticationProvider getAuthenticationProvider() {
        return null;
    }

    /**
     * @return the privilege filter configured: null (no restriction), since none is configured here
     */
    public PrivilegeFilter getPrivilegeFilter() {
        return null;
    }
}
