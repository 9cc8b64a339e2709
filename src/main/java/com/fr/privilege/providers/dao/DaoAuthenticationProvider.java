package com.fr.privilege.providers.dao;

import com.fr.privilege.providers.AuthenticationProvider;

/**
 * Stands for the sign-in check of the platform's user-role service against its own user store
 * (users and roles kept by the platform). With this provider, the roles of a user are those the
 * platform allocates authorities to (see {@link com.fr.privilege.filter.AuthorityControlFilter}).
 * No sign-in server is rebuilt here: the class only marks that kind of provider.
 */
public class DaoAuthenticationProvider implements AuthenticationProvider {
}
