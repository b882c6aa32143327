/*
 * Stand-in for the app's backend, which can't be had here: the remote config host, the core API
 * (and, as their endpoints come in, the auth, chat and rec-engine APIs that the config's base_urls
 * name) and the IP geolocation service. One loopback HTTP server, whose data is loaded from the
 * class-path resource /backend/data.json and kept in memory. Any string in the data may hold
 * "{base}", which is replaced by this server's url() in every answer.
 *
 * Paths (relative to url()):
 *   GET config/{name}.json          remote config (androidv2, androidv2-dev, androidv2-stage)
 *   GET core/locations?exclude=a,b  all locations, without the listed fields
 *   GET core/locations/{id}         one location with its homepage rows
 *   GET ip/json?key=...             geolocation of the asking address
 * To add an endpoint, add one route(...) line in the constructor and a handler method.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStub {

    /** What a handler gets: the path parameters, the query parameters and the asking address. */
    static final class Request {
        final Map<String, String> path = new HashMap<>();
        final Map<String, String> query = new HashMap<>();
        String remoteAddress;
        String body;
    }

    /** What a handler gives back: a status and a JSON body. */
    static final class Reply {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    interface Handler {
        Reply handle(Request request);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        /** pathPattern is like "/core/locations/{id}"; each {name} matches one path segment. */
        Route(String method, String pathPattern, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(pathPattern);
            StringBuilder regex = new StringBuilder();
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(pathPattern.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(pathPattern.substring(last)));
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final List<Route> routes = new ArrayList<>();
    private final JsonObject data;
    private final HttpServer server;

    private BackendStub(int port) throws IOException {
        try (InputStream in = BackendStub.class.getResourceAsStream("/backend/data.json")) {
            if (in == null) throw new IOException("class-path resource /backend/data.json not found");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        route("GET", "/config/{name}.json", this::config);
        route("GET", "/core/locations", this::locations);
        route("GET", "/core/locations/{id}", this::location);
        route("GET", "/ip/json", this::geolocation);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);
        server.start();
    }

    private void route(String method, String pathPattern, Handler handler) {
        routes.add(new Route(method, pathPattern, handler));
    }

    public static BackendStub start(int port) {
        try {
            return new BackendStub(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in serving at " + stub.url());
        // The server's dispatcher thread is not a daemon, so the JVM keeps running until killed.
    }

    // ---- handlers ----

    /** The config of that name, over the "config_base" shared by all names. */
    private Reply config(Request r) {
        JsonObject overrides = data.getAsJsonObject("configs").getAsJsonObject(r.path.get("name"));
        if (overrides == null) return notFound("No config named " + r.path.get("name"));
        JsonObject config = data.getAsJsonObject("config_base").deepCopy();
        for (Map.Entry<String, JsonElement> e : overrides.entrySet()) config.add(e.getKey(), e.getValue().deepCopy());
        return new Reply(200, config);
    }

    /** Every location, each without the fields named in the comma-separated "exclude" parameter. */
    private Reply locations(Request r) {
        String exclude = r.query.getOrDefault("exclude", "");
        JsonArray items = new JsonArray();
        for (JsonElement location : data.getAsJsonArray("locations")) {
            JsonObject copy = location.getAsJsonObject().deepCopy();
            for (String field : exclude.split(",")) copy.remove(field.trim());
            items.add(copy);
        }
        return new Reply(200, list(items));
    }

    /** The location with that _id, in a one-item list. */
    private Reply location(Request r) {
        for (JsonElement location : data.getAsJsonArray("locations")) {
            if (r.path.get("id").equals(location.getAsJsonObject().get("_id").getAsString())) {
                JsonArray items = new JsonArray();
                items.add(location.deepCopy());
                return new Reply(200, list(items));
            }
        }
        return notFound("No location with id " + r.path.get("id"));
    }

    /** Looks the asking address up; an unknown one gets status "fail" with 200, as the real service does. */
    private Reply geolocation(Request r) {
        JsonObject answer;
        JsonElement known = data.getAsJsonObject("geolocation").get(r.remoteAddress);
        if (known != null) {
            answer = known.getAsJsonObject().deepCopy();
            answer.addProperty("status", "success");
        } else {
            answer = new JsonObject();
            answer.addProperty("status", "fail");
            answer.addProperty("message", "reserved range");
        }
        answer.addProperty("query", r.remoteAddress);
        return new Reply(200, answer);
    }

    // ---- answers ----

    /** The list envelope: success, items and the pagination of a single page holding them all. */
    private static JsonObject list(JsonArray items) {
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total", items.size());
        pagination.addProperty("count", items.size());
        pagination.addProperty("offset", 0);
        pagination.addProperty("current_page", 1);
        pagination.addProperty("total_pages", 1);
        pagination.addProperty("timestamp", Instant.now().toString());
        pagination.addProperty("has_more", false);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", true);
        envelope.add("items", items);
        envelope.add("pagination", pagination);
        return envelope;
    }

    private static Reply notFound(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("message", message);
        return new Reply(404, body);
    }

    // ---- plumbing ----

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = answer(exchange);
        } catch (RuntimeException e) {
            JsonObject body = new JsonObject();
            body.addProperty("success", false);
            body.addProperty("message", String.valueOf(e));
            reply = new Reply(500, body);
        }
        String text = gson.toJson(reply.body).replace("{base}", url());
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply answer(HttpExchange exchange) throws IOException {
        String rawPath = exchange.getRequestURI().getRawPath();
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(rawPath);
            if (!route.method.equals(exchange.getRequestMethod()) || !m.matches()) continue;
            Request request = new Request();
            for (int i = 0; i < route.names.size(); i++) request.path.put(route.names.get(i), decode(m.group(i + 1)));
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq < 0) request.query.put(decode(pair), "");
                    else request.query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            request.remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
            request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (data) {
                return route.handler.handle(request);
            }
        }
        return notFound("No route for " + exchange.getRequestMethod() + " " + rawPath);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
