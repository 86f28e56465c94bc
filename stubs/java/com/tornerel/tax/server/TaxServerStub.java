// Stand-in for the tax SDK's server: an HTTP server on 127.0.0.1 with an ephemeral port, started
// in-process. It answers the config request with the config it was given, accepts event uploads,
// answers reward verification with {"is_valid": …} as it was told per path, answers other reports
// with 200 (or the status it was told for a path), and records every request it receives.
package com.tornerel.tax.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaxServerStub {
    /** One request received: "METHOD /path?query" and its body. */
    public static class Request {
        public final String line;
        public final String body;

        Request(String line, String body) {
            this.line = line;
            this.body = body;
        }

        @Override
        public String toString() {
            return line + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final HttpServer server;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final Map<String, Boolean> rewards = new ConcurrentHashMap<>();
    private volatile String configResponse = "{}";

    public TaxServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setConfigResponse(String json) {
        configResponse = json;
    }

    /** Answers the path with this status from now on. */
    public void fail(String path, int status) {
        failures.put(path, status);
    }

    /** Answers the path with {"is_valid": valid}. */
    public void rewardValid(String path, boolean valid) {
        rewards.put(path, valid);
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Request(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query), body));
        Integer failure = failures.get(path);
        if (failure != null) {
            respond(exchange, failure, "{}");
        } else if (rewards.containsKey(path)) {
            respond(exchange, 200, "{\"is_valid\":" + rewards.get(path) + "}");
        } else if (path.equals("/config")) {
            respond(exchange, 200, configResponse);
        } else {
            respond(exchange, 200, "");
        }
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
