package com.fr.form.ui;

import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

/**
 * A widget whose values depend on other cells or widgets (a list filled by a formula on $name):
 * the calculation works out each dependence for the widget's cell and hands the map to the page.
 */
public interface WidgetDependProvider {

    /**
     * The names ($name or cell) that the widget's formulas depend on.
     */
    String[] dependence(CalculatorProvider calculator);

    /**
     * @param dependenceMap each dependence and the reference it stands for at the widget's cell
     */
    void setDependenceMap(Map dependenceMap);

    /**
     * @return the map set by the calculation, null before
     */
    Map getDependenceMap();
}
