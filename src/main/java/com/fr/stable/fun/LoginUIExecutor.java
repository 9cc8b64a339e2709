package com.fr.stable.fun;

/**
 * The login page of a module: a module that has one registers it with the login UI factory when it starts.
 */
public interface LoginUIExecutor {
}
