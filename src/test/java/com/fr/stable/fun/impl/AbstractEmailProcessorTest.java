/*
 * Checks that encodeEmailText passes plain ASCII text and null through unchanged. Text with other
 * characters becomes a MIME encoded word that JavaMail's MimeUtility decodes back to the original.
 * The mail-properties method plays no part here, so the anonymous subclass only throws.
 */
package com.fr.stable.fun.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import javax.mail.internet.MimeUtility;

import org.junit.Test;

public class AbstractEmailProcessorTest {

    private final AbstractEmailProcessor processor = new AbstractEmailProcessor() {
        public Map<String, String> loadMailProperties(String mailHost, String encryption, String port,
                String fromEmailAddress, String password) {
            throw new UnsupportedOperationException();
        }
    };

    @Test
    public void encodesTextOutsideAsciiOnly() throws Exception {
        assertEquals("Monthly report", processor.encodeEmailText("Monthly report"));
        assertNull(processor.encodeEmailText(null));
        String text = "Bericht f\u00fcr M\u00e4rz \u62a5\u8868";
        String encoded = processor.encodeEmailText(text);
        assertNotEquals(text, encoded);
        // MIME encoded words begin with =?, so this shows the text was encoded rather than passed
        // through.
        assertTrue(encoded.startsWith("=?"));
        assertEquals(text, MimeUtility.decodeText(encoded));
    }
}
