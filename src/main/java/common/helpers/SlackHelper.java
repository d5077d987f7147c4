/*
 * Posts a text to a Slack incoming webhook as a JSON body, with the app name, plus " (test)" for
 * test instances, on the line above the message. The target is read from the slack.url system
 * property on each call, falling back to the class's webhook, so tests can redirect posts to a
 * local server. Non-2xx answers are only logged, while send failures propagate.
 */
package common.helpers;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;

public class SlackHelper {
    private static String webhookUrl = "https://hooks.slack.com/services/WEBHOOK_PLACEHOLDER";
    private String appName;
    private Logger logger;
    private Boolean isTestApplication;

    public SlackHelper(String appName, Logger logger, Boolean isTestApplication) {
        this.appName = appName;
        this.logger = logger;
        this.isTestApplication = isTestApplication;
    }

    public void sendMessage(String message) throws Exception {
        // For app "App", test flag true and message "failed", the text is "App (test)\nfailed". A
        // null isTestApplication throws when unboxed.
        String text = this.appName + (this.isTestApplication ? " (test)" : "") + "\n" + message;
        HttpRequest request = HttpRequest.newBuilder(URI.create(System.getProperty("slack.url", webhookUrl)))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"text\": \"" + StringEscapeUtils.escapeJson(text) + "\"}"))
                .build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        if(response.statusCode() / 100 != 2)
        {
            this.logger.error("Slack answered " + response.statusCode() + ": " + response.body());
        }
    }
}
