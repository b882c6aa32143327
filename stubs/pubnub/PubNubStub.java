/*
 * Stand-in for PubNub's real-time service, which can't be reached here. The app's client library
 * (com.pubnub:pubnub-gson) is the real one; the app's setting lamusica.pubnub_origin ("host:port")
 * points it at this loopback HTTP server instead of PubNub's origin. It serves the REST calls that
 * the library makes for the app's calls (the chat of the station and livestream players):
 *
 *   GET  publish/{pub}/{sub}/0/{channel}/0/{message}   publish (the message is URL-encoded JSON)
 *   POST publish/{pub}/{sub}/0/{channel}/0             publish, the message as the body
 *   GET  v2/subscribe/{sub}/{channels}/0?tt=&uuid=     subscribe: tt=0 is the handshake, which answers
 *        the current timetoken at once; any other tt waits (long-poll, up to 5 s) until a message
 *        newer than tt is on one of the channels and answers every such message with the newest
 *        timetoken. Subscribing a uuid to a channel sends a "join" to "{channel}-pnpres".
 *   GET  v3/history/sub-key/{sub}/channel/{channels}?max=&start=&end=   fetch messages: per channel,
 *        the newest max (default 100, 25 for several channels) with start > timetoken >= end,
 *        oldest first
 *   GET  v2/presence/sub-key/{sub}/channel/{channels}/leave?uuid=   leave: sends a "leave" to "-pnpres"
 *   GET  v2/presence/sub-key/{sub}/channel/{channels}/heartbeat     heartbeat
 *
 * Messages are kept in memory per subscribe key and channel with their timetokens (tenths of a
 * microsecond since the epoch, as PubNub counts) and the publisher's uuid; every subscriber of a
 * channel gets each. No keys are checked and nothing is encrypted.
 */
