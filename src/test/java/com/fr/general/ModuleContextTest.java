package com.fr.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.module.TopModule;

import org.junit.Test;

public class ModuleContextTest {

    /**
     * Static, so the instance that ModuleContext builds can reach them. They are never reset, so
     * the counts below hold only when this test runs once in a JVM.
     */
    static int starts;
    static int stops;

    /** A module that counts how often it is started and stopped. */
    public static class CountingModule extends TopModule {
        public void start() {
            starts++;
            // a module asking for itself while it starts is not started again
            ModuleContext.startModule(CountingModule.class.getName());
            // remembered under a second name too, as the server modules do
            ModuleContext.registerStartedModule("alias", this);
        }

        public void stop() {
            stops++;
        }

        public boolean isNeedReleaseResource() {
            return true;
        }

        public String getInterNationalName() {
            return "counting";
        }

        public String[] getLocaleFile() {
            return new String[0];
        }
    }

    @Test
    public void startsOnceAndStopsOnce() {
        String name = CountingModule.class.getName();
        assertTrue(ModuleContext.startModule(name));
        // A second start of a running module still returns true, but start() is not called again.
        assertTrue(ModuleContext.startModule(name));
        assertEquals(1, starts);
        assertFalse(ModuleContext.startModule("com.fr.general.NoSuchModule"));

        // remembered under two names, it is still stopped once
        ModuleContext.stopModules();
        assertEquals(1, stops);
        // The first stop empties the started modules, so this one calls nothing.
        ModuleContext.stopModules();
        assertEquals(1, stops);

        // After the stop, a start builds and starts the module anew.
        assertTrue(ModuleContext.startModule(name));
        assertEquals(2, starts);
        ModuleContext.stopModules();
    }
}
