/*
 * Gathers into the given list each Parameter used directly as the compare value of a condition,
 * recursing through ListCondition joins.
 */
package com.fr.report.core.cal;

import com.fr.base.Parameter;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.ObjectCondition;
import com.fr.data.core.Compare;
import com.fr.general.data.Condition;

import java.util.List;

public class ConditionUtils {

    /**
     * CommonCondition and ObjectCondition add at most one parameter each, and only when their
     * Compare is non-null and its value is a Parameter. Any other type, including null, adds
     * nothing. Repeats are not filtered.
     */
    public static void getAllParameters(Condition alphaCondition, List<Parameter> parameters){
        // 全局过滤(alpha)也有可能拿到参数.
        if (alphaCondition instanceof CommonCondition) {
            Compare compare = ((CommonCondition) alphaCondition).getCompare();
            Object value = compare == null ? null : compare.getValue();

            if (value instanceof Parameter) {
                parameters.add((Parameter) value);
            }
        } else if (alphaCondition instanceof ObjectCondition) {
            Compare compare = ((ObjectCondition) alphaCondition).getCompare();
            Object value = compare == null ? null : compare.getValue();

            if (value instanceof Parameter) {
                parameters.add((Parameter) value);
            }
        } else if (alphaCondition instanceof ListCondition) {
            ListCondition listCondition = (ListCondition) alphaCondition;
            int count = listCondition.getJoinConditionCount();

            // Joined conditions are visited in index order, so nested lists are flattened
            // depth-first into the same list.
            for (int i = 0; i < count; i++) {
                getAllParameters(listCondition.getJoinCondition(i).getCondition(), parameters);
            }
        }
    }
}
