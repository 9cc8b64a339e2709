package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

/**
 * A node of a parsed formula. {@link #toString()} gives the node back as formula text.
 */
public abstract class Node {

    /** Where the node starts and ends in the formula text (end exclusive), -1 when not parsed. */
    private int start = -1;
    private int end = -1;

    /**
     * Evaluates the node. References come back as their name space answers them; operators and
     * functions convert them to plain values first.
     */
    public abstract Object eval(CalculatorProvider calculator) throws UtilEvalError;

    /**
     * The direct children of the node, in formula order.
     */
    public Node[] children() {
        // Leaves have no children. A new empty array is made on each call.
        return new Node[0];
    }

    /**
     * Calls the hunter on this node and then on every node below it, in formula order.
     */
    public void traversal4Tiny(TinyHunter hunter) {
        // Pre-order: a node is visited before its children, and null children are skipped.
        hunter.hunt(this);
        Node[] ch = children();
        for (int i = 0; i < ch.length; i++) {
            if (ch[i] != null) {
                ch[i].traversal4Tiny(hunter);
            }
        }
    }

    /**
     * Nothing checks that start is at most end.
     */
    public void setPosition(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
