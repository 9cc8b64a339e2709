package com.fr.stable.script;

import com.fr.parser.BlockIntervalLiteral;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.stable.UtilEvalError;

import java.util.List;

/**
 * A parsed formula: the root of its node tree (Calculator.parse).
 */
public class Expression extends Node {

    private final Node root;

    public Expression(Node root) {
        this.root = root;
    }

    public Node getRoot() {
        return root;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        // Evaluates the whole formula by evaluating its root.
        return root.eval(calculator);
    }

    public Node[] children() {
        // The root is the only child, so a traversal reaches the whole tree after visiting this
        // Expression itself.
        return new Node[]{root};
    }

    /**
     * Adds the references to other sheets (Sheet1!A1) that the formula holds to the list.
     */
    public void trav4HuntSIL(final List list) {
        // Appends to the list without clearing it, in formula order. A reference that appears
        // twice is added twice.
        traversal4Tiny(new TinyHunter() {
            public void hunt(Node node) {
                if (node instanceof SheetIntervalLiteral) {
                    list.add(node);
                }
            }
        });
    }

    /**
     * Adds the references to blocks (Block1@A1) that the formula holds to the list.
     */
    public void trav4HuntBIL(final List list) {
        // Appends in formula order without clearing the list. Repeats are kept.
        traversal4Tiny(new TinyHunter() {
            public void hunt(Node node) {
                if (node instanceof BlockIntervalLiteral) {
                    list.add(node);
                }
            }
        });
    }

    public String toString() {
        return root.toString();
    }
}
