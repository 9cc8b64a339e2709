/*
 * Sends mail through an in-process GreenMail SMTP server on a free loopback port and inspects what
 * it receives, then saves an EmailManager as XML and reads it into a new one. The first test sends
 * twice, once with a from address and an attachment and once with only a user, and the message
 * count grows across both. The GreenMail server is stopped in a finally block so its port is let
 * go even when an assertion fails.
 */
package com.fr.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * EmailManager sends mail with an attachment to a loopback SMTP server and keeps its settings as XML.
 */
public class EmailManagerTest {

    @Test
    public void sendsMailWithAttachmentOverSmtp() throws Exception {
        int port;
        // Binding port 0 makes the system pick a free port; the socket is closed right away so
        // GreenMail can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
        smtp.start();
        try {
            // GreenMail needs an account whose login and password match what the manager sends.
            smtp.setUser("report@example.org", "report@example.org", "secret");
            EmailManager manager = new EmailManager();
            manager.setMailHost("127.0.0.1");
            manager.setPort(String.valueOf(port));
            manager.setUser("report");
            manager.setPassword("secret");
            manager.setFromEmailAddress("report@example.org");
            File file = File.createTempFile("sales", ".csv");
            file.deleteOnExit();
            Files.write(file.toPath(), "month,total;May,42".getBytes(StandardCharsets.UTF_8));

            manager.send("boss@example.org", "ann@example.org", null, "Monthly sales", "See the file.\nThanks", file);

            // GreenMail keeps a copy per recipient, so the TO and the CC address give two messages
            // here.
            MimeMessage[] got = smtp.getReceivedMessages();
            assertEquals(2, got.length); // one copy for the TO and one for the CC recipient
            MimeMessage msg = got[0];
            assertEquals("Monthly sales", msg.getSubject());
            assertEquals("report@example.org", ((InternetAddress) msg.getFrom()[0]).getAddress());
            Multipart mp = (Multipart) msg.getContent();
            assertEquals(2, mp.getCount());
            // The first body part holds the text, with its newline turned into an HTML line break.
            assertEquals("See the file.<br>Thanks", String.valueOf(mp.getBodyPart(0).getContent()));
            Part attached = mp.getBodyPart(1);
            // The second part is the attachment, named after the temp file and holding its bytes
            // unchanged.
            assertEquals(file.getName(), attached.getFileName());
            assertEquals("month,total;May,42", new String(attached.getInputStream().readAllBytes(), StandardCharsets.UTF_8));

            // settings without a from address count as valid and still send: the login falls back to the user
            smtp.setUser("ops@example.org", "ops", "pw");
            // No from address is set; the login "ops" matches the second GreenMail account.
            EmailManager noFrom = new EmailManager();
            noFrom.setMailHost("127.0.0.1");
            noFrom.setPort(String.valueOf(port));
            noFrom.setUser("ops");
            noFrom.setPassword("pw");
            assertTrue(noFrom.isEmailConfigValid());
            noFrom.send("boss@example.org", "Ping", "hello");
            // Three in all: the two copies from the first send plus one for this single recipient.
            assertEquals(3, smtp.getReceivedMessages().length);
        } finally {
            // Stopping here frees the port even when an assertion above fails.
            smtp.stop();
        }
    }

    @Test
    public void settingsSurviveXmlRoundTrip() throws Exception {
        EmailManager saved = new EmailManager();
        saved.setMailHost("smtp.example.org");
        saved.setPort("465");
        saved.setEncryptionMethod("SSL");
        saved.setUser("report");
        saved.setPassword("secret");
        saved.setFromEmailAddress("report@example.org");
        saved.setContactsTableDataName("contacts");
        saved.setContactsNameCol("name");
        saved.setContactsAddressCol("mail");
        saved.setContactsFullNameCol("full");
        StringWriter out = new StringWriter();
        // The manager writes straight into a StringWriter so the XML can be searched as text.
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        saved.writeXML(writer);
        writer.flush();
        String xml = out.toString();

        // Reads into a fresh manager so nothing is shared with the one that was saved.
        EmailManager read = XMLableReader.createXMLableReader(xml).readXMLObject(new EmailManager());
        assertNotNull(read);
        // Comparing the JSON forms checks all settings in one assertion.
        assertEquals(saved.createJSON().toString(), read.createJSON().toString());
        assertEquals("SMTP.example.org", read.getMailHost());
        // The password must not appear as plain text in the saved XML.
        assertEquals(-1, xml.indexOf("secret"));
    }
}
