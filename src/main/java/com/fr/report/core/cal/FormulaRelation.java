/*
 * Holds, for one cell, two lazily created hash sets of RelationElem: cells it depends on, and
 * cells that link to it, each tagged with a sheet index. The add methods create the set on first
 * use and skip null cells. The getters return the live set, or null when nothing was ever added.
 */
package com.fr.report.core.cal;

import com.fr.report.cell.CellElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 记录单元格的依赖关系和被关联关系
 */
public class FormulaRelation {

	/**
	 * 依赖关系。该set存放所有其依赖的单元格。
	 *
	 */
    private Set relationship = null;
    /**
     * 被关联关系。该set存放所有引用这个单元格的单元格。
     *
     */
    private Set relationship2 = null;

    /**
     * 这个单元格有了依赖关联，后续要加入依赖关系
     *
     * @param dependences 这个单元格依赖的单元格对象。
     * @param sheetIndex  依赖单元格所在sheet的索引
     */
    public void addDependRelation(CellElement dependences, int sheetIndex) {
        if (dependences == null) {
            return;
        }
        if (relationship == null) {
            relationship = new HashSet(4);
        }
        // Equality compares the sheet index and cell identity. Adding the same cell object for the
        // same sheet twice keeps one entry, while the same cell on two sheets keeps two.
        relationship.add(new RelationElem(sheetIndex, dependences));
    }

    /**
     * 加入一组依赖关系
     *
     * @param dependences 这个单元格依赖的单元格列表，list中装的是单元格对象。
     * @param sheetIndex  依赖单元格所在sheet的索引
     */
    public void addDependRelation(List dependences, int sheetIndex) {
        // A null list leaves the set untouched. An empty list still creates an empty set, so
        // getDependRelation then returns an empty set rather than null.
        if (dependences == null) {
            return;
        }
        if (relationship == null) {
            relationship = new HashSet(4);
        }
        for (int i = 0, len = dependences.size(); i < len; i++) {
            CellElement depend = (CellElement)dependences.get(i);
            if (depend != null) {
                relationship.add(new RelationElem(sheetIndex, depend));
            }
        }
    }

    /**
     * 把原有的依赖关系去掉。
     */
    public void removeAllDependRelation() {
        // Drops the set, so getDependRelation returns null until the next add.
        this.relationship = null;
    }

    /**
     * 这个单元格被关联关系，后续要加入被关联关系。
     *
     * @param dependences 依赖这个单元格的单元格对象
     * @param sheetIndex  依赖单元格所在sheet的索引
     */
    public void addLinkRelation(CellElement dependences, int sheetIndex) {
        if (dependences == null) {
            return;
        }
        if (relationship2 == null) {
            relationship2 = new HashSet(4);
        }
        relationship2.add(new RelationElem(sheetIndex, dependences));
    }

    /**
     * 原来的被关联关系不成立了，删除掉。
     *
     * @param be 原来的被关联对象
     */
    public void removeLinkRelation(RelationElem be) {
        // A new RelationElem with the same sheet index and the same cell object removes the
        // matching entry.
        if (relationship2 != null) {
            relationship2.remove(be);
        }
    }

    /**
     * 依赖关系.
     *
     * @return 有依赖关系的单元格对象。
     */
    public Set getDependRelation() {
        return relationship;
    }

    /**
     * 被关联关系.
     *
     * @return 被关联关系的单元格对象
     */
    public Set getLinkRelation() {
        return relationship2;
    }
    
    /**
     * 得到被关联关系的列表
     * @return 存放被关联关系的列表
     */
    public List getLinkRelationAsList() {
    	if(relationship2 == null) {
    		return null;
    	}
    	// Returns a copy in the hash set's iteration order, so changes to the list do not reach
    	// the set.
    	return new ArrayList(relationship2);
    }
}
