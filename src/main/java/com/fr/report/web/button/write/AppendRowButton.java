/*
 * A write-mode button whose click asks the content panel to append report rows at the button's
 * location, with the number of rows taken from count. It keeps an optional reference cell and the
 * count, stores both in template XML and compares both in equals. It reports itself as unsupported
 * on mobile.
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

public class AppendRowButton extends Button {
    /**
     * 参照的扩展格子坐标 所谓参照，比如A1是单元格扩展，那么按B1-E1的公式扩展，那么E即为此按钮参照的扩展格子坐标
     */
    private ColumnRow fixCell = null;
    /**
     * 增加 行数量。
     */
    private int count = 1;

    public ColumnRow getFixCell() {
        return fixCell;
    }

    public void setFixCell(ColumnRow fixCellReference) {
        this.fixCell = fixCellReference;
    }

    public int getCount() {
        return count;
    }

    /**
     * 是否支持移动端
     * @return false
     *
     */
    public boolean supportMobile() {
        return false;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public Listener[] createListeners(Repository repository) {
        // The count is baked into the script text when listeners are created: with count 3 the
        // call ends in "reportIndex,3)". A later setCount only shows up the next time listeners
        // are built, and fixCell plays no part in the script.
        return (Listener[]) ArrayUtils.addAll(super.createListeners(repository), new Listener[]{
                new Listener("click", new JavaScriptImpl(WebContentUtils.getContentPanel(repository) + ".appendReportRow(this.options.location, this.options.reportIndex," + count + ")"))
        });
    }


    /**
     * Runs once per node; after the parent has read it, only a child FixCell or count tag is
     * handled here, and other tags are ignored.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        Object obj = null;
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("FixCell")) {
                // A missing col or row attribute falls back to 0.
                this.setFixCell(ColumnRow.valueOf(reader.getAttrAsInt("col", 0),
                        reader.getAttrAsInt("row", 0)));
            } else if (tagName.equals("count")) {
                // An absent element value leaves count unchanged.
                if ((obj = reader.getElementValue()) != null) {
                    // Text that is not an integer makes Integer.parseInt throw
                    // NumberFormatException.
                    setCount(Integer.parseInt((String) obj));
                }
            }
        }

    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        // FixCell is written only when set, and count only when it differs from 1, so a default
        // button adds no tags and reading it back keeps count at 1.
        if (this.fixCell != null) {
            writer.startTAG("FixCell").attr("row", fixCell.row).attr("col", fixCell.column).
                    end();
        }
        if (count != 1) {
            writer.startTAG("count").textNode(String.valueOf(count)).end();
        }

    }

    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof AppendRowButton)) return false;
        AppendRowButton afb = (AppendRowButton) obj;

        // Equal only when the inherited state, the reference cell and the row count all match.
        return super.equals(obj) &&
                ComparatorUtils.equals(this.getFixCell(), afb.getFixCell()) &&
                this.getCount() == afb.getCount();
    }

}
