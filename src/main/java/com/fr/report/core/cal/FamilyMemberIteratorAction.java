package com.fr.report.core.cal;

import com.fr.report.core.cal.layer.LayerSheetExecutor;

import java.util.List;

/**
 * The interface to iterate family member.
 *
 */
public interface FamilyMemberIteratorAction {

    /**
     * Iterate the parent family member.
     * If return false, the iterator will be stopped.
     *
     * @param parent  the parent family member
     * @param allSons the sons
     * @param idx     the index.
     * @return if return false, the iterator will be stopped.
     */
    public boolean run(LayerSheetExecutor.LayerFamilyMember parent, List allSons, int idx);
}
