/*
 * Checks Inter.getLocText against a registered locale file while the JVM default locale changes.
 * An unknown key comes back unchanged, and a key missing from the French file falls back to the
 * base file. The array form joins the looked-up texts.
 */
package com.fr.general;

import static org.junit.Assert.assertEquals;

import com.fr.stable.bridge.StableFactory;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class InterTest {

    /**
     * The default is captured when the instance is created, before the test changes it, so
     * resetLocale can restore it for other tests.
     */
    private final Locale jvmDefault = Locale.getDefault();

    @After
    public void resetLocale() {
        Locale.setDefault(jvmDefault);
    }

    @Test
    public void textFromRegisteredLocaleFileElseKey() {
        assertEquals("Inter_Test-Unknown", Inter.getLocText("Inter_Test-Unknown"));

        StableFactory.registerLocaleFile(new String[]{"com/fr/general/test/inter_test"});
        Locale.setDefault(Locale.FRENCH);
        assertEquals("Bonjour", Inter.getLocText("Inter_Test-Greeting"));
        // a key the French file lacks comes from the base file
        assertEquals("Plain", Inter.getLocText("Inter_Test-Plain"));
        // Each separator goes between its text and the next one; "!" is no key, so it comes back
        // unchanged, and with no separator left it is appended directly.
        assertEquals("Bonjour, Plain!", Inter.getLocText(
                new String[]{"Inter_Test-Greeting", "Inter_Test-Plain", "!"}, new String[]{", "}));

        Locale.setDefault(Locale.ROOT);
        assertEquals("Hello", Inter.getLocText("Inter_Test-Greeting"));
        assertEquals("HelloInter_Test-Unknown", Inter.getLocText(new String[]{"Inter_Test-Greeting", "Inter_Test-Unknown"}));
    }
}
