package com.fr.web;

import com.fr.stable.fun.LoginUIExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * The login pages that the started modules bring. A module that has one registers it when it
 * starts; the one registered last is the page shown.
 */
public final class LoginUIFactory {

    private static final List<LoginUIExecutor> EXECUTORS = new ArrayList<LoginUIExecutor>();

    private LoginUIFactory() {
    }

    /**
     * Registers a module's login page; registering the same one again adds nothing.
     *
     * @param executor the login page
     */
    public static void registerUIExecuter(LoginUIExecutor executor) {
        if (executor == null) {
            return;
        }
        synchronized (EXECUTORS) {
            EXECUTORS.remove(executor);
            EXECUTORS.add(executor);
        }
    }

    /**
     * @return the login page registered last, the one shown; null when no module has one
     */
    public static LoginUIExecutor getLoginUIExecutor() {
        synchronized (EXECUTORS) {
            return EXECUTORS.isEmpty() ? null : EXECUTORS.get(EXECUTORS.size() - 1);
        }
    }
}
