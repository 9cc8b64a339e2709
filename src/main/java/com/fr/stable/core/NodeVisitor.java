package com.fr.stable.core;

/**
 * Is shown each node of a page's configuration as it is built (for example the JSON of a chart),
 * so that the caller can collect or change them.
 */
public interface NodeVisitor {

    /**
     * Visits one node.
     *
     * @param type the kind of node, such as "simplechart"
     * @param node the node
     */
    void visit(String type, Object node);
}
