package com.fr.general;

import com.fr.module.TopModule;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The modules of the server: starts each module once, by its class name, remembers the
 * started ones and stops them at shut-down.
 */
public final class ModuleContext {

    /**
     * LinkedHashMap keeps start order, which stopModules walks backwards. Always accessed under
     * its own lock.
     */
    private static final Map<String, TopModule> MODULES = new LinkedHashMap<String, TopModule>();

    private ModuleContext() {
    }

    /**
     * Starts the module of the given class unless it was started already: loads the class,
     * makes an instance and calls its start(). A class that is missing (an optional module) or
     * a module that fails to start is logged and left out.
     *
     * @param className the module's class name
     * @return true when the module runs after the call
     */
    public static boolean startModule(String className) {
        TopModule module;
        synchronized (MODULES) {
            if (MODULES.containsKey(className)) {
                return true;
            }
            try {
                // Exception covers a class with no public no-argument constructor and one that is
                // not a TopModule. LinkageError covers a dependency missing at load time.
                module = (TopModule) GeneralUtils.classForName(className).newInstance();
            } catch (ClassNotFoundException e) {
                FRLogger.getLogger().info("Module " + className + " is not present.");
                return false;
            } catch (Exception | LinkageError e) {
                FRLogger.getLogger().error("Module " + className + " cannot be made: " + e.getMessage(), e);
                return false;
            }
            // remembered before it starts, so that a module asked for again while it starts
            // is not started a second time
            MODULES.put(className, module);
        }
        // start() runs outside the lock so a slow start does not hold up other calls. Meanwhile
        // those calls are told true for a module that is still starting.
        try {
            module.start();
            return true;
        } catch (RuntimeException | LinkageError e) {
            synchronized (MODULES) {
                // Forgotten on failure, so a later call can try again.
                MODULES.remove(className);
            }
            FRLogger.getLogger().error("Module " + className + " failed to start: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Remembers a started module under a name.
     *
     * @param name   the name
     * @param module the module
     */
    public static void registerStartedModule(String name, TopModule module) {
        synchronized (MODULES) {
            // Replaces any module already under that name without stopping it.
            MODULES.put(name, module);
        }
    }

    /**
     * Stops the started modules that hold resources, the last started first, each once even
     * if remembered under several names, and forgets all of them. A module whose stop fails is
     * logged and the others are still stopped.
     */
    public static void stopModules() {
        List<TopModule> modules;
        synchronized (MODULES) {
            // Copied and cleared under the lock, then stopped outside it. A module started after
            // this point is not stopped by this call.
            modules = new ArrayList<TopModule>(MODULES.values());
            MODULES.clear();
        }
        // Identity, not equals, so one instance registered under several names is stopped once.
        Map<TopModule, Boolean> stopped = new IdentityHashMap<TopModule, Boolean>();
        for (int i = modules.size() - 1; i >= 0; i--) {
            TopModule module = modules.get(i);
            // Marked even when skipped, so a later name for the same instance is skipped too.
            if (stopped.put(module, Boolean.TRUE) != null || !module.isNeedReleaseResource()) {
                continue;
            }
            try {
                module.stop();
            } catch (RuntimeException | LinkageError e) {
                FRLogger.getLogger().error("Module " + module.getClass().getName() + " failed to stop: " + e.getMessage(), e);
            }
        }
    }
}
