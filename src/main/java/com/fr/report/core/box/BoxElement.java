/*
 * Abstract node that groups the result boxes of one BoxElementBox and acts as an NE. Its analysis
 * type and sort type are both taken from that box, so getBEB must return a box. Writing XML
 * records only the column and row of the left and up neighbours; reading does nothing.
 */
package com.fr.report.core.box;

import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.cal.NE;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;

/**
 * 和单元格概念相对应，为了简化BoxElementBox的计算而存在，
 * 可以理解其维护了BoxElementBox的所有子节点。
 * <p/>
 * 依赖BoxElementBox的概念
 * <p/>
 * 比如 E3单元格的BoxElementBox为B3，
 * 如果计算为 =sum(B1)+count(B2),则存在一个（BoxElement be）
 * 包含了BoxElementBox的B1,B2的集合
 */

public abstract class BoxElement implements NE, XMLable, Cloneable {

    public abstract int getBEIndex();

    public abstract BoxElementBox getBEB();

    public abstract Iterator getResultBoxIterator();  //零个或者多个ResultBox(存放的是BoxElementBox的值)

    public abstract int getResultBoxSize();


    public int getAnalysisType() {
        return getBEB().getAnalysisType();
    }

    public int getSortType() {
        return getBEB().getSortType();
    }


    /**
     * Ignores its input, so the neighbour tags written below are not read back by this class.
     */
    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
        // Both neighbours are cast to AnalyCellElement; a null neighbour omits its LN or UN tag,
        // and any other type throws ClassCastException.
        AnalyCellElement e = (AnalyCellElement) getLeftNE();
        if (e != null) {
            writer.startTAG("LN")
                    .attr("col", e.getColumn())
                    .attr("row", e.getRow())
                    .end();
        }

        e = (AnalyCellElement) getUpNE();
        if (e != null) {
            writer.startTAG("UN")
                    .attr("col", e.getColumn())
                    .attr("row", e.getRow())
                    .end();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone gives a shallow copy; fields of subclasses that refer to other objects are
        // shared with the original.
        return super.clone();
    }
}
