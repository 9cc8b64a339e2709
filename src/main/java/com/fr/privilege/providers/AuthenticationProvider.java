package com.fr.privilege.providers;

/**
 * Stands for the way the platform's user-role service checks a sign-in (where its users come
 * from). The report code only asks which kind is configured (see
 * {@link com.fr.privilege.providers.dao.DaoAuthenticationProvider}); no provider configured means
 * no restriction.
 */
public interface AuthenticationProvider {
}
