package com.fr.general;

import static org.junit.Assert.assertEquals;

import com.fr.stable.bridge.StableFactory;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class InterTest {

    @After
    public void resetLocale() {
        GeneralContext.setLocale(null);
    }

    @Test
    public void textFromRegisteredLocaleFileElseKey() {
        assertEquals("Inter_Test-Unknown", Inter.getLocText("Inter_Test-Unknown"));

        StableFactory.registerLocaleFile(new String[]{"com/fr/general/test/inter_test"});
        GeneralContext.setLocale(Locale.FRENCH);
        assertEquals("Bonjour", Inter.getLocText("Inter_Test-Greeting"));
        // a key the French file lacks comes from the base file
        assertEquals("Plain", Inter.getLocText("Inter_Test-Plain"));
        assertEquals("Bonjour, Plain!", Inter.getLocText(
                new String[]{"Inter_Test-Greeting", "Inter_Test-Plain", "!"}, new String[]{", "}));

        GeneralContext.setLocale(Locale.ROOT);
        assertEquals("Hello", Inter.getLocText("Inter_Test-Greeting"));
        assertEquals("HelloInter_Test-Unknown", Inter.getLocText(new String[]{"Inter_Test-Greeting", "Inter_Test-Unknown"}));
    }
}
