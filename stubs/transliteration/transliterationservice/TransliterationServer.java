// Stand-in for the online transliteration service, which can't be reached here: a small HTTP
// server on 127.0.0.1 that answers the service's request form
//   GET /request?text=<word>&itc=mr-t-i0-und&num=1&ie=utf-8&oe=utf-8
// with ["SUCCESS",[["<word>",["<candidate>"]]]], the candidate made by ICU4J's Latin-Devanagari
// transliterator. Any other itc gets ["FAILED_TO_PARSE_REQUEST_BODY"]. Compiled for the tests only;
// run by hand with the port as its one argument (see the README).
package transliterationservice;

import com.ibm.icu.text.Transliterator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TransliterationServer {
    private final HttpServer server;
    private final Transliterator latinToDevanagari = Transliterator.getInstance("Latin-Devanagari");

    public TransliterationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/request", this::answer);
        server.start();
    }

    /** The address to set as the app's transliteration_url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/request";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String text = query.getOrDefault("text", "");
        String body;
        // Only text and itc are read, so num, ie and oe are ignored, and the reply always holds
        // exactly one candidate, whatever num asks for.
        if ("mr-t-i0-und".equals(query.get("itc"))) {
            body = "[\"SUCCESS\",[[\"" + jsonEscape(text) + "\",[\""
                    + jsonEscape(latinToDevanagari.transliterate(text.toLowerCase())) + "\"]]]]";
        } else {
            body = "[\"FAILED_TO_PARSE_REQUEST_BODY\"]";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String jsonEscape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void main(String[] args) throws IOException {
        TransliterationServer server = new TransliterationServer(Integer.parseInt(args[0]));
        System.out.println("Transliteration stand-in at " + server.url());
    }
}
