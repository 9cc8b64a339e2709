package com.fr.privilege.allocation;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stands for what the platform's user-role service allocates to one role: here, the names of
 * the data connections the role may use.
 */
public class AuthorityAllocation {

    private final String role;
    private final Allocation allocation;

    /**
     * @param role         the role
     * @param dsPrivilege  the names of the data connections the role may use
     */
    public AuthorityAllocation(String role, Set<String> dsPrivilege) {
        this.role = role;
        this.allocation = new Allocation(dsPrivilege);
    }

    /**
     * @return the role
     */
    public String getRole() {
        return role;
    }

    /**
     * @return what the role is allowed
     */
    public Allocation getAllocation() {
        return allocation;
    }

    /**
     * The authorities allocated to a role.
     */
    public static class Allocation {

        private final Set<String> dsPrivilege;

        Allocation(Set<String> dsPrivilege) {
            // The set is copied, so later changes to the caller's set do not reach it. The copy
            // keeps the given iteration order, and null gives an empty set.
            this.dsPrivilege = dsPrivilege == null ? Collections.<String>emptySet()
                    : Collections.unmodifiableSet(new LinkedHashSet<String>(dsPrivilege));
        }

        /**
         * @return the names of the data connections the role may use
         */
        public Set<String> getDSPrivilege() {
            return dsPrivilege;
        }
    }
}
