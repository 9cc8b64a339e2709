/*
 * Checks that FRLogManager tracks the template path, the parameter string and the SQL of the run
 * declared last. A web-write run declared inside an execute run collects its own SQL, and after it
 * ends the outer run's SQL resumes. The packed exception's message combines the outer path, the
 * parameters and the cause's message. declareExecuteEnd clears both the path and the SQL.
 */
package com.fr.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class FRLogManagerTest {

    @Test
    public void declaredRunsNestAndCarrySqlAndParameters() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("area", "north");
        params.put("years", new Object[]{2013, 2014});
        // Entries come out in the LinkedHashMap's insertion order, joined by a comma and a space,
        // with the array shown as [2013, 2014].
        String paramString = FRLogger.createParamString(params);
        assertEquals("area=north, years=[2013, 2014]", paramString);

        FRLogManager.declareExecuteStart("a.cpt", paramString, DeclareRecordType.EXECUTE_TYPE_PAGE);
        try {
            FRLogManager.declareSQL("SELECT 1");
            FRLogManager.declareWebWriteStart("b.cpt", null, DeclareRecordType.WEB_WRITE_TYPE_FORM);
            FRLogManager.declareSQL("SELECT 2");
            assertEquals("SELECT 2", FRLogManager.getDeclareSQLContent());
            FRLogManager.declareWebWriteEnd();

            FRLogManager.declareSQL("SELECT 3");
            // SELECT 2 belonged only to the inner run, so the outer run shows its own two
            // statements joined by a newline.
            assertEquals("SELECT 1\nSELECT 3", FRLogManager.getDeclareSQLContent());
            ExecuteInfo info = new ExecuteInfo(paramString, FRLogManager.getDeclareSQLContent());
            assertTrue(info.getConsumeTime() >= 0);

            Exception cause = new IllegalStateException("no data");
            RuntimeException packed = FRLogManager.createLogPackedException(cause);
            assertEquals("a.cpt [" + paramString + "]: no data", packed.getMessage());
            assertSame(cause, packed.getCause());
        } finally {
            FRLogManager.declareExecuteEnd();
        }
        assertNull(FRLogManager.getDeclarePath());
        assertEquals("", FRLogManager.getDeclareSQLContent());
    }
}
