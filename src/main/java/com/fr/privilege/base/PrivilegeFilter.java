package com.fr.privilege.base;

/**
 * Stands for the privilege filter of the platform's user-role service (sign-in and authority):
 * the rule that decides what a signed-in user may see. The report code only asks which kind of
 * filter is configured (see {@link com.fr.privilege.filter.AuthorityControlFilter}); no filter
 * configured means no restriction.
 */
public interface PrivilegeFilter {
}
