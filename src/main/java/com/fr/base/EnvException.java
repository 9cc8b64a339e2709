package com.fr.base;

/**
 * Thrown when an environment cannot be used, e.g. when its folder is not a valid WEB-INF.
 */
public class EnvException extends Exception {

    /**
     * Declared so the serialized form does not depend on a computed serial version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message what is wrong with the environment
     */
    public EnvException(String message) {
        super(message);
    }
}
