package com.fr.report.core.cal;

import com.fr.report.cell.TemplateCellElement;

import java.util.List;

/**
 * A cell element together with its left and up parents.
 * 
 */
public class FamilyMember {
	public TemplateCellElement current;
	public FamilyMember leftParent;
	public FamilyMember upParent;

	/* Child members, their rects are merged into this member's rect */
	public List<FamilyMember> sons;
	private Rect rect;

	/**
	 * Construct.
	 * 
	 * @param current
	 *            current
	 * @param leftParent
	 *            left parent.
	 * @param upParent
	 *            up parent.
	 */
	protected FamilyMember(TemplateCellElement current, FamilyMember leftParent, FamilyMember upParent) {
		this.current = current;
		this.leftParent = leftParent;
		this.upParent = upParent;
	}

	/**
	 * Get rect of current cell element, calculate using recursive algorithm.
	 * 
	 * @return Rect.
	 */
	public Rect getRect() {
		if (rect != null) {
			return rect;
		}
		// Right and bottom are inclusive: a cell at column 2 with column span 3 covers columns 2
		// to 4.
		rect = new Rect(current.getColumn(), current.getRow(), current.getColumn() + current.getColumnSpan() - 1, current.getRow() + current.getRowSpan() - 1);
		if (sons != null) {
			for (FamilyMember sub : sons) {
				// Recursion goes through each son's own cached rect, so the whole subtree is
				// merged into this one.
				rect.union(sub.getRect());
			}
		}
		return rect;
	}

	/**
	 * To String
	 * 
	 * @return String
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{self:").append(current);
		if (leftParent != null) {
			sb.append(", left:").append(leftParent.current);
		}
		if (upParent != null) {
			sb.append(", up:").append(upParent.current);
		}
		sb.append("}");
		return sb.toString();
	}
}
