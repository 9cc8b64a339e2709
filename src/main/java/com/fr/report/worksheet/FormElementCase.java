package com.fr.report.worksheet;

import com.fr.data.TableDataSource;
import com.fr.form.FormElementCaseProvider;
import com.fr.report.cell.TemplateCellCaseCreator;
import com.fr.report.report.AbstractECReport;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The element case of a form: a grid of template cells placed in a form, calculated against the
 * form's data sets, with its own column-break attributes.
 */
public class FormElementCase extends TemplateElementCaseBlockImplement implements FormElementCaseProvider {

    private String name;
    private WorkSheetAttr workSheetAttr = new WorkSheetAttr();
    private TableDataSource tableDataSource;

    public FormElementCase() {
        // Cells of this case are made by the template cell creator.
        super(TemplateCellCaseCreator.getInstance());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WorkSheetAttr getWorkSheetAttr() {
        return workSheetAttr;
    }

    public void setWorkSheetAttr(WorkSheetAttr workSheetAttr) {
        this.workSheetAttr = workSheetAttr;
    }

    /**
     * @return the data sets the case calculates against (the form's), or null
     */
    public TableDataSource getTableDataSource() {
        return tableDataSource;
    }

    public void setTableDataSource(TableDataSource tableDataSource) {
        this.tableDataSource = tableDataSource;
    }

    /**
     * Gives a result sheet all but the cells of this case: sizes, print attributes, float
     * elements.
     */
    public void cloneWithoutCellCase(AbstractECReport target) throws CloneNotSupportedException {
        // A null target is left alone and nothing is thrown.
        if (target != null) {
            target.takeElementCaseAttrs(this);
        }
    }

    public void readXML(XMLableReader reader) {
        // The name comes from this element's attributes before super.readXML sees the same reader;
        // a missing attribute sets the name to null.
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
        }
        super.readXML(reader);
        // A WorkSheetAttr child replaces the whole attributes object; without one, the current
        // object stays.
        if (reader.isChildNode() && "WorkSheetAttr".equals(reader.getTagName())) {
            workSheetAttr = reader.readXMLObject(new WorkSheetAttr());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (workSheetAttr != null) {
            workSheetAttr.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        FormElementCase c = (FormElementCase) super.clone();
        // The copy gets its own WorkSheetAttr, so changing the copy's column-break attributes
        // leaves this case's unchanged. tableDataSource is not copied here.
        if (workSheetAttr != null) {
            c.workSheetAttr = (WorkSheetAttr) workSheetAttr.clone();
        }
        return c;
    }
}
