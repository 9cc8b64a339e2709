package com.fr.base;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Logs a mail session in to the SMTP server with a fixed user and password.
 */
public class MailAuthenticator extends Authenticator {

    private final String user;
    private final String password;

    /**
     * @param user     the login name on the mail server
     * @param password its password
     */
    public MailAuthenticator(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * The user and password given at construction, whenever the server asks for them.
     */
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // The mail session may call this on every login. It always answers with the same pair, so
        // a rejected login is never retried with other credentials.
        return new PasswordAuthentication(user, password);
    }
}
