package com.fr.report.report;

import com.fr.data.TableDataSource;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.stable.LayerReportAttr;
import com.fr.report.stable.fun.Actor;

import java.util.Map;

/**
 * A template sheet: calculating it with parameters gives a result sheet.
 */
public interface TemplateReport extends Report {

    /**
     * Calculates the sheet.
     *
     * @param parameterMap the parameters
     * @param actor        what the calculation is for (page view, fill-in, analysis...)
     * @return the result sheet
     */
    ResultReport execute(Map parameterMap, Actor actor);

    /**
     * @return the data sets the sheet calculates against (its book's)
     */
    TableDataSource getTableDataSource();

    /**
     * @return the roles that may not see the sheet (never null)
     */
    WorkSheetPrivilegeControl getWorkSheetPrivilegeControl();

    /**
     * @return the layer attributes of a sheet calculated in layers (page by page from its data),
     *         null for a sheet calculated at once
     */
    LayerReportAttr getLayerReportAttr();
}
