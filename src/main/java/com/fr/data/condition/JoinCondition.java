/*
 * Pairs one condition with the way it joins the entries before it in a ListCondition. Clone copies
 * the condition as well, and equals and hashCode take both the join and the condition into
 * account.
 */
package com.fr.data.condition;

import com.fr.general.data.Condition;

/**
 * One condition of a list, with the way it joins the conditions before it.
 */
public class JoinCondition implements Cloneable {
    public static final int AND = 0;
    public static final int OR = 1;

    /**
     * ListCondition treats any value other than OR as AND.
     */
    private int join = AND;
    private Condition condition;

    public JoinCondition() {
    }

    public JoinCondition(int join, Condition condition) {
        this.join = join;
        this.condition = condition;
    }

    public int getJoin() {
        return join;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public Object clone() throws CloneNotSupportedException {
        JoinCondition jc = (JoinCondition) super.clone();
        if (condition != null) {
            // Cloning the condition keeps a change to the copy, such as formula2Value replacing a
            // formula, out of the original.
            jc.condition = (Condition) condition.clone();
        }
        return jc;
    }

    public boolean equals(Object o) {
        return o instanceof JoinCondition && ((JoinCondition) o).join == join
                && (condition == null ? ((JoinCondition) o).condition == null : condition.equals(((JoinCondition) o).condition));
    }

    public int hashCode() {
        return join * 31 + (condition == null ? 0 : condition.hashCode());
    }
}
