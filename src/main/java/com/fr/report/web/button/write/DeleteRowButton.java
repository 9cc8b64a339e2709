/*
 * A write-mode button whose click calls the content panel's deleteReportRow with the button's
 * location and report index. It keeps an optional reference cell, stored in a FixCell XML tag and
 * compared in equals, and it reports itself as unsupported on mobile.
 */
package com.fr.report.web.button.write;

import com.fr.form.event.Listener;
import com.fr.form.ui.Button;
import com.fr.form.ui.WebContentUtils;
import com.fr.general.ComparatorUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class DeleteRowButton extends Button {


    /**
     * 参照的扩展格子坐标 所谓参照，比如A1是单元格扩展，那么按B1-E1的公式扩展，那么E即为此按钮参照的扩展格子坐标
     */
    private ColumnRow fixCell = null;

    public ColumnRow getFixCell() {
        return fixCell;
    }

    public void setFixCell(ColumnRow fixCellReference) {
        this.fixCell = fixCellReference;
    }

    @Override
    public Listener[] createListeners(Repository repository) {
        // The inherited listeners come first and the click listener is appended after them; the
        // reference cell does not appear in the script.
        return (Listener[]) ArrayUtils.addAll(super.createListeners(repository),
                new Listener[]{
                        new Listener("click", new JavaScriptImpl(WebContentUtils.getContentPanel(repository) + ".deleteReportRow(this.options.location, this.options.reportIndex)"))
                });
    }

    /**
     * 是否支持移动端
     * @return false
     *
     */
    public boolean supportMobile() {
        return false;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("FixCell")) {
                // A missing col or row attribute falls back to 0; any other child tag is ignored.
                this.setFixCell(ColumnRow.valueOf(reader.getAttrAsInt("col", 0),
                        reader.getAttrAsInt("row", 0)));
            }
        }

    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        // Nothing is written when no reference cell is set, so reading such XML leaves fixCell
        // null.
        if (this.fixCell != null) {
            writer.startTAG("FixCell").attr("row", fixCell.row).attr("col", fixCell.column).
                    end();
        }

    }

    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof DeleteRowButton)) return false;
        DeleteRowButton afb = (DeleteRowButton) obj;

        // Equal only when the inherited state and the reference cell both match.
        return super.equals(obj) &&
                ComparatorUtils.equals(this.getFixCell(), afb.getFixCell());
    }
}
