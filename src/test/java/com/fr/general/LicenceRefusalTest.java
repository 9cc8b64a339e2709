package com.fr.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.stable.LicUtils;

import org.junit.Test;

public class LicenceRefusalTest {

    @Test
    public void noLicenceNoFeature() {
        assertFalse(VT4FR.isLicAvailable(null));
        assertFalse(VT4FR.isLicAvailable(new byte[]{1, 2, 3}));
        for (VT4FR feature : VT4FR.values()) {
            assertFalse(feature.name(), feature.support());
        }
        assertNull(LicUtils.getJsonFromLic());

        RegistEditionException e = new RegistEditionException(VT4FR.ADVANCED_FORMULA, false, "the target cell is at A1.");
        assertEquals("the target cell is at A1.", e.getMessage());
        assertTrue(new RegistEditionException(VT4FR.CHART_MAP).getMessage().contains("Map chart"));
    }
}
