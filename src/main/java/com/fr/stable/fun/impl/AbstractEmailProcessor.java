package com.fr.stable.fun.impl;

import com.fr.general.FRLogger;
import com.fr.stable.fun.EmailProcessor;

import javax.mail.internet.MimeUtility;
import java.io.UnsupportedEncodingException;

/**
 * Base of the e-mail processors: texts are MIME-encoded (RFC 2047) as the mail standard asks;
 * subclasses give the session properties.
 */
public abstract class AbstractEmailProcessor implements EmailProcessor {

    /**
     * MIME-encodes the text when it holds characters outside ASCII; plain ASCII and null come back
     * unchanged, and so does the text when it cannot be encoded.
     */
    public String encodeEmailText(String text) {
        if (text == null) {
            return null;
        }
        try {
            // The text is encoded in the default MIME charset.
            return MimeUtility.encodeText(text);
        } catch (UnsupportedEncodingException e) {
            // Only the message is logged. The caller gets the unencoded text, so the mail is still
            // sent instead of failing.
            FRLogger.getLogger().error(e.getMessage());
            return text;
        }
    }
}
