/*
 * A box element that holds its owning box, a fixed index, left and up parent cells and an optional
 * array of result cells. readXML handles LN and UN child tags by passing the cell position in
 * their col and row attributes, default 0, and this element to SynchronizedBoxRelation.putLeftPar
 * or putUpPar.
 */
package com.fr.report.core.cal;

import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedBoxRelation;

import java.util.Arrays;
import java.util.Iterator;

public class CommonBE extends BoxElement {

    private BoxElementBox beb;
    private AnalyCellElement left;
    private AnalyCellElement up;
    private AnalyCellElement[] son_ces = null;
    private int beIndex;

    public void setLeft(AnalyCellElement left) {
        this.left = left;
    }

    public void setUp(AnalyCellElement up) {
        this.up = up;
    }

    /**
     * 不对外使用
     *
     * @param be_index BE在Box中的index. 以 0 开始.
     */
    protected CommonBE(int be_index, BoxElementBox beb) {
        this.beIndex = be_index;
        this.beb = beb;
    }

    public BoxElementBox getBEB() {
        return this.beb;
    }

    public NE getLeftNE() {
        return left;
    }


    public void setResultBox(AnalyCellElement[] son_ces) {
        this.son_ces = son_ces;
    }

    public NE getUpNE() {
        return up;
    }

    public void readXML(XMLableReader reader) {
        // Only child nodes are examined, and tags other than LN and UN are ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("LN".equals(tagName)) {
                SynchronizedBoxRelation.putLeftPar(ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0)), this);
            } else if ("UN".equals(tagName)) {
                SynchronizedBoxRelation.putUpPar(ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0)), this);
            }
        }
    }

    @Override
    public int getBEIndex() {
        return beIndex;
    }

    @Override
    public Iterator getResultBoxIterator() {
        // A null array gives an empty iterator. Otherwise Arrays.asList wraps the stored array, so
        // the iterator walks it directly.
        return Arrays.asList(son_ces == null ? new Object[0] : son_ces).iterator();
    }

    @Override
    public int getResultBoxSize() {
        // This matches the iterator, which gives no elements when no result array has been set.
        if (son_ces == null){
        	return 0;
        }
        return son_ces.length;
    }
}
