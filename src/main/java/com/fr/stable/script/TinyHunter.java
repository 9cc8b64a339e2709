package com.fr.stable.script;

/**
 * Visits every node of a parsed formula (Expression.traversal4Tiny).
 */
public interface TinyHunter {

    /**
     * Called once for each node, parent before children, in formula order.
     */
    void hunt(Node node);
}
