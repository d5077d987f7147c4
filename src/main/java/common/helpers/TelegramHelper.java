/*
 * Sends a message to a Telegram chat through the Bot API sendMessage method as a URL-encoded form
 * POST, with the app name as its first line. The bot token and chat id are static, so every
 * instance shares them. The base URL is read from telegram.url on each call. Non-2xx answers are
 * only logged, while send failures propagate.
 */
package common.helpers;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

public class TelegramHelper {
    private static String botToken = "TOKEN_PLACEHOLDER";
    private static String chatId = "CHAT_ID_PLACEHOLDER";
    private String appName;
    private Logger logger;

    public TelegramHelper(String appName, Logger logger) {
        this.appName = appName;
        this.logger = logger;
    }

    public void SendMessage(String message) throws Exception {
        // URLEncoder turns the newline into %0A and spaces into +, so "App\nit broke" is sent as
        // "App%0Ait+broke".
        String form = "chat_id=" + URLEncoder.encode(chatId, StandardCharsets.UTF_8)
                + "&text=" + URLEncoder.encode(this.appName + "\n" + message, StandardCharsets.UTF_8);
        String url = System.getProperty("telegram.url", "https://api.telegram.org") + "/bot" + botToken + "/sendMessage";
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form))
                .build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        // Integer division accepts the whole 2xx range: 204 / 100 = 2 passes, and 404 / 100 = 4 is
        // logged.
        if(response.statusCode() / 100 != 2)
        {
            this.logger.error("Telegram answered " + response.statusCode() + ": " + response.body());
        }
    }
}
