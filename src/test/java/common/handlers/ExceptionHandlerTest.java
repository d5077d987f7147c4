/*
 * Exercises ExceptionHandler end to end, with GreenMail as the SMTP server and a local HTTP server
 * that records every Slack post. Before each test a fresh recorder starts on a free port, the
 * shared post list is cleared, and system properties point both helpers at the two servers. The
 * tests check what each channel receives and that one channel failing still leaves the other
 * delivered.
 */
package common.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.HttpServer;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class ExceptionHandlerTest {
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);
    static List<String> slackPosts = new ArrayList<>();

    @BeforeEach
    void startSlack() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back for slack.url below.
        HttpServer slack = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slack.createContext("/", exchange -> {
            slackPosts.add(new String(exchange.getRequestBody().readAllBytes()));
            // A length of -1 sends a 200 with no body, which SlackHelper treats as success.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        slack.start();
        slackPosts.clear();
        System.setProperty("slack.url", "http://127.0.0.1:" + slack.getAddress().getPort());
        System.setProperty("mail.host", "127.0.0.1");
        System.setProperty("mail.port", "3025");
    }

    static ExceptionHandler handler(Boolean isTestApplication) {
        return new ExceptionHandler("App", Logger.getLogger("test"), isTestApplication, true);
    }

    static String mail() {
        return GreenMailUtil.getBody(greenMail.getReceivedMessages()[0]);
    }

    @Test
    void handleReportsToMailAndSlack() {
        Exception e = new IllegalStateException("boom \"quoted\"");
        handler(true).Handle("failed", e);
        assertTrue(mail().startsWith("failed\r\n" + e + "\r\n" + e + "\r\n\tat common.handlers.ExceptionHandlerTest"), mail());
        // Slack gets the message, the exception's toString and its message, joined by escaped
        // CRLFs, with inner quotes escaped as \". It gets no stack trace.
        assertEquals(List.of("{\"text\": \"App (test)\\nfailed\\r\\n" + "java.lang.IllegalStateException: boom \\\"quoted\\\"\\r\\nboom \\\"quoted\\\"\"}"), slackPosts);
    }

    @Test
    void nullMessagePostsToString() {
        handler(false).Handle(new RuntimeException());
        // With no text and no exception message, only the exception's toString is posted.
        assertEquals(List.of("{\"text\": \"App\\njava.lang.RuntimeException\"}"), slackPosts);
    }

    @Test
    void oneChannelFailingLeavesTheOtherDelivered() {
        // Port 1 makes the SMTP send fail, yet the Slack post must still arrive.
        System.setProperty("mail.port", "1");
        handler(false).Handle("mail down");
        assertEquals(List.of("{\"text\": \"App\\nmail down\"}"), slackPosts);
        System.setProperty("mail.port", "3025");
        System.setProperty("slack.url", "http://127.0.0.1:1");
        handler(false).Handle("slack down");
        assertEquals("slack down", mail());
    }
}
