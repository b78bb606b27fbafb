// Stand-in for the Ralraro Insights server: license issuing (api/license/poll, dashboard/validate-license),
// license status (api/orgs/{org}/licenses/status/{id}) and utilization (api/orgs/{org}/consume/bulk),
// build report ingestion (api/orgs/{org}/reports/{ctrf,backward-compatibility,build}, kept with their
// Authorization and token headers) and backward-compatibility consumers (api/orgs/{org}/operation/consumers).
// It refuses every license request, accepts what it is sent elsewhere and keeps every request it receives:
// each one is printed to stdout and listed by GET /received.
// Run: java stubs/InsightsServer.java PORT   (listens on 127.0.0.1 only)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InsightsServer {
    interface Handler {
        void handle(HttpExchange exchange, String body) throws IOException;
    }

    static final String REFUSED = "{\"error\":\"License requests are refused by the Insights stand-in\"}";
    static final List<String> received = Collections.synchronizedList(new ArrayList<>());
    static final Map<Pattern, Handler> routes = new LinkedHashMap<>();

    static {
        route("/api/license/poll", (ex, body) -> reply(ex, 403, REFUSED));
        route("/dashboard/validate-license", (ex, body) -> reply(ex, 403, REFUSED));
        route("/api/orgs/[^/]+/licenses/status/[^/]+", (ex, body) -> reply(ex, 403, REFUSED));
        route("/api/orgs/[^/]+/consume/bulk", (ex, body) -> reply(ex, 202, "{}"));
        route("/api/orgs/[^/]+/reports/(ctrf|backward-compatibility|build)", (ex, body) -> {
            received.add("  Authorization: " + ex.getRequestHeaders().getFirst("Authorization")
                    + ", X-Ralraro-Insights-Token: " + ex.getRequestHeaders().getFirst("X-Ralraro-Insights-Token"));
            reply(ex, 200, "{\"status\":\"received\"}");
        });
        route("/api/orgs/[^/]+/operation/consumers", (ex, body) -> reply(ex, 200, consumers(body)));
        route("/received", (ex, body) -> reply(ex, 200, String.join("\n", received)));
    }

    // Each operation asked about, with no known consumers.
    static String consumers(String body) {
        List<String> answers = new ArrayList<>();
        Matcher operations = Pattern.compile("\"operations\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(body);
        if (operations.find()) {
            Matcher operation = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(operations.group(1));
            while (operation.find()) {
                answers.add("{\"operation\":\"" + operation.group(1) + "\",\"consumers\":[]}");
            }
        }
        return "[" + String.join(",", answers) + "]";
    }

    static void route(String pathRegex, Handler handler) {
        routes.put(Pattern.compile(pathRegex), handler);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", InsightsServer::dispatch);
        server.start();
        System.out.println("Insights stand-in listening on http://127.0.0.1:" + port);
    }

    static void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!path.equals("/received")) {
            String entry = exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body);
            received.add(entry);
            System.out.println(entry);
        }
        for (Map.Entry<Pattern, Handler> route : routes.entrySet()) {
            if (route.getKey().matcher(path).matches()) {
                route.getValue().handle(exchange, body);
                return;
            }
        }
        reply(exchange, 404, "{\"error\":\"Unknown path " + path + "\"}");
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
