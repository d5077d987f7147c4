// Stand-in for Slack's incoming webhook, for local runs: takes its JSON POST on 127.0.0.1, prints
// the "text" and answers 200 ok, or 400 no_text when the text is missing or empty.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public class SlackStub {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String text = text(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            boolean ok = text != null && !text.isEmpty();
            if(ok) System.out.println(text);
            byte[] answer = (ok ? "ok" : "no_text").getBytes();
            exchange.sendResponseHeaders(ok ? 200 : 400, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    // The JSON string value of "text", unescaped, or null.
    static String text(String json) {
        int i = json.indexOf("\"text\"");
        if(i < 0) return null;
        i = json.indexOf('"', json.indexOf(':', i)) + 1;
        if(i == 0) return null;
        StringBuilder out = new StringBuilder();
        for(char c; (c = json.charAt(i++)) != '"'; out.append(c))
        {
            if(c != '\\') continue;
            c = json.charAt(i++);
            if(c == 'u')
            {
                c = (char) Integer.parseInt(json.substring(i, i + 4), 16);
                i += 4;
            }
            else if("bfnrt".indexOf(c) >= 0) c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
        }
        return out.toString();
    }
}
