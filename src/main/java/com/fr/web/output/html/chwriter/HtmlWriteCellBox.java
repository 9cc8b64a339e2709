package com.fr.web.output.html.chwriter;

import com.fr.report.cell.CellElement;
import com.fr.stable.ColumnRow;

/**
 * A cell of an editable page as it is written: the cell, its size on the page in pixels and the
 * places of the sheet its td stands for (the html id), null when it needs none.
 */
public class HtmlWriteCellBox {

    private final CellElement cell;
    private final int width;
    private final int height;
    /**
     * Null when the td needs no id. The array is kept and handed out as given, so a caller that
     * changes it changes this box too.
     */
    private final ColumnRow[] htmlID;

    public HtmlWriteCellBox(CellElement cell, int width, int height, ColumnRow[] htmlID) {
        this.cell = cell;
        this.width = width;
        this.height = height;
        this.htmlID = htmlID;
    }

    public CellElement getCell() {
        return cell;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ColumnRow[] getHtmlID() {
        return htmlID;
    }
}
