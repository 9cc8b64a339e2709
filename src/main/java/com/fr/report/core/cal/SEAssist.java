/*
 * Static helpers that evaluate the formulas inside hyperlink scripts and widget listener scripts,
 * and that compute widget dependence values. Each entry point pushes a CurrentValueNameSpace
 * holding the element's value onto the Calculator. It then passes each script to
 * ScriptUtils.dealJavaScriptFormula with the calculator's current ColumnRow attribute, and removes
 * the name space afterwards. For cells, the ColumnRow attribute is first set to the cell's
 * position. Listener and dependence work happens only when the Actor reports dynamic JavaScript.
 */
package com.fr.report.core.cal;

import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetDependProvider;
import com.fr.js.JavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.stable.fun.Actor;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SEAssist {

    public SEAssist() {
    }

    /**
     * 执行浮动元素上挂载的超链脚本
     *
     * @param rec     元素case
     * @param calc    表达式
     */
    public static void preprocessorFloatElementHyperlink(ResultElementCase rec, Calculator calc) {
        // Float elements do not set the ColumnRow attribute, so their scripts get whatever
        // position the calculator already holds.
        Iterator floatIt = rec.floatIterator();
        while (floatIt.hasNext()) {
            FloatElement floEl = (FloatElement) floatIt.next();
            CurrentValueNameSpace cvns = new CurrentValueNameSpace(floEl.getValue());
            // The name space is pushed even when the element has no hyperlink group. It is removed
            // at the end of each iteration, so each float element sees only its own value.
            calc.pushNameSpace(cvns);
            if (floEl.getNameHyperlinkGroup() != null) {
                NameJavaScriptGroup group = floEl.getNameHyperlinkGroup();

                for (int i = 0; i < group.size(); i++) {
                    JavaScript jsl = group.getNameHyperlink(i).getJavaScript();
                    if (jsl == null) {
                        // A hyperlink without a script is passed over.
                        continue;
                    }

                    ScriptUtils.dealJavaScriptFormula(jsl, calc, (ColumnRow) calc.getAttribute(ColumnRow.class));
                }
            }
            // 移除当前值变量空间
            calc.removeNameSpace(cvns);
        }
    }

    /**
     * 处理单元格的超链参数和控件依赖
     *
     * @param ce   元素
     * @param calc 表达式
     * @param seh  执行者
     */
    public static void preprocessorJavaScriptParameterAndWidgetDependence(CellElement ce, Calculator calc, Actor seh) {
        NameJavaScriptGroup group = ce.getNameHyperlinkGroup();
        // Returns early only when there are no hyperlinks and dynamic JavaScript is off. If either
        // is present, the attribute and name space are set up.
        if (group == null && !seh.isDynamicJavaScript()) {
            return;
        }
        ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
        // Setting the attribute before any script runs gives dealJavaScriptFormula the cell's own
        // position. The attribute stays set after the method returns.
        calc.setAttribute(ColumnRow.class, cr);
        CurrentValueNameSpace cvns = new CurrentValueNameSpace(ce.getValue());
        //添加自定义注册变量空间
        calc.pushNameSpace(cvns);
        doHyperlinkPara(group, calc);
        //如果设置了显示属性依赖别的控件 父子控件 则应计算一次并存储
        doDynamicJS(ce, calc, seh);
        // 移除当前值变量空间
        calc.removeNameSpace(cvns);
    }

    /**
     * 处理动态JS
     *
     * @param ce   当前单元格
     * @param calc 执行工具
     * @param seh  部分参数
     */
    private static void doDynamicJS(CellElement ce, Calculator calc, Actor seh) {
        if ((!seh.isDynamicJavaScript())) {
            return;
        }
        // The cell is cast to WidgetAttrElem with no check, so on this path the cell must
        // implement it. A cell without a widget ends the method here.
        Widget di = ((WidgetAttrElem) ce).getWidget();
        if (di == null) {
            return;
        }

        // Listeners run only when the widget has at least one and either the actor has widgets or
        // the widget is not an editor. Dependence is computed either way.
        if (checkActorListener(seh, di)) {
            int size = di.getListenerSize();
            for (int j = 0; j < size; j++) {
                JavaScript jsl = di.getListener(j).getAction();
                if (jsl == null) {
                    // A listener without an action is passed over.
                    continue;
                }
                ScriptUtils.dealJavaScriptFormula(jsl, calc, (ColumnRow) calc.getAttribute(ColumnRow.class));
            }
        }
        dealWithDependence(di, calc, ce);
    }

    private static boolean checkActorListener(Actor seh, Widget di) {
        return (seh.hasWidget() || !di.isEditor()) && di.getListenerSize() > 0;
    }

    private static void doHyperlinkPara(NameJavaScriptGroup group, Calculator calc) {
        // A null group is expected here, because the caller continues when only dynamic JavaScript
        // is on.
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.size(); i++) {
            JavaScript jsl = group.getNameHyperlink(i).getJavaScript();
            if (jsl == null) {
                // A hyperlink without a script is passed over.
                continue;
            }
            ScriptUtils.dealJavaScriptFormula(jsl, calc, (ColumnRow) calc.getAttribute(ColumnRow.class));
        }
    }

    private static void dealWithDependence(Widget di, Calculator calc, CellElement ce) {
        // 添加控件依赖关系
        // 取控件依赖公式
        if (!(di instanceof WidgetDependProvider)) {
            return;
        }
        WidgetDependProvider wdp = (WidgetDependProvider) di;
        String[] dependence = wdp.dependence(calc);
        // A null or empty dependence array leaves the widget's dependence map unchanged.
        if (dependence == null || dependence.length <= 0) {
            return;
        }

        //把所有的依赖及其计算结果放进去
        Map valueMap = new HashMap();
        // Each name maps to the calculator's result at the cell's position, with one leading $
        // stripped first. For example, $A1 is evaluated as A1 but stored under the key $A1.
        for (int j = 0; j < dependence.length; j++) {
            valueMap.put(dependence[j],
                    calc.exStatement(ColumnRow.valueOf(ce.getColumn(), ce.getRow()),
                            dependence[j].startsWith("$") ? dependence[j].substring(1) : dependence[j]));
        }
        wdp.setDependenceMap(valueMap);

    }
}
