package com.fr.calculate.cell;

/**
 * A node of the expansion tree as code outside the engine sees it: each node hangs under a left
 * parent and an upper parent, from which it is expanded. The engine's PE narrows both to its own type.
 */
public interface PEProvider {

    /**
     * @return the left parent node, null when the node has none
     */
    PEProvider getLeftPE();

    /**
     * @return the upper parent node, null when the node has none
     */
    PEProvider getUpPE();
}
