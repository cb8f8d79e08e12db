// Stand-in for the company's MOA server, which takes WorkFlow.callURL's POST to /MOA/sendGCM
// (subject, message, device, date) and forwards a push to the phone through GCM. Neither can be had here:
// this one prints the push it was asked to forward and answers one line.
// Run: java stubs/MoaServer.java [port]   (default 8085, the INET_MOA setting localhost:8085)

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class MoaServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/MOA/sendGCM", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> push = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                push.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
            System.out.println("GCM push to " + push.get("device") + " : " + push);

            byte[] answer = ("push forwarded to " + push.get("device") + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("MOA stand-in listening on localhost:" + port);
    }
}
