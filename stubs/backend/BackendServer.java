// Stand-in for the attendance backend: keeps the places and events it receives, rotates its tokens on
// refresh, answers 401 to an unknown token and lists what it holds with GET /places and GET /events.
// Start: java -cp target/classes backend.BackendServer <port> <access token> <refresh token>
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    private static final Pattern REFRESH = Pattern.compile("\"refresh\"\\s*:\\s*\"([^\"]*)\"");

    public final HttpServer server;
    public volatile String access;
    public volatile String refresh;
    /** The items received, as JSON texts, per collection. */
    public final Map<String, List<String>> received = new TreeMap<>();

    public BackendServer(int port, String access, String refresh) throws IOException {
        this.access = access;
        this.refresh = refresh;
        received.put("places", new ArrayList<>());
        received.put("events", new ArrayList<>());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        List<String> items = received.get(path.substring(1));
        if (path.equals("/auth/refresh") && exchange.getRequestMethod().equals("POST")) {
            Matcher matcher = REFRESH.matcher(body);
            if (!matcher.find() || !matcher.group(1).equals(refresh)) {
                answer(exchange, 401, "{\"error\":\"invalid refresh token\"}");
                return;
            }
            access = "a-" + UUID.randomUUID();
            refresh = "r-" + UUID.randomUUID();
            answer(exchange, 200, "{\"access\":\"" + access + "\",\"refresh\":\"" + refresh + "\"}");
        } else if (items == null) {
            answer(exchange, 404, "{\"error\":\"not found\"}");
        } else if (!("Bearer " + access).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            answer(exchange, 401, "{\"error\":\"invalid token\"}");
        } else if (exchange.getRequestMethod().equals("GET")) {
            answer(exchange, 200, "[" + String.join(",", items) + "]");
        } else if (body.startsWith("[") && body.endsWith("]")) {
            String inner = body.substring(1, body.length() - 1).trim();
            if (!inner.isEmpty()) {
                items.add(inner);
            }
            answer(exchange, 200, "{\"ok\":true}");
        } else {
            answer(exchange, 400, "{\"error\":\"expected a JSON array\"}");
        }
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("backend on http://127.0.0.1:" + backend.port());
    }
}
