/*
 * Checks MailHelper against a GreenMail SMTP server, which MailHelper reaches through the
 * mail.host and mail.port system properties set before each test. The tests cover three
 * constructors. The one-argument form sends a test alert. The two-argument form logs in with the
 * mail.username and mail.password properties. The no-argument form sends an attachment to
 * addresses the caller passes.
 */
package common.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

class MailHelperTest {
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    @BeforeEach
    void pointAtGreenMail() {
        System.setProperty("mail.host", "127.0.0.1");
        System.setProperty("mail.port", "3025");
    }

    @Test
    void relaySendsTestAlertToBothAddresses() throws Exception {
        new MailHelper(true).sendMail("App", "it broke");
        MimeMessage[] messages = greenMail.getReceivedMessages();
        // GreenMail stores one copy per recipient, so one message sent to two addresses counts as
        // 2.
        assertEquals(2, messages.length);
        assertEquals("robot@company.example", InternetAddress.toString(messages[0].getFrom()));
        assertEquals("alerts-one@mail.example, alerts-two@mail.example", InternetAddress.toString(messages[0].getAllRecipients()));
        assertEquals("App (test)", messages[0].getSubject());
        assertEquals("it broke", GreenMailUtil.getBody(messages[0]));
    }

    @Test
    void accountSendsWithItsCredentials() throws Exception {
        // setUser creates the account GreenMail checks at login. The properties give MailHelper
        // the same credentials and stay set for the rest of the JVM.
        greenMail.setUser("user", "secret");
        System.setProperty("mail.username", "user");
        System.setProperty("mail.password", "secret");
        new MailHelper(false, false).sendMail("App", "it broke");
        assertEquals("App", greenMail.getReceivedMessages()[0].getSubject());
    }

    @Test
    void attachmentGoesToTheAddressesGiven(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("log.txt"), "line one");
        // The file on disk is log.txt but the attachment is named report.txt, so the check below
        // proves the given name is used.
        new MailHelper().sendMessageWithAttachment("Report", "see file", "report.txt", file.toString(), new String[] {"ops@mail.example"});
        MimeMessage message = greenMail.getReceivedMessages()[0];
        assertEquals("ops@mail.example", InternetAddress.toString(message.getAllRecipients()));
        // Part 0 holds the body text and part 1 holds the attachment.
        BodyPart attachment = ((Multipart) message.getContent()).getBodyPart(1);
        assertEquals("report.txt", attachment.getFileName());
        assertEquals("line one", attachment.getContent());
    }
}
