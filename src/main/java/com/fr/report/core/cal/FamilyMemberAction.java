package com.fr.report.core.cal;

/**
 * Work done on the boxes of each family member reached from a box (SE.iterateFamilyMembers).
 */
public abstract class FamilyMemberAction {
    /**
     * Runs on the result boxes of one son element.
     */
    public abstract void runArray(BoxCE[] boxCEs);
}
