package com.fr.chart.web.core;

import com.fr.form.ui.ChartBook;
import com.fr.web.core.SessionIDInfor;

import java.util.Map;

/**
 * The session of a chartlet page: the chart book it shows and the path it was read from.
 */
public class ChartSessionIDInfor extends SessionIDInfor {

    private final String chartPath;
    private final ChartBook chartBook;

    /**
     * @param remoteAddress the address of the browser
     * @param parameterMap  the request's parameters
     * @param chartPath     the book's path inside reportlets
     * @param chartBook     the book
     */
    public ChartSessionIDInfor(String remoteAddress, Map<String, Object> parameterMap, String chartPath, ChartBook chartBook) {
        super(remoteAddress, parameterMap);
        this.chartPath = chartPath;
        this.chartBook = chartBook;
    }

    public ChartBook getChartBook2Show() {
        return chartBook;
    }

    public String getChartPath() {
        return chartPath;
    }

    /**
     * The page title: the book's file name without folders and extension.
     */
    public String getWebTitle() {
        String name = chartPath.replace('\\', '/');
        // lastIndexOf gives -1 when there is no slash, so +1 keeps the whole name.
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name whole: "dir/sales.xml" gives "sales", ".xml" stays
        // ".xml".
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
