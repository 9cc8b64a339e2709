package com.fr.io.importer;

import com.fr.report.cell.CellElement;

/**
 * Where an Excel file imported into a fill-in sheet may expand in a direction the sheet does not
 * fix: the template cells of the top expanding family (inside) and of the other families
 * (outside). Empty when the sheet has no expanding cell.
 */
public class ExcelImportUncertainRect {

    private final CellElement[] inside;
    private final CellElement[] outside;

    /**
     * Both arrays are empty, never null, for a sheet without expanding cells.
     */
    public ExcelImportUncertainRect() {
        this(new CellElement[0], new CellElement[0]);
    }

    /**
     * The arrays are kept as given, without a copy.
     */
    public ExcelImportUncertainRect(CellElement[] inside, CellElement[] outside) {
        this.inside = inside;
        this.outside = outside;
    }
}
