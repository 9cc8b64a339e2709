/*
 * Handles the "chartrelate" op by passing the request and four chart actions to
 * WebActionsDispatcher. Whether interactive charts are allowed is decided once, when the class
 * loads, from the licence check. If they are not allowed, every call throws RegistEditionException
 * before any action runs.
 */
package com.fr.chart.web;

import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChartRelateService implements Service {
    private static boolean supportChartInteractive = true;
    private static ActionCMD[] actions;

    static {

        // Evaluated only in the static block, so process never sees a licence change made after
        // the class has loaded.
        boolean isSupportZb =
                VT4FR.isLicAvailable(StableUtils.getBytes()) &&
                        VT4FR.INTERACTIVE_CHART.support();

        supportChartInteractive = isSupportZb;
        actions = new ActionCMD[]{
                new ChartPopIframeAction(),
                new ChartMapLayerAction(),
                new ChartGetSvgAction(),
                new ChartWidgetAutoRefreshAction()
        };
    }

    /**
     * 获得 actionOP.
     * 根据 OP值,转到不同的处理逻辑.
     *
     * @return the op value.
     */
    public String actionOP() {
        return "chartrelate";//对应js中的值. 用来处理chart联动
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        if (!supportChartInteractive) {
            throw new RegistEditionException(VT4FR.INTERACTIVE_CHART);
        }
        FunctionProcessor processor = ExtraClassManager.getInstance().getFunctionProcessor();
        // Usage is recorded only when a function processor is installed.
        if (processor != null) {
            // 记录交互图表功能的使用
            processor.recordFunction(22);
        }
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
    }
}
