/*
 * Applies run to each box of an array, in index order.
 */
package com.fr.report.core.cal;

public abstract class FamilyMemberEachAction extends FamilyMemberAction {

	public void runArray(BoxCE[] boxCEs) {
		for (int i = 0; i < boxCEs.length; i++) {
			run(boxCEs[i]);
		}
	}

	protected abstract void run(BoxCE boxCE);
}
