/*
 * Performance monitoring module: on start it registers this engine's performance manager, recorder
 * manager, runtime monitor, memory estimator and info factory with PerformanceManager. It also
 * appends the performance service to the parent's service list.
 */
package com.fr.performance.module;

import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.performance.EnginePerformanceManager;
import com.fr.performance.PerformanceManager;
import com.fr.performance.RuntimeMonitor;
import com.fr.performance.info.InfoFactory;
import com.fr.performance.memory.MemoryEstimation;
import com.fr.performance.recorder.PerformanceRecorderManagerImpl;
import com.fr.performance.service.PerformanceService;
import com.fr.stable.ArrayUtils;
import com.fr.stable.fun.Service;

/**
 * 性能监控模块
 */
public class PerformanceModule extends BaseModule {
    
    @Override
    public void start() {
        super.start();
        init();
    }
    
    /**
     * 初始化
     */
    private void init() {
        register4PerformanceManager();
    }
    
    /**
     * 需要注册的service
     */
    @Override
    public Service[] service4Register() {
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                new PerformanceService()
        });
    }
    
    /**
     * 注册一些性能监控的相关实现类。
     */
    private void register4PerformanceManager() {
        // Each registration passes the instance returned by that type's getInstance, so
        // PerformanceManager receives those same objects.
        PerformanceManager.registerExtendPerformanceManager(EnginePerformanceManager.getInstance());
        PerformanceManager.registerRecorderManager(PerformanceRecorderManagerImpl.getInstance());
        PerformanceManager.registerRuntimeMonitor(RuntimeMonitor.getInstance());
        PerformanceManager.registerMemoryEstimation(MemoryEstimation.getInstance());
        PerformanceManager.registerInfoFactory(InfoFactory.getInstance());

        // The same MemoryEstimation instance also goes to EnginePerformanceManager, so both
        // managers share one estimator.
        EnginePerformanceManager.registerMemoryEstimation(MemoryEstimation.getInstance());
    }
    
    /**
     * 国际化名称
     */
    @Override
    public String getInterNationalName() {
        // The display name comes from the localization key performanceModule.
        return Inter.getLocText("performanceModule");
    }
    
}