package pubnub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PubNubStub {

    /** How long a subscribe waits for a message before it answers with none. */
    private static final long LONG_POLL_MILLIS = 5_000;

    private static final Pattern PUBLISH = Pattern.compile("/publish/[^/]+/([^/]+)/0/([^/]+)/0(?:/([^/]+))?");
    private static final Pattern SUBSCRIBE = Pattern.compile("/v2/subscribe/([^/]+)/([^/]+)/0");
    private static final Pattern HISTORY = Pattern.compile("/v3/history/sub-key/([^/]+)/channel/([^/]+)");
    private static final Pattern PRESENCE = Pattern.compile("/v2/presence/sub-key/([^/]+)/channel/([^/]+)/(leave|heartbeat)");

    private static final class Message {
        final String channel;
        final long timetoken;
        final String uuid;
        final JsonElement payload;

        Message(String channel, long timetoken, String uuid, JsonElement payload) {
            this.channel = channel;
            this.timetoken = timetoken;
            this.uuid = uuid;
            this.payload = payload;
        }
    }

    /** Per subscribe key: the messages of each channel, oldest first. */
    private final Map<String, Map<String, List<Message>>> messages = new HashMap<>();
    /** Per subscribe key and channel: the uuids subscribed to it. */
    private final Map<String, Map<String, Set<String>>> occupants = new HashMap<>();
    private long lastTimetoken;
    private final HttpServer server;

    private PubNubStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);
        // Each waiting subscribe holds a thread.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "pubnub-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static PubNubStub start(int port) {
        try {
            return new PubNubStub(port);
        } catch (IOException e) {
            throw new IllegalStateException("PubNub stand-in failed to start", e);
        }
    }

    /** The origin ("host:port") that the client library's configuration takes. */
    public String origin() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) {
        PubNubStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("PubNub stand-in serving at " + stub.origin());
    }

    // ---- the calls ----

    private JsonElement publish(String subKey, String channel, String uuid, JsonElement payload) {
        long timetoken = store(subKey, channel, uuid, payload);
        JsonArray answer = new JsonArray();
        answer.add(1);
        answer.add("Sent");
        answer.add(String.valueOf(timetoken));
        return answer;
    }

    private JsonElement subscribe(String subKey, List<String> channels, long since, String uuid) throws InterruptedException {
        // A handshake answers the timetoken before the subscriber's own join, which it then gets.
        long handshake;
        synchronized (this) {
            handshake = nextTimetoken();
        }
        if (uuid != null) {
            for (String channel : channels) {
                if (channel.endsWith("-pnpres")) continue;
                boolean joined;
                synchronized (this) {
                    joined = occupants(subKey, channel).add(uuid);
                }
                if (joined) presence(subKey, channel, "join", uuid);
            }
        }
        List<Message> found = new ArrayList<>();
        long now;
        synchronized (this) {
            now = handshake;
            if (since != 0) {
                // PubNub's own server holds an empty subscribe open for several minutes. Here it
                // answers after five seconds, and the client library simply subscribes again with
                // the same tt.
                long end = System.currentTimeMillis() + LONG_POLL_MILLIS;
                while (true) {
                    now = lastTimetoken;
                    for (String channel : channels) {
                        for (Message m : channel(subKey, channel)) {
                            if (m.timetoken > since && m.timetoken <= now) found.add(m);
                        }
                    }
                    long left = end - System.currentTimeMillis();
                    if (!found.isEmpty() || left <= 0) break;
                    wait(left);
                }
                found.sort((a, b) -> Long.compare(a.timetoken, b.timetoken));
            }
        }
        JsonObject t = new JsonObject();
        t.addProperty("t", String.valueOf(now));
        t.addProperty("r", 1);
        JsonArray m = new JsonArray();
        for (Message message : found) {
            JsonObject item = new JsonObject();
            item.addProperty("a", "1");
            item.addProperty("f", 0);
            item.addProperty("i", message.uuid);
            JsonObject p = new JsonObject();
            p.addProperty("t", String.valueOf(message.timetoken));
            p.addProperty("r", 1);
            item.add("p", p);
            item.addProperty("k", subKey);
            item.addProperty("c", message.channel);
            item.addProperty("b", message.channel);
            item.add("d", message.payload);
            m.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("t", t);
        answer.add("m", m);
        return answer;
    }

    private synchronized JsonElement history(String subKey, List<String> channels, Map<String, String> query) {
        // A max above the limit is honoured here. PubNub caps it at 100, or 25 for several
        // channels.
        int max = query.containsKey("max") ? Integer.parseInt(query.get("max")) : channels.size() > 1 ? 25 : 100;
        long start = query.containsKey("start") ? Long.parseLong(query.get("start")) : Long.MAX_VALUE;
        long end = query.containsKey("end") ? Long.parseLong(query.get("end")) : 0;
        JsonObject byChannel = new JsonObject();
        for (String channel : channels) {
            List<Message> inRange = new ArrayList<>();
            for (Message m : channel(subKey, channel)) {
                if (m.timetoken < start && m.timetoken >= end) inRange.add(m);
            }
            if (inRange.isEmpty()) continue;
            JsonArray items = new JsonArray();
            for (Message m : inRange.subList(Math.max(0, inRange.size() - max), inRange.size())) {
                JsonObject item = new JsonObject();
                item.add("message", m.payload);
                item.addProperty("timetoken", String.valueOf(m.timetoken));
                if ("true".equals(query.get("include_uuid"))) item.addProperty("uuid", m.uuid);
                if ("true".equals(query.get("include_message_type"))) item.add("message_type", JsonNull.INSTANCE);
                items.add(item);
            }
            byChannel.add(channel, items);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("error", false);
        answer.addProperty("error_message", "");
        answer.add("channels", byChannel);
        return answer;
    }

    private JsonElement presenceCall(String subKey, List<String> channels, String action, String uuid) {
        // A heartbeat only answers OK. Unlike PubNub, no uuid ever times out, so one that never
        // calls leave stays in the occupancy count.
        if (action.equals("leave") && uuid != null) {
            for (String channel : channels) {
                boolean left;
                synchronized (this) {
                    left = occupants(subKey, channel).remove(uuid);
                }
                if (left) presence(subKey, channel, "leave", uuid);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("message", "OK");
        answer.addProperty("service", "Presence");
        if (action.equals("leave")) answer.addProperty("action", "leave");
        return answer;
    }

    /** A presence event on the channel's "-pnpres" channel, with the occupancy after it. */
    private void presence(String subKey, String channel, String action, String uuid) {
        JsonObject event = new JsonObject();
        event.addProperty("action", action);
        event.addProperty("uuid", uuid);
        event.addProperty("timestamp", System.currentTimeMillis() / 1000);
        synchronized (this) {
            event.addProperty("occupancy", occupants(subKey, channel).size());
        }
        store(subKey, channel + "-pnpres", uuid, event);
    }

    // ---- the data ----

    private synchronized long store(String subKey, String channel, String uuid, JsonElement payload) {
        long timetoken = nextTimetoken();
        channel(subKey, channel).add(new Message(channel, timetoken, uuid, payload));
        notifyAll();
        return timetoken;
    }

    /** Now in tenths of a microsecond, always above the last one given. */
    private long nextTimetoken() {
        lastTimetoken = Math.max(lastTimetoken + 1, System.currentTimeMillis() * 10_000);
        return lastTimetoken;
    }

    private List<Message> channel(String subKey, String channel) {
        return messages.computeIfAbsent(subKey, k -> new HashMap<>()).computeIfAbsent(channel, k -> new ArrayList<>());
    }

    private Set<String> occupants(String subKey, String channel) {
        return occupants.computeIfAbsent(subKey, k -> new HashMap<>()).computeIfAbsent(channel, k -> new HashSet<>());
    }

    // ---- plumbing ----

    private void dispatch(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement body;
        try {
            body = answer(exchange);
            if (body == null) {
                status = 404;
                body = error(404, "Not Found");
            }
        } catch (RuntimeException | InterruptedException e) {
            status = 400;
            body = error(400, String.valueOf(e));
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        try {
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (IOException e) {
            // The client gave up on the call (a subscribe it replaced).
            exchange.close();
        }
    }

    private JsonElement answer(HttpExchange exchange) throws IOException, InterruptedException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) query.put(decode(pair), "");
                else query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        String uuid = query.get("uuid");
        Matcher m;
        if ((m = PUBLISH.matcher(path)).matches()) {
            String message = m.group(3) != null ? decode(m.group(3))
                    : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            return publish(m.group(1), decode(m.group(2)), uuid, JsonParser.parseString(message));
        }
        if ((m = SUBSCRIBE.matcher(path)).matches()) {
            long since = query.containsKey("tt") ? Long.parseLong(query.get("tt")) : 0;
            return subscribe(m.group(1), channels(m.group(2)), since, uuid);
        }
        if ((m = HISTORY.matcher(path)).matches()) {
            return history(m.group(1), channels(m.group(2)), query);
        }
        if ((m = PRESENCE.matcher(path)).matches()) {
            return presenceCall(m.group(1), channels(m.group(2)), m.group(3), uuid);
        }
        return null;
    }

    private static List<String> channels(String rawList) {
        return Arrays.asList(decode(rawList).split(","));
    }

    private static JsonObject error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("error", true);
        body.addProperty("message", message);
        return body;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
