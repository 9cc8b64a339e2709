/*
 * Holds one group of a custom grouping, a display name and the condition a row value must meet;
 * clone also clones the condition, and two groups are equal when both display and condition are
 * equal.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;

/**
 * A group of a custom grouping: its shown name and the condition a row meets to be in it.
 */
public class ConditionGroup implements Cloneable {
    private String display;
    private Condition condition;

    public ConditionGroup(String display, Condition condition) {
        this.display = display;
        this.condition = condition;
    }

    public String getDisplay() {
        return display;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public Object clone() throws CloneNotSupportedException {
        ConditionGroup g = (ConditionGroup) super.clone();
        if (condition != null) {
            g.condition = (Condition) condition.clone();
        }
        return g;
    }

    public boolean equals(Object o) {
        return o instanceof ConditionGroup && ComparatorUtils.equals(display, ((ConditionGroup) o).display)
                && ComparatorUtils.equals(condition, ((ConditionGroup) o).condition);
    }

    /**
     * Hashing the display alone stays consistent with equals, which also needs equal displays;
     * groups that differ only by condition share a hash.
     */
    public int hashCode() {
        return display == null ? 0 : display.hashCode();
    }
}
