/*
 * Builds a Spring mail sender and sends plain-text alerts, or messages with one file attachment.
 * The sender and flags are static, so every constructor call replaces the sender and flags shared
 * by all instances, and sendMail uses whichever were set last. The two-flag constructor first runs
 * the no-argument setup and may then swap in an authenticated sender.
 */
package common.helpers;

import java.io.File;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.springframework.core.io.FileSystemResource;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

public class MailHelper {
    private static JavaMailSenderImpl mailSender;
    private static Boolean isTestApplication = false;
    private static Boolean isDooh = false;
    private static String[] addressesTo = new String[] {"alerts-one@mail.example", "alerts-two@mail.example"};
    private static String[] addressesToTest = new String[] {"alerts-one@mail.example", "alerts-two@mail.example"};
    private static String addressFrom = "robot@company.example";

    public MailHelper() {
        this.mailSender = new JavaMailSenderImpl();
        // Host and port come from the system properties mail.host and mail.port.
        // Integer.getInteger returns the default 25 when the property is absent or not a valid
        // integer; for example, mail.port=2525 gives 2525.
        this.mailSender.setHost(System.getProperty("mail.host", "192.168.62.70"));
        this.mailSender.setPort(Integer.getInteger("mail.port", 25));
        Properties props = this.mailSender.getJavaMailProperties();
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.auth", "false");
    }

    public MailHelper(Boolean isTestApplication) {
        this();
        this.isTestApplication = isTestApplication;
    }

    /**
     * The flags are unboxed here and in sendMail, so passing null throws NullPointerException.
     */
    public MailHelper(Boolean isTestApplication, Boolean isDooh) {
        this();
        this.isTestApplication = isTestApplication;
        this.isDooh = isDooh;
        // For non-Dooh use, the unauthenticated sender from this() is discarded. It is replaced by
        // one that logs in with mail.username and mail.password and upgrades the connection with
        // STARTTLS, with the port defaulting to 587.
        if(isDooh == false) {
            this.mailSender = new JavaMailSenderImpl();
            this.mailSender.setHost(System.getProperty("mail.host", "smtp.gmail.com"));
            this.mailSender.setPort(Integer.getInteger("mail.port", 587));
            this.mailSender.setUsername(System.getProperty("mail.username"));
            this.mailSender.setPassword(System.getProperty("mail.password"));
            Properties props = this.mailSender.getJavaMailProperties();
            props.put("mail.transport.protocol", "smtp");
            props.put("mail.smtp.auth", "true");
            props.put("mail.smtp.starttls.enable", "true");
        }
    }

    public void sendMail(String subject, String msg) {
        SimpleMailMessage message = new SimpleMailMessage();
        message.setFrom(addressFrom);
        // Test runs go to the test list and get " (test)" appended to the subject, so the subject
        // "Billing" becomes "Billing (test)".
        if(isTestApplication)
        {
            message.setTo(addressesToTest);
            message.setSubject(subject + " (test)");
        }
        else
        {
            message.setTo(addressesTo);
            message.setSubject(subject);
        }
        message.setText(msg);
        this.mailSender.send(message);
    }

    /**
     * Recipients come from the parameter, which hides the static list, and the test flag is
     * ignored here. The true argument makes the message multipart so the attachment can be added,
     * and a MessagingException from building the message goes to the caller.
     */
    public void sendMessageWithAttachment(String subject, String msg, String fileName, String pathToAttachment, String[] addressesTo) throws MessagingException {
        MimeMessage message = mailSender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(message, true);
        helper.setFrom(addressFrom);
        helper.setTo(addressesTo);
        helper.setSubject(subject);
        helper.setText(msg);

        // fileName is the name shown to recipients, independent of the file's name on disk at
        // pathToAttachment.
        FileSystemResource file = new FileSystemResource(new File(pathToAttachment));
        helper.addAttachment(fileName, file);
        this.mailSender.send(message);
    }
}
