package com.fr.base.platform;

import com.fr.json.JSONArray;

/**
 * The platform's user directory. The platform, an outside service, registers its implementation
 * as the marked object "PlatformProvider" in StableFactory; without it callers fall back to empty
 * results.
 */
public interface PlatformProvider {

    /**
     * The mail contacts of all platform users.
     *
     * @param fullName true to show each user by full name, false by user name
     * @return an array of {"text": shown name, "value": e-mail address} objects
     */
    JSONArray getAllMailUsers(Boolean fullName);

    /**
     * The names of all company roles, as the designer offers them for privilege settings.
     *
     * @return the role names
     */
    String[] getAllCompanyRole4Designer();
}
