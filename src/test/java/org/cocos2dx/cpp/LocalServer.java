package org.cocos2dx.cpp;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The game's server in tests: the JDK's HttpServer on the port that R.string.baseurl names. */
public final class LocalServer implements AutoCloseable {
    public static final int PORT = 18080;

    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        public final String uri;
        public final Headers headers;
        public final String body;

        Request(HttpExchange exchange, String body) {
            this.method = exchange.getRequestMethod();
            this.uri = exchange.getRequestURI().toString();
            this.headers = exchange.getRequestHeaders();
            this.body = body;
        }
    }

    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<Request>();
    private final Map<String, byte[]> answers = new ConcurrentHashMap<String, byte[]>();
    private final HttpServer server;

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Answers requests whose path and query start with prefix with body; the longest prefix wins, others get "". */
    public LocalServer answer(String prefix, String body) {
        return answer(prefix, body.getBytes(StandardCharsets.UTF_8));
    }

    public LocalServer answer(String prefix, byte[] body) {
        answers.put(prefix, body);
        return this;
    }

    /** The next request, waiting up to ten seconds; null when none came. */
    public Request take() throws InterruptedException {
        return requests.poll(10, TimeUnit.SECONDS);
    }

    /** The next request if one has already come. */
    public Request poll() {
        return requests.poll();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().toString();
        String best = "";
        byte[] bytes = new byte[0];
        for (Map.Entry<String, byte[]> e : answers.entrySet()) {
            if (path.startsWith(e.getKey()) && e.getKey().length() >= best.length()) {
                best = e.getKey();
                bytes = e.getValue();
            }
        }
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        requests.add(new Request(exchange, body));
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
