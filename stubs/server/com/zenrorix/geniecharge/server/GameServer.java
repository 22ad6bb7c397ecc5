// Stand-in for the game's server, which can't be had here; compiled for the tests only.
// It listens on 127.0.0.1 on a free port, keeps registered users in memory and answers
// {"success": N} from the url-encoded form posted to it, as the app's four endpoints expect.
package com.zenrorix.geniecharge.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {

    /** Registered users by phone number, each the form it registered with. */
    public final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    /** The forms posted to insertcandidate_new.php, in order. */
    public final List<Map<String, String>> candidates = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/service/register.php", exchange -> answer(exchange, register(form(exchange))));
        server.createContext("/service/login.php", exchange -> answer(exchange, matches(form(exchange), "PASSWORD")));
        server.createContext("/app/forget.php", exchange -> answer(exchange, matches(form(exchange), "SECURITYANSWER")));
        server.createContext("/app/insertcandidate_new.php", exchange -> {
            candidates.add(form(exchange));
            answer(exchange, 1);
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    public void stop() {
        server.stop(0);
    }

    private int register(Map<String, String> form) {
        return users.putIfAbsent(form.get("PHONENUMBER"), form) == null ? 1 : 2;
    }

    private int matches(Map<String, String> form, String field) {
        Map<String, String> user = users.get(form.get("PHONENUMBER"));
        return user != null && user.get(field).equals(form.get(field)) ? 1 : 0;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int success) throws IOException {
        byte[] reply = ("{\"success\": " + success + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
