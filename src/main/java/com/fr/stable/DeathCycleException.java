package com.fr.stable;

/**
 * Thrown when cells depend on each other in a cycle, so none of them can be calculated.
 */
public class DeathCycleException extends RuntimeException {

    public DeathCycleException(String message) {
        // Unchecked, so it can leave the calculation without a throws clause on every method.
        super(message);
    }
}
