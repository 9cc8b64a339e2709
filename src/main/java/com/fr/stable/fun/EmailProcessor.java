package com.fr.stable.fun;

import java.util.Map;

/**
 * A plug-in that decides how e-mails are encoded and how the mail session is set up.
 */
public interface EmailProcessor {

    /**
     * Encodes a text (subject or content) of an e-mail for the message.
     *
     * @param text the plain text
     * @return the encoded text
     */
    String encodeEmailText(String text);

    /**
     * The properties of the mail session for the given server settings.
     *
     * @param mailHost         the SMTP host
     * @param encryption       "TLS", "SSL" or anything else for none
     * @param port             the SMTP port
     * @param fromEmailAddress the sender, who logs in
     * @param password         the sender's password
     * @return the mail session properties
     */
    Map<String, String> loadMailProperties(String mailHost, String encryption, String port, String fromEmailAddress, String password);
}
