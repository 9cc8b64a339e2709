package com.fr.privilege.base;

/**
 * The privilege filter in use: the engine registers the one PrivilegeManager gives when it
 * starts; null means no restriction.
 */
public final class PrivilegeFilterRegister {

    /**
     * Volatile so that request threads see the filter registered at start without taking a lock.
     */
    private static volatile PrivilegeFilter filter;

    private PrivilegeFilterRegister() {
    }

    /**
     * @param privilegeFilter the filter in use, null for no restriction
     */
    public static void registPrivilegeFilter(PrivilegeFilter privilegeFilter) {
        // Passing null puts the register back to no restriction.
        filter = privilegeFilter;
    }

    /**
     * @return the filter in use, null for no restriction
     */
    public static PrivilegeFilter getPrivilegeFilter() {
        return filter;
    }
}
