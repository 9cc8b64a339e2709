package com.fr.stable.script;

import com.fr.stable.ColumnRow;

import java.util.List;

/**
 * One end of a cell reference: the target cell, and optionally its left and up locations
 * (A1[B1:2;C1:1]), a condition on the expanded copies (A1{B1 > 3}) and a slice of them by their
 * 1-based position, negative from the end (A1{B1 > 3}[2:-1]).
 */
public class ColumnRowLiteral {

    private final ColumnRow target;
    private final ColumnRowLocation leftLocation;
    private final ColumnRowLocation upLocation;
    private final Node condition;
    private final Node start;
    private final Node end;

    public ColumnRowLiteral(ColumnRow target) {
        this(target, null, null, null, null, null);
    }

    public ColumnRowLiteral(ColumnRow target, ColumnRowLocation leftLocation, ColumnRowLocation upLocation,
                            Node condition, Node start, Node end) {
        this.target = target;
        this.leftLocation = leftLocation;
        this.upLocation = upLocation;
        this.condition = condition;
        this.start = start;
        this.end = end;
    }

    public ColumnRow getTargetColumnRow() {
        return target;
    }

    public ColumnRowLocation getLeftLocation() {
        return leftLocation;
    }

    public ColumnRowLocation getUpLocation() {
        return upLocation;
    }

    public Node getCondition() {
        return condition;
    }

    public Node getStart() {
        return start;
    }

    public Node getEnd() {
        return end;
    }

    /**
     * Whether the reference is a plain cell name, with no location, condition or slice.
     */
    public boolean isPureColumnRow() {
        // The end counts as well: a literal with only an end is not pure, even though toString
        // does not show that end.
        return leftLocation == null && upLocation == null && condition == null && start == null && end == null;
    }

    /**
     * The reference as formula text, e.g. A1 or A1[B1:2;!0]{B1 > 3}[1:2].
     */
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(target));
        // Left goes first, then up after ';'. Only left gives "A1[B1:2]", and only up gives
        // "A1[;C1:1]".
        if (leftLocation != null || upLocation != null) {
            sb.append('[');
            if (leftLocation != null) {
                sb.append(leftLocation);
            }
            if (upLocation != null) {
                sb.append(';').append(upLocation);
            }
            sb.append(']');
        }
        // An empty "{}" is written when there is a slice but no condition. For example, A1{}[2:-1]
        // keeps the slice after braces, as in the written syntax.
        if (condition != null || start != null) {
            sb.append('{');
            if (condition != null) {
                sb.append(condition);
            }
            sb.append('}');
        }
        // An end is written only together with a start.
        if (start != null) {
            sb.append('[').append(start);
            if (end != null) {
                sb.append(':').append(end);
            }
            sb.append(']');
        }
        return sb.toString();
    }

    /**
     * Adds the condition, start and end nodes in formula order, skipping nulls. Locations and the
     * target are not nodes, so they are never added.
     */
    void addNodes(List list) {
        if (condition != null) {
            list.add(condition);
        }
        if (start != null) {
            list.add(start);
        }
        if (end != null) {
            list.add(end);
        }
    }
}
