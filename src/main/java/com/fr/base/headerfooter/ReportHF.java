/*
 * Keeps a header or footer band as three element lists and moves them to and from XML. readXML is
 * called once per child node and routes a LeftList, CenterList or RightList child to the matching
 * list, reading each of its HFElement children as an element; writeXML emits the three lists in
 * that order. clone gives the copy fresh lists.
 */
package com.fr.base.headerfooter;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.page.ReportHFProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A page header or footer: the elements drawn at the left, the centre and the right of its band.
 * XML: {@code <LeftList><HFElement class="..">..</HFElement>..</LeftList><CenterList/><RightList/>}.
 */
public class ReportHF implements ReportHFProvider, XMLable {

    /**
     * The getters return these lists themselves, so callers change them in place; each entry must
     * be XMLable for writing.
     */
    private List leftList = new ArrayList();
    private List centerList = new ArrayList();
    private List rightList = new ArrayList();

    public List getLeftList() {
        return leftList;
    }

    public List getCenterList() {
        return centerList;
    }

    public List getRightList() {
        return rightList;
    }

    /** Reads the three lists of elements. */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        // Any other tag maps to null and is skipped, as is a child that does not read back as an
        // HFElement.
        final List list = "LeftList".equals(tag) ? leftList : "CenterList".equals(tag) ? centerList
                : "RightList".equals(tag) ? rightList : null;
        if (list != null) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "HFElement".equals(r.getTagName())) {
                        XMLable x = GeneralXMLTools.readXMLable(r);
                        if (x instanceof HFElement) {
                            // Entries are appended, so elements already in the list stay ahead of
                            // those read.
                            list.add(x);
                        }
                    }
                }
            });
        }
    }

    /** Writes the three lists as described in the class comment. */
    public void writeXML(XMLPrintWriter writer) {
        writeList(writer, "LeftList", leftList);
        writeList(writer, "CenterList", centerList);
        writeList(writer, "RightList", rightList);
    }

    private static void writeList(XMLPrintWriter writer, String tag, List list) {
        // An empty list still writes its tag.
        writer.startTAG(tag);
        for (int i = 0; i < list.size(); i++) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) list.get(i), "HFElement");
        }
        writer.end();
    }

    /** A copy with its own lists and its own copies of the formula elements. */
    public Object clone() throws CloneNotSupportedException {
        ReportHF hf = (ReportHF) super.clone();
        hf.leftList = cloneList(leftList);
        hf.centerList = cloneList(centerList);
        hf.rightList = cloneList(rightList);
        return hf;
    }

    private static List cloneList(List list) throws CloneNotSupportedException {
        List copy = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            Object e = list.get(i);
            // Formula elements get their own copy because their text is set during calculation;
            // other elements, such as images, are shared with the original.
            copy.add(e instanceof FormulaHFElement ? ((FormulaHFElement) e).clone() : e);
        }
        return copy;
    }
}
