/*
 * Servlet entry point that starts ChartModule and reads its build properties from the classpath
 * resource /com/fr/chart/base/build.properties.
 */
package com.fr.chart.web;

import com.fr.chart.module.ChartModule;
import com.fr.web.BaseServlet;

public class ChartServlet extends BaseServlet {
    /**
     * 获取模块类名
     *
     * @return 返回ChartModule 类名
     */
    @Override
    public String moduleToStart() {
        return ChartModule.class.getName();
    }

    public String buildPropertiesPath() {
        return "/com/fr/chart/base/build.properties";
    }

}
