package com.fr.privilege.filter;

import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.base.PrivilegeFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands for the privilege filter of the platform's user-role service that controls authorities
 * by role: it holds the {@link AuthorityAllocation} of each role it knows.
 */
public class AuthorityControlFilter implements PrivilegeFilter {

    private final Map<String, AuthorityAllocation> allocations = new HashMap<String, AuthorityAllocation>();

    /**
     * @param allocations the allocations of the roles this filter knows
     */
    public AuthorityControlFilter(AuthorityAllocation... allocations) {
        // Keyed by role, so a later allocation for the same role replaces an earlier one.
        for (AuthorityAllocation aa : allocations) {
            this.allocations.put(aa.getRole(), aa);
        }
    }

    /**
     * @param role the role
     * @return what is allocated to the role, null for a role this filter does not know
     */
    public AuthorityAllocation getAuthorityAllocation(String role) {
        // The match is exact and case-sensitive.
        return allocations.get(role);
    }
}
