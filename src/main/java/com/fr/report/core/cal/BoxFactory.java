/*
 * Creates BE, BoxCE and BoxCE_Extend objects. Each public create method first reports one new
 * object to the runtime performance monitor. It then calls a protected new method that subclasses
 * can override to build another concrete type.
 */
package com.fr.report.core.cal;

import com.fr.performance.PerformanceManager;

public class BoxFactory {

    public BE createBE(PE left_pe, PE up_pe) {
        monitorAddBe();
        return newBE(left_pe, up_pe);
    }

    protected BE newBE(PE left_pe, PE up_pe) {
        return new BE(left_pe, up_pe);
    }

    public BoxCE createBoxCE(Object value, BE be) {
        monitorAddBoxCe();
        return newBoxCE(value,be);
    }

    protected BoxCE newBoxCE(Object value, BE be) {
        return new BCE(value, be);
    }

    public BoxCE_Extend createBoxCEExtend(int[] be_indexs, Object value, BE be) {
        monitorAddBoxCe();
        return newBoxCEExtend(be_indexs, value, be);
    }

    protected BoxCE_Extend newBoxCEExtend(int[] be_indexs, Object value, BE be) {
        return new BCE_Extend(be_indexs, value, be);
    }

    private void monitorAddBoxCe() {
        PerformanceManager.getRuntimeMonitor().checkAddBoxCeCount(1);
    }

    private void monitorAddBe() {
        PerformanceManager.getRuntimeMonitor().checkAddBeCount(1);
    }
}
