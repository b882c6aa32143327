/*
 * Stand-in for the app's backend, which can't be had here: the remote config host, the core API
 * (and, as their endpoints come in, the auth, chat and rec-engine APIs that the config's base_urls
 * name) and the IP geolocation service. One loopback HTTP server, whose data is loaded from the
 * class-path resource /backend/data.json and kept in memory. Any string in the data may hold
 * "{base}", which is replaced by this server's url() in every answer.
 *
 * Paths (relative to url()):
 *   GET config/{name}.json          remote config (androidv2, androidv2-dev, androidv2-stage)
 *   GET recovery/stations.json      the stations named in "recovery_stations" (the config's recovery url)
 *   GET core/locations?exclude=a,b  all locations, without the listed fields
 *   GET core/locations/{id}         one location with its homepage rows, each row's content ids made cards
 *   GET core/recommendations/{user}?type=a,b   per type, the user's recommended content as cards
 *   GET core/livestreams?dma=id     running livestreams, of that location when dma is given
 *   GET core/livestreams/check      every running livestream
 *   GET core/livestreams/{id}       one livestream
 *   GET core/stations?pagesize=n    first page of stations ("day" is accepted; each station has its week)
 *   GET core/stations/{id}          one station
 *   GET core/playlists              all playlists
 *   GET core/playlists/{id}         one playlist
 *   GET core/playlists/{id}/tracks  its tracks in order
 *   GET core/categories/playlists?page=p&pagesize=n   playlist categories with their playlists
 *   GET core/categories/playlists/{id}                one category with its playlists
 *   GET core/podcasts?page=p        podcasts, 10 a page
 *   GET core/podcasts/{id}          one podcast
 *   GET core/podcasts/{id}/episodes?page=p&timestamp=t   its episodes published by t, newest first, 10 a page
 *   GET core/charts/latest          the charts
 *   GET core/car_play               the browse catalog: the "car_play" sections filled from the data
 *   GET core/search?q=&exclude=&pagesize=&page=   stations, playlists, podcasts and episodes whose title holds q
 *   GET core/messages               the notification center's messages
 *   GET core/messages/sponsored     its sponsored messages
 *   GET core/videos                 the video sections, each row's "items" (video, show or moment ids) made those with their item_id
 *   GET core/videos/{id}            one video
 *   GET core/moments?page=p&pagesize=n   moments, 15 a page unless pagesize says
 *   GET core/shows/{id}             one show
 *   GET core/shows/{id}/episodes    its episodes: the videos its "episodes" names, with their parent_id
 *   GET core/shows/{id}/episodes/{episodeId}   one of them
 *   GET media/{file}                an audio file of stubs/backend/media
 *   GET images/{file}               a cover image: any name gives the same small grey PNG
 *   GET content/{trackId}.m4a       the audio file of that playlist track (the playlist stream host's path)
 *   GET chat/stations/{id}/plays?t=iso      the station's contests running at t, each play's "isActive" (t in run_date..ends)
 *   POST chat/participants          a contest form without sign-in (contest_id, plays_id, username required)
 *   GET chat/users/admin            the chat admin
 *   GET chat/users/blocked/{id}     the rooms where the user is banned now (chatRoomId)
 *   PUT chat/users/{id}/block       form chatRoomId, username, id: the signed-in user ({id}: the profile's _id) blocks that user
 *   POST chat/reports               a report; enough reporters in the window ban the user (the config's chat rules)
 *   GET chat/phrases/banned         the banned phrases
 *   GET chat/livestreams/{slug}/count   the livestream's watchers, raw and formatted ("1.2K")
 *   POST auth/participate           the signed-in user takes part in a contest's play, once
 *   GET auth/participate?contest=&play=   the signed-in user's participation there, or an empty one
 *   POST auth/voicenotes            multipart content_id, content_type, file: the signed-in user's voice note
 * The auth API (LamusicaAuthApi), for the user that the Authorization header's id token names
 * (401 without one); what is posted is kept per user, in memory:
 *   POST auth/profile               makes the user's profile (once; the same one after)
 *   GET auth/profile                the profile, with its favorites and listened podcasts
 *   PUT auth/profile                the body's "user" fields (chat username, gender, date_of_birth, or the
 *                                   location) replace the profile's
 *   PUT auth/profile/favorites      {id, collection, action add|remove}: the favorites after it
 *   GET auth/username/available/{name}   the username's rules (length, characters, not taken), each passing or not
 *   POST auth/profile/picture       a multipart picture: the profile's picture url (an images/ url)
 *   GET auth/notifications          the data's "user_notifications"
 *   GET auth/subscribe, POST auth/subscribe/add, POST auth/subscribe/remove   {id, type}: the subscriptions,
 *                                   each with its podcast's title and image
 *   POST|PUT auth/feedback          a like or dislike (AuthFeedback), replacing the user's earlier one of it
 *   DELETE api/v2/feedback          takes it back (the interface names this path from the host's root)
 *   GET auth/feedback/{type}?id=    the user's feedback of that resource and of what it holds (a playlist's tracks)
 *   GET|PUT auth/podcasts           the listened podcasts; PUT keeps an episode's position {podcastID, episodeID, duration}
 *   GET auth/charts/vote?chartId=   the user's votes in that chart (_id, track_id, vote)
 *   POST|PUT auth/charts/vote       {chartId, trackId, vote}: makes or changes the vote of that track
 *   DELETE auth/charts/vote/{voteId}
 * The rec engine's follow update (LamusicaUserApi.updateFollowContent), a radio track's like or dislike:
 *   POST api/v2/user/{appId:userId}/profile   {id, collection, action}: "remove" drops the item, others keep it
 * Data fields that no app model reads: a track's "media_url", an episode's "published_at", a
 * livestream's "locations" (the dma ids it runs in), a location row's "items" as content ids.
 * A contest's "station_id", a play's "ends", a livestream's "watchers". voiceNotes() gives the
 * voice notes received.
 * setRecoveryActive(boolean) switches the served configs' recovery (off in the data) for a test.
 * To add an endpoint, add one route(...) line in the constructor and a handler method.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
        /** The body as sent (multipart uploads). */
        byte[] bytes;
        /** The signed-in user's uid, read from the Authorization header's id token; null without one. */
        String userId;
    }

    /** What a handler gives back: a status and a JSON body, or a file's bytes and content type. */
    static final class Reply {
        final int status;
        final JsonElement body;
        byte[] bytes;
        String contentType = "application/json; charset=utf-8";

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
        route("GET", "/recovery/stations.json", this::recoveryStations);
        route("GET", "/core/locations", this::locations);
        route("GET", "/core/locations/{id}", this::location);
        route("GET", "/core/recommendations/{id}", this::recommendations);
        route("GET", "/core/livestreams", this::livestreams);
        route("GET", "/core/livestreams/check", this::livestreams);
        route("GET", "/core/livestreams/{id}", r -> one(find("livestreams", r.path.get("id"))));
        route("GET", "/core/stations", this::stations);
        route("GET", "/core/stations/{id}", r -> one(find("stations", r.path.get("id"))));
        route("GET", "/core/playlists", r -> new Reply(200, list(array("playlists"))));
        route("GET", "/core/playlists/{id}", r -> one(find("playlists", r.path.get("id"))));
        route("GET", "/core/playlists/{id}/tracks", this::playlistTracks);
        route("GET", "/core/categories/playlists", this::playlistCategories);
        route("GET", "/core/categories/playlists/{id}", r -> one(withPlaylists(find("playlist_categories", r.path.get("id")))));
        route("GET", "/core/podcasts", r -> new Reply(200, page(array("podcasts"), intParam(r, "page", 1), 10)));
        route("GET", "/core/podcasts/{id}", r -> one(find("podcasts", r.path.get("id"))));
        route("GET", "/core/podcasts/{id}/episodes", this::podcastEpisodes);
        route("GET", "/core/charts/latest", r -> new Reply(200, list(array("charts"))));
        route("GET", "/core/car_play", this::catalog);
        route("GET", "/core/search", this::search);
        route("GET", "/core/messages", r -> new Reply(200, list(array("messages"))));
        route("GET", "/core/messages/sponsored", r -> new Reply(200, list(array("sponsored_messages"))));
        route("GET", "/core/videos", this::videoSections);
        route("GET", "/core/videos/{id}", r -> one(find("videos", r.path.get("id"))));
        route("GET", "/core/moments", r -> new Reply(200, page(array("moments"), intParam(r, "page", 1), intParam(r, "pagesize", 15))));
        route("GET", "/core/shows/{id}", r -> one(find("shows", r.path.get("id"))));
        route("GET", "/core/shows/{id}/episodes", r -> new Reply(200, list(showEpisodes(r.path.get("id")))));
        route("GET", "/core/shows/{id}/episodes/{episodeId}", r -> one(showEpisode(r.path.get("id"), r.path.get("episodeId"))));
        route("GET", "/media/{file}", r -> media(r.path.get("file")));
        route("GET", "/images/{file}", r -> image());
        route("GET", "/content/{id}.m4a", this::trackStream);
        route("GET", "/ip/json", this::geolocation);

        // auth API (LamusicaAuthApi), under auth/
        route("POST", "/auth/profile", signedIn(this::createProfile));
        route("GET", "/auth/profile", signedIn(r -> profileReply(profiles.get(r.userId))));
        route("PUT", "/auth/profile", signedIn(this::updateProfile));
        route("PUT", "/auth/profile/favorites", signedIn(this::updateFavorites));
        route("GET", "/auth/username/available/{name}", signedIn(this::usernameAvailable));
        route("POST", "/auth/profile/picture", signedIn(this::profilePicture));
        route("GET", "/auth/notifications", signedIn(r -> new Reply(200, list(array("user_notifications")))));
        route("GET", "/auth/subscribe", signedIn(r -> subscriptionsReply(r.userId)));
        route("POST", "/auth/subscribe/add", signedIn(r -> subscribe(r, true)));
        route("POST", "/auth/subscribe/remove", signedIn(r -> subscribe(r, false)));
        route("POST", "/auth/feedback", signedIn(this::saveFeedback));
        route("PUT", "/auth/feedback", signedIn(this::saveFeedback));
        route("DELETE", "/api/v2/feedback", signedIn(this::deleteFeedback));
        route("GET", "/auth/feedback/{type}", signedIn(this::userFeedback));
        route("GET", "/auth/podcasts", signedIn(r -> listenedPodcasts(state(r.userId, "podcasts"))));
        route("PUT", "/auth/podcasts", signedIn(this::updateListenedPodcast));
        route("GET", "/auth/charts/vote", signedIn(this::chartVotes));
        route("POST", "/auth/charts/vote", signedIn(this::setChartVote));
        route("PUT", "/auth/charts/vote", signedIn(this::setChartVote));
        route("DELETE", "/auth/charts/vote/{voteId}", signedIn(this::deleteChartVote));
        // the rec engine's profile update (LamusicaUserApi.updateFollowContent): a radio track's like or dislike
        route("POST", "/api/v2/user/{identifier}/profile", this::recEngineFollow);

        // chat API (LamusicaChatApi), under chat/
        route("GET", "/chat/stations/{id}/plays", this::stationPlays);
        route("POST", "/chat/participants", this::submitParticipant);
        route("GET", "/chat/users/admin", r -> new Reply(200, data.getAsJsonObject("chat_admin").deepCopy()));
        route("GET", "/chat/users/blocked/{id}", this::blockedRooms);
        route("PUT", "/chat/users/{id}/block", this::blockUser);
        route("POST", "/chat/reports", this::report);
        route("GET", "/chat/phrases/banned", r -> new Reply(200, list(array("banned_phrases"))));
        route("GET", "/chat/livestreams/{slug}/count", this::watchers);
        // auth API (LamusicaAuthApi), contests and voice notes (added with the chat)
        route("POST", "/auth/participate", signedIn(this::participate));
        route("GET", "/auth/participate", signedIn(this::hasParticipated));
        route("POST", "/auth/voicenotes", signedIn(this::uploadVoiceNote));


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

    /** Switches the recovery of every served config on or off; a new stub (Backend.restart()) has it off. */
    public void setRecoveryActive(boolean active) {
        synchronized (data) {
            data.getAsJsonObject("config_base").getAsJsonObject("recovery").addProperty("active", active);
        }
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
            JsonObject copy = withCards(location.getAsJsonObject());
            for (String field : exclude.split(",")) copy.remove(field.trim());
            items.add(copy);
        }
        return new Reply(200, list(items));
    }

    /** The location with that _id, in a one-item list. */
    private Reply location(Request r) {
        JsonObject location = find("locations", r.path.get("id"));
        return one(location == null ? null : withCards(location));
    }

    /** Looks the asking address up; an unknown one gets status "fail" with 200, as the real service does. */
    private Reply geolocation(Request r) {
        JsonObject answer;
        // Only addresses listed in the data's "geolocation" get "success". The public geolocation
        // service looks up any public address and answers "fail" only for private or reserved
        // ones. Every request here comes over loopback, for which that service also answers "fail"
        // with "reserved range".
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

    /** The stations that "recovery_stations" names, as the stations endpoint answers them. */
    private Reply recoveryStations(Request r) {
        JsonArray items = new JsonArray();
        for (JsonElement id : data.getAsJsonArray("recovery_stations")) items.add(find("stations", id.getAsString()));
        return new Reply(200, list(items));
    }

    /** For each asked type that the user has recommendations of, those contents as cards. */
    private Reply recommendations(Request r) {
        JsonArray ids = data.getAsJsonObject("recommendations").getAsJsonArray(r.path.get("id"));
        if (ids == null) return notFound("No recommendations for user " + r.path.get("id"));
        JsonArray groups = new JsonArray();
        for (String type : r.query.getOrDefault("type", "").split(",")) {
            JsonArray cards = new JsonArray();
            for (JsonElement id : ids) {
                JsonObject content = content(id.getAsString());
                if (content.get("type").getAsString().equals(type.trim())) cards.add(card(content));
            }
            if (cards.isEmpty()) continue;
            JsonObject group = new JsonObject();
            group.addProperty("type", type.trim());
            group.add("items", cards);
            groups.add(group);
        }
        return new Reply(200, list(groups));
    }

    /** The running livestreams; with "dma", only those of that location. */
    private Reply livestreams(Request r) {
        String dma = r.query.get("dma");
        JsonArray items = new JsonArray();
        for (JsonElement e : array("livestreams")) {
            JsonObject livestream = e.getAsJsonObject();
            JsonArray locations = livestream.remove("locations").getAsJsonArray();
            if (livestream.get("is_running").getAsBoolean() && (dma == null || locations.contains(new JsonPrimitive(dma)))) {
                items.add(livestream);
            }
        }
        return new Reply(200, list(items));
    }

    private Reply stations(Request r) {
        return new Reply(200, page(array("stations"), 1, intParam(r, "pagesize", 30)));
    }

    /** The playlist's tracks by their "order". */
    private Reply playlistTracks(Request r) {
        JsonArray tracks = data.getAsJsonObject("playlist_tracks").getAsJsonArray(r.path.get("id"));
        if (tracks == null) return notFound("No playlist with id " + r.path.get("id"));
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement track : tracks.deepCopy()) {
            track.getAsJsonObject().remove("media_url");
            sorted.add(track.getAsJsonObject());
        }
        sorted.sort(Comparator.comparingInt(track -> track.get("order").getAsInt()));
        return new Reply(200, list(toArray(sorted)));
    }

    private Reply playlistCategories(Request r) {
        JsonArray items = new JsonArray();
        for (JsonElement category : data.getAsJsonArray("playlist_categories")) items.add(withPlaylists(category.getAsJsonObject()));
        return new Reply(200, page(items, intParam(r, "page", 1), intParam(r, "pagesize", 10)));
    }

    /**
     * The podcast's episodes published at or before "timestamp" (now when none is given), newest
     * first; the answer's pagination carries that timestamp, for the next pages.
     */
    private Reply podcastEpisodes(Request r) {
        JsonArray episodes = data.getAsJsonObject("podcast_episodes").getAsJsonArray(r.path.get("id"));
        if (episodes == null) return notFound("No podcast with id " + r.path.get("id"));
        String timestamp = r.query.getOrDefault("timestamp", "");
        if (timestamp.isEmpty()) timestamp = Instant.now().toString();
        List<JsonObject> published = new ArrayList<>();
        for (JsonElement episode : episodes.deepCopy()) {
            if (episode.getAsJsonObject().get("published_at").getAsString().compareTo(timestamp) <= 0) published.add(episode.getAsJsonObject());
        }
        published.sort(Comparator.comparing((JsonObject episode) -> episode.get("published_at").getAsString()).reversed());
        JsonObject answer = page(toArray(published), intParam(r, "page", 1), 10);
        answer.getAsJsonObject("pagination").addProperty("timestamp", timestamp);
        return new Reply(200, answer);
    }

    /**
     * Each "car_play" section with the content its "source" names: stations; podcasts, each with
     * its episodes; playlist categories, each with its playlists.
     */
    private Reply catalog(Request r) {
        JsonArray catalogs = new JsonArray();
        for (JsonElement e : array("car_play")) {
            JsonObject catalog = e.getAsJsonObject();
            String source = catalog.remove("source").getAsString();
            JsonArray sections = new JsonArray();
            for (JsonElement c : data.getAsJsonArray(source)) {
                JsonObject content = c.getAsJsonObject();
                JsonObject section = entry(content);
                JsonArray items = new JsonArray();
                if (source.equals("podcasts")) {
                    for (JsonElement episode : data.getAsJsonObject("podcast_episodes").getAsJsonArray(content.get("_id").getAsString())) {
                        JsonObject item = new JsonObject();
                        item.add("_id", episode.getAsJsonObject().get("_id"));
                        item.add("parent_id", content.get("_id"));
                        item.addProperty("type", "podcast-episode");
                        item.add("title", text(episode.getAsJsonObject().get("title").getAsString()));
                        item.add("subtitle", episode.getAsJsonObject().get("episode_number"));
                        item.add("img", episode.getAsJsonObject().get("image"));
                        items.add(item);
                    }
                } else if (source.equals("playlist_categories")) {
                    for (JsonElement id : content.getAsJsonArray("playlists")) {
                        JsonObject item = entry(find("playlists", id.getAsString()));
                        item.addProperty("parent_id", "");
                        item.addProperty("type", "playlist");
                        items.add(item);
                    }
                }
                section.add("items", items);
                sections.add(section);
            }
            catalog.add("items", sections);
            catalogs.add(catalog);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("items", catalogs);
        return new Reply(200, answer);
    }

    /**
     * Stations, playlists, podcasts and episodes, in that order, whose English or Spanish title
     * holds "q" (any case), less the types that "exclude" names (singular or plural), paged.
     */
    private Reply search(Request r) {
        String q = r.query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        List<String> exclude = Arrays.asList(r.query.getOrDefault("exclude", "").split(","));
        List<JsonObject> candidates = new ArrayList<>();
        for (String collection : new String[] {"stations", "playlists", "podcasts"}) {
            for (JsonElement content : array(collection)) candidates.add(content.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> podcast : data.getAsJsonObject("podcast_episodes").entrySet()) {
            for (JsonElement episode : podcast.getValue().getAsJsonArray()) candidates.add(episode(episode.getAsJsonObject(), podcast.getKey()));
        }
        JsonArray found = new JsonArray();
        for (JsonObject content : candidates) {
            String type = content.get("type").getAsString();
            JsonObject title = content.getAsJsonObject("title");
            if (!exclude.contains(type) && !exclude.contains(type + "s")
                    && (title.get("en").getAsString().toLowerCase(Locale.ROOT).contains(q)
                    || title.get("es").getAsString().toLowerCase(Locale.ROOT).contains(q))) {
                found.add(content);
            }
        }
        return new Reply(200, page(found, intParam(r, "page", 1), intParam(r, "pagesize", 15)));
    }

    /** The audio file of the playlist track with that id, whichever playlist holds it. */
    private Reply trackStream(Request r) {
        for (Map.Entry<String, JsonElement> playlist : data.getAsJsonObject("playlist_tracks").entrySet()) {
            for (JsonElement track : playlist.getValue().getAsJsonArray()) {
                if (r.path.get("id").equals(track.getAsJsonObject().get("_id").getAsString())) {
                    String url = track.getAsJsonObject().get("media_url").getAsString();
                    return media(url.substring(url.lastIndexOf('/') + 1));
                }
            }
        }
        return notFound("No track with id " + r.path.get("id"));
    }

    /** A small grey PNG, for every cover image of the data. */
    private Reply image() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, 0x8C8C9A);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Reply reply = new Reply(200, null);
        reply.bytes = out.toByteArray();
        reply.contentType = "image/png";
        return reply;
    }

    /** A file of the class-path folder /backend/media. */
    private Reply media(String file) {
        try (InputStream in = BackendStub.class.getResourceAsStream("/backend/media/" + file)) {
            if (in == null) return notFound("No media file " + file);
            Reply reply = new Reply(200, null);
            reply.bytes = in.readAllBytes();
            reply.contentType = file.endsWith(".wav") ? "audio/wav" : file.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "audio/mpeg";
            return reply;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- auth API handlers ----

    /** Each signed-in user's profile (UserProfile), by uid. */
    private final Map<String, JsonObject> profiles = new HashMap<>();
    /** Each user's feedback, subscriptions, chart votes and listened podcasts, by uid and then by kind. */
    private final Map<String, Map<String, JsonArray>> userState = new HashMap<>();
    /** The rec engine's followed items (a radio track's like or dislike) by user identifier. */
    private final Map<String, JsonArray> recEngineFollows = new HashMap<>();
    private int nextVoteId = 1;

    /** The handler for a signed-in user only: 401 without one. */
    private static Handler signedIn(Handler handler) {
        return r -> r.userId != null ? handler.handle(r) : unauthorized();
    }

    /** The user's list of that kind ("feedback", "subscriptions", "votes", "podcasts"), made empty at first. */
    private JsonArray state(String userId, String kind) {
        return userState.computeIfAbsent(userId, u -> new HashMap<>()).computeIfAbsent(kind, k -> new JsonArray());
    }

    private JsonObject body(Request r) {
        return r.body.isEmpty() ? new JsonObject() : JsonParser.parseString(r.body).getAsJsonObject();
    }

    private static JsonObject success(String name, JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add(name, value);
        return answer;
    }

    /** The user's profile, made on the first call (with the sign-in's uid); the same one after. */
    private Reply createProfile(Request r) {
        JsonObject profile = profiles.get(r.userId);
        if (profile == null) {
            profile = new JsonObject();
            profile.addProperty("_id", "profile-" + r.userId);
            profile.addProperty("firebase_user_id", r.userId);
            profile.addProperty("date_created", Instant.now().toString());
            profile.addProperty("date_updated", Instant.now().toString());
            profile.add("favorites", new JsonArray());
            profile.addProperty("listener_profile_id", "listener-" + r.userId);
            JsonArray listenerIds = new JsonArray();
            listenerIds.add("listener-" + r.userId);
            profile.add("listener_profile_id_list", listenerIds);
            profiles.put(r.userId, profile);
        }
        return profileReply(profile);
    }

    /** The profile as the auth API answers it, with the user's listened podcasts and blocked users; 404 when the user has none. */
    private Reply profileReply(JsonObject profile) {
        if (profile == null) return notFound("No profile");
        JsonObject copy = profile.deepCopy();
        String uid = profile.get("firebase_user_id").getAsString();
        copy.add("podcasts", state(uid, "podcasts").deepCopy());
        JsonObject blocks = data.getAsJsonObject("chat_blocks");
        copy.add("banned_users", blocks.has(uid) ? blocks.get(uid).deepCopy() : new JsonArray());
        return new Reply(200, success("data", copy));
    }

    /**
     * The "user" object's fields (chat, gender, date_of_birth, or the location's city, region, zip,
     * country, country_code) replace the profile's.
     * Without a body (the listener profile list's update) only date_updated changes.
     */
    private Reply updateProfile(Request r) {
        JsonObject profile = profiles.get(r.userId);
        if (profile == null) return notFound("No profile");
        JsonObject user = body(r).getAsJsonObject("user");
        if (user != null) {
            for (Map.Entry<String, JsonElement> field : user.entrySet()) profile.add(field.getKey(), field.getValue());
        }
        profile.addProperty("date_updated", Instant.now().toString());
        return profileReply(profile);
    }

    private boolean usernameTaken(String username, String userId) {
        for (Map.Entry<String, JsonObject> other : profiles.entrySet()) {
            JsonObject chat = other.getValue().getAsJsonObject("chat");
            if (!other.getKey().equals(userId) && chat != null && chat.get("username").getAsString().equalsIgnoreCase(username)) return true;
        }
        return false;
    }

    /** Adds ("add") or removes ("remove") the content id among the profile's favorites; answers them all. */
    private Reply updateFavorites(Request r) {
        JsonObject profile = profiles.get(r.userId);
        if (profile == null) return notFound("No profile");
        JsonObject action = body(r);
        String id = action.get("id").getAsString();
        JsonArray favorites = new JsonArray();
        for (JsonElement favorite : profile.getAsJsonArray("favorites")) {
            if (!favorite.getAsJsonObject().get("id").getAsString().equals(id)) favorites.add(favorite);
        }
        if (action.get("action").getAsString().equals("add")) {
            JsonObject favorite = new JsonObject();
            favorite.addProperty("id", id);
            favorite.add("collection", action.get("collection"));
            favorites.add(favorite);
        }
        profile.add("favorites", favorites);
        JsonObject answer = success("data", favorites.deepCopy());
        return new Reply(200, answer);
    }

    /** The username's rules, each with whether it passes: 3 to 20 characters; letters, digits, "." and "_"; not taken. */
    private Reply usernameAvailable(Request r) {
        String name = r.path.get("name");
        JsonArray rules = new JsonArray();
        rules.add(rule(name.length() >= 3 && name.length() <= 20, "Entre 3 y 20 caracteres", "Between 3 and 20 characters"));
        rules.add(rule(name.matches("[A-Za-z0-9._]*"), "Solo letras, números, . y _", "Only letters, digits, . and _"));
        rules.add(rule(!usernameTaken(name, r.userId), "Disponible", "Available"));
        return new Reply(200, success("data", rules));
    }

    private static JsonObject rule(boolean passes, String es, String en) {
        JsonObject message = new JsonObject();
        message.addProperty("es", es);
        message.addProperty("en", en);
        JsonObject rule = new JsonObject();
        rule.add("message", message);
        rule.addProperty("passes", passes);
        return rule;
    }

    /** Keeps the uploaded picture's url (an image of this server) in the profile, and answers it. */
    private Reply profilePicture(Request r) {
        JsonObject profile = profiles.get(r.userId);
        if (profile == null) return notFound("No profile");
        if (!r.body.contains("Content-Disposition: form-data")) return badRequest("No picture");
        String url = "{base}images/profile-" + r.userId + "-" + System.nanoTime() + ".jpg";
        profile.addProperty("picture", url);
        JsonObject picture = new JsonObject();
        picture.addProperty("url", url);
        JsonObject answer = success("data", picture);
        answer.addProperty("message", "Picture uploaded");
        return new Reply(200, answer);
    }

    /** The user's subscriptions, each with its podcast's title and square image. */
    private Reply subscriptionsReply(String userId) {
        JsonObject data = new JsonObject();
        data.add("subscriptions", state(userId, "subscriptions").deepCopy());
        return new Reply(200, success("data", data));
    }

    /** Adds (once) or removes the posted content (id, type) among the user's subscriptions. */
    private Reply subscribe(Request r, boolean add) {
        JsonObject content = body(r);
        String id = content.get("id").getAsString();
        JsonArray subscriptions = state(r.userId, "subscriptions");
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            if (subscriptions.get(i).getAsJsonObject().get("id").getAsString().equals(id)) subscriptions.remove(i);
        }
        if (add) {
            JsonObject podcast = find("podcasts", id);
            if (podcast == null) return notFound("No podcast with id " + id);
            JsonObject subscription = new JsonObject();
            subscription.addProperty("id", id);
            subscription.add("type", content.get("type"));
            subscription.add("title", podcast.getAsJsonObject("title").get("en"));
            subscription.add("img", podcast.getAsJsonObject("images").get("square"));
            subscription.addProperty("updated_at", Instant.now().toString());
            subscriptions.add(subscription);
        }
        return subscriptionsReply(r.userId);
    }

    /** A like or dislike (AuthFeedback) of a resource: made, or replacing the user's earlier one of it. */
    private Reply saveFeedback(Request r) {
        JsonObject feedback = body(r);
        removeFeedback(r.userId, feedback.get("resource_id").getAsString());
        state(r.userId, "feedback").add(feedback);
        return new Reply(200, success("message", new JsonPrimitive("Feedback saved")));
    }

    /** Takes back the user's feedback of the named resource; 404 when there is none. */
    private Reply deleteFeedback(Request r) {
        if (!removeFeedback(r.userId, body(r).get("resource_id").getAsString())) return notFound("No feedback");
        return new Reply(200, success("message", new JsonPrimitive("Feedback deleted")));
    }

    private boolean removeFeedback(String userId, String resourceId) {
        JsonArray feedback = state(userId, "feedback");
        for (int i = 0; i < feedback.size(); i++) {
            if (feedback.get(i).getAsJsonObject().get("resource_id").getAsString().equals(resourceId)) {
                feedback.remove(i);
                return true;
            }
        }
        return false;
    }

    /** The user's feedback of the resource "id" and of what is in it (its tracks, for a playlist). */
    private Reply userFeedback(Request r) {
        String id = r.query.getOrDefault("id", "");
        JsonArray found = new JsonArray();
        for (JsonElement e : state(r.userId, "feedback")) {
            JsonObject feedback = e.getAsJsonObject();
            if (feedback.get("resource_id").getAsString().equals(id) || feedback.get("resource_parent_id").getAsString().equals(id)) found.add(feedback);
        }
        return new Reply(200, success("data", found));
    }

    private Reply listenedPodcasts(JsonArray podcasts) {
        return new Reply(200, success("podcasts", podcasts.deepCopy()));
    }

    /** Keeps the position (duration, in seconds) that the user reached in the podcast's episode. */
    private Reply updateListenedPodcast(Request r) {
        JsonObject session = body(r);
        JsonArray podcasts = state(r.userId, "podcasts");
        JsonObject podcast = null;
        for (JsonElement e : podcasts) {
            if (e.getAsJsonObject().get("podcast_id").getAsString().equals(session.get("podcastID").getAsString())) podcast = e.getAsJsonObject();
        }
        if (podcast == null) {
            podcast = new JsonObject();
            podcast.add("podcast_id", session.get("podcastID"));
            podcast.add("episodes", new JsonArray());
            podcasts.add(podcast);
        }
        JsonArray episodes = podcast.getAsJsonArray("episodes");
        for (int i = episodes.size() - 1; i >= 0; i--) {
            if (episodes.get(i).getAsJsonObject().get("episode_id").getAsString().equals(session.get("episodeID").getAsString())) episodes.remove(i);
        }
        JsonObject episode = new JsonObject();
        episode.add("episode_id", session.get("episodeID"));
        episode.add("duration", session.get("duration"));
        episodes.add(episode);
        return listenedPodcasts(podcasts);
    }

    /** The user's votes (ChartVote) in the chart "chartId". */
    private Reply chartVotes(Request r) {
        JsonArray votes = new JsonArray();
        for (JsonElement e : state(r.userId, "votes")) {
            if (e.getAsJsonObject().get("chart_id").getAsString().equals(r.query.getOrDefault("chartId", ""))) votes.add(e);
        }
        return new Reply(200, success("data", votes.deepCopy()));
    }

    /** The user's vote (VoteData) for a track of a chart: made, or replacing the earlier one. */
    private Reply setChartVote(Request r) {
        JsonObject voteData = body(r);
        JsonObject vote = null;
        for (JsonElement e : state(r.userId, "votes")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("chart_id").equals(voteData.get("chartId")) && v.get("track_id").equals(voteData.get("trackId"))) vote = v;
        }
        if (vote == null) {
            vote = new JsonObject();
            vote.addProperty("_id", "vote-" + nextVoteId++);
            vote.add("chart_id", voteData.get("chartId"));
            vote.add("track_id", voteData.get("trackId"));
            state(r.userId, "votes").add(vote);
        }
        vote.add("vote", voteData.get("vote"));
        return new Reply(200, success("message", new JsonPrimitive("Vote saved")));
    }

    private Reply deleteChartVote(Request r) {
        JsonArray votes = state(r.userId, "votes");
        for (int i = 0; i < votes.size(); i++) {
            if (votes.get(i).getAsJsonObject().get("_id").getAsString().equals(r.path.get("voteId"))) {
                votes.remove(i);
                return new Reply(200, success("message", new JsonPrimitive("Vote deleted")));
            }
        }
        return notFound("No vote " + r.path.get("voteId"));
    }

    /**
     * The rec engine's follow update (RecEngineFollowCreator: id, collection, action) for the user
     * "{app id}:{user id}": "remove" takes the item out, any other action keeps it with that action.
     */
    private Reply recEngineFollow(Request r) {
        JsonObject follow = body(r);
        JsonArray items = recEngineFollows.computeIfAbsent(r.path.get("identifier"), k -> new JsonArray());
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getAsJsonObject().get("id").equals(follow.get("id"))) items.remove(i);
        }
        if (!follow.get("action").getAsString().equals("remove")) items.add(follow);
        JsonObject status = new JsonObject();
        status.addProperty("code", 0);
        return new Reply(200, success("status", status));
    }

    // ---- chat API handlers ----

    /** The station's contests running at t (ISO), each play with "isActive": whether t is in its run. */
    private Reply stationPlays(Request r) {
        Instant t = r.query.containsKey("t") ? Instant.parse(r.query.get("t").replace(' ', '+')) : Instant.now();
        JsonArray running = new JsonArray();
        for (JsonElement element : array("contests")) {
            JsonObject contest = element.getAsJsonObject();
            if (!contest.get("station_id").getAsString().equals(r.path.get("id"))) continue;
            if (t.isBefore(instant(contest, "start")) || !t.isBefore(instant(contest, "end"))) continue;
            for (JsonElement play : contest.getAsJsonArray("plays")) {
                JsonObject p = play.getAsJsonObject();
                p.addProperty("isActive", !t.isBefore(instant(p, "run_date")) && t.isBefore(instant(p, "ends")));
            }
            running.add(contest);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", running);
        return new Reply(200, answer);
    }

    /** A contest form sent without a signed-in user: kept with the contest's participants. */
    private Reply submitParticipant(Request r) {
        JsonObject participant = body(r);
        if (missingParticipantField(participant)) return badRequest("contest_id, plays_id and username are required");
        participant.addProperty("_id", "pt-" + (data.getAsJsonArray("participants").size() + 1));
        data.getAsJsonArray("participants").add(participant);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return new Reply(200, answer);
    }

    /** The rooms where the user is banned now: banned rooms whose ban ("until", epoch seconds) hasn't ended. */
    private Reply blockedRooms(Request r) {
        long now = Instant.now().getEpochSecond();
        JsonArray items = new JsonArray();
        for (JsonElement ban : data.getAsJsonArray("chat_bans")) {
            JsonObject b = ban.getAsJsonObject();
            if (b.get("user_id").getAsString().equals(r.path.get("id")) && b.get("until").getAsLong() > now) items.add(b.deepCopy());
        }
        return new Reply(200, list(items));
    }

    /** The signed-in user, whose profile is {id}, blocks the user of the form's "id" and "username" in the form's "chatRoomId". */
    private Reply blockUser(Request r) {
        JsonObject me = r.userId == null ? null : profiles.get(r.userId);
        if (me == null || !me.get("_id").getAsString().equals(r.path.get("id"))) return unauthorized();
        Map<String, String> form = form(r.body);
        if (form.getOrDefault("id", "").isEmpty()) return badRequest("id is required");
        JsonObject blocks = data.getAsJsonObject("chat_blocks");
        if (!blocks.has(r.userId)) blocks.add(r.userId, new JsonArray());
        JsonArray mine = blocks.getAsJsonArray(r.userId);
        boolean known = false;
        for (JsonElement b : mine) known |= b.getAsJsonObject().get("id").getAsString().equals(form.get("id"));
        if (!known) {
            JsonObject blocked = new JsonObject();
            blocked.addProperty("id", form.get("id"));
            blocked.addProperty("username", form.getOrDefault("username", ""));
            blocked.addProperty("chatRoomId", form.getOrDefault("chatRoomId", ""));
            mine.add(blocked);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return new Reply(200, answer);
    }

    /**
     * Keeps a report. When the reported user has reports from number_of_reports_for_automatic_ban
     * different users in the room within time_window_for_reports_to_automatic_ban seconds (the
     * config's chat rules), the user is banned there for automatic_ban_duration seconds.
     */
    private Reply report(Request r) {
        JsonObject report = body(r);
        for (String field : new String[] {"reported_user_id", "by_user", "room"}) {
            if (!report.has(field) || report.get(field).getAsString().isEmpty()) return badRequest(field + " is required");
        }
        long now = Instant.now().getEpochSecond();
        report.addProperty("received", now);
        data.getAsJsonArray("chat_reports").add(report);

        JsonObject rules = data.getAsJsonObject("config_base").getAsJsonObject("chat");
        String reported = report.get("reported_user_id").getAsString();
        String room = report.get("room").getAsString();
        java.util.Set<String> reporters = new java.util.HashSet<>();
        for (JsonElement e : data.getAsJsonArray("chat_reports")) {
            JsonObject earlier = e.getAsJsonObject();
            if (earlier.get("reported_user_id").getAsString().equals(reported) && earlier.get("room").getAsString().equals(room)
                    && now - earlier.get("received").getAsLong() <= rules.get("time_window_for_reports_to_automatic_ban").getAsLong()) {
                reporters.add(earlier.get("by_user").getAsString());
            }
        }
        if (reporters.size() >= rules.get("number_of_reports_for_automatic_ban").getAsInt()) {
            JsonObject ban = new JsonObject();
            ban.addProperty("user_id", reported);
            ban.addProperty("chatRoomId", room);
            ban.addProperty("until", now + rules.get("automatic_ban_duration").getAsLong());
            data.getAsJsonArray("chat_bans").add(ban);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        return new Reply(200, answer);
    }

    /** The livestream's watchers: the count in the data, and as people read it (1234 is "1.2K"). */
    private Reply watchers(Request r) {
        JsonObject livestream = null;
        for (JsonElement e : data.getAsJsonArray("livestreams")) {
            if (e.getAsJsonObject().get("slug").getAsString().equals(r.path.get("slug"))) livestream = e.getAsJsonObject();
        }
        if (livestream == null || !livestream.has("watchers")) return notFound("No livestream " + r.path.get("slug"));
        long raw = livestream.get("watchers").getAsLong();
        String formatted = raw < 1000 ? String.valueOf(raw)
                : raw < 1_000_000 ? String.format(Locale.US, "%.1fK", raw / 1000.0)
                : String.format(Locale.US, "%.1fM", raw / 1_000_000.0);
        JsonObject counter = new JsonObject();
        counter.addProperty("raw", raw);
        counter.addProperty("formatted", formatted.replace(".0", ""));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", counter);
        return new Reply(200, answer);
    }

    /** The signed-in user takes part in a contest's play, once. */
    private Reply participate(Request r) {
        JsonObject participant = body(r);
        if (missingParticipantField(participant)) return badRequest("contest_id, plays_id and username are required");
        JsonObject answer = new JsonObject();
        JsonObject earlier = participation(r.userId, participant.get("contest_id").getAsString(), participant.get("plays_id").getAsString());
        if (earlier != null) {
            answer.addProperty("success", false);
            answer.add("data", earlier);
            return new Reply(200, answer);
        }
        participant.addProperty("_id", "pt-" + (data.getAsJsonArray("participations").size() + 1));
        participant.addProperty("user_id", r.userId);
        data.getAsJsonArray("participations").add(participant);
        answer.addProperty("success", true);
        answer.add("data", participant.deepCopy());
        return new Reply(200, answer);
    }

    /** The signed-in user's participation in the contest's play, or an empty one. */
    private Reply hasParticipated(Request r) {
        JsonObject earlier = participation(r.userId, r.query.getOrDefault("contest", ""), r.query.getOrDefault("play", ""));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", earlier != null ? earlier : new JsonObject());
        return new Reply(200, answer);
    }

    /** A voice note (multipart: content_id, content_type, file) that the signed-in user sends to a station or livestream. */
    private Reply uploadVoiceNote(Request r) {
        Map<String, byte[]> parts = multipart(r.bytes);
        byte[] file = parts.get("file");
        if (file == null || file.length == 0 || !parts.containsKey("content_id")) return badRequest("content_id and a file are required");
        JsonObject note = new JsonObject();
        note.addProperty("_id", "vn-" + (data.getAsJsonArray("voicenotes").size() + 1));
        note.addProperty("user_id", r.userId);
        note.addProperty("content_id", new String(parts.get("content_id"), StandardCharsets.UTF_8));
        note.addProperty("content_type", new String(parts.getOrDefault("content_type", new byte[0]), StandardCharsets.UTF_8));
        note.addProperty("size", file.length);
        note.addProperty("date_created", Instant.now().toString());
        data.getAsJsonArray("voicenotes").add(note);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("message", "Voice note received");
        return new Reply(200, answer);
    }

    /** The voice notes received, for a test to see what was sent. */
    public JsonArray voiceNotes() {
        synchronized (data) {
            return data.getAsJsonArray("voicenotes").deepCopy();
        }
    }

    private JsonObject participation(String userId, String contestId, String playsId) {
        for (JsonElement e : data.getAsJsonArray("participations")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("user_id").getAsString().equals(userId) && p.get("contest_id").getAsString().equals(contestId)
                    && p.get("plays_id").getAsString().equals(playsId)) return p.deepCopy();
        }
        return null;
    }

    private static boolean missingParticipantField(JsonObject participant) {
        for (String field : new String[] {"contest_id", "plays_id", "username"}) {
            JsonElement value = participant.get(field);
            if (value == null || value.isJsonNull() || value.getAsString().isEmpty() || value.getAsString().equals("0")) return true;
        }
        return false;
    }

    private static Instant instant(JsonObject item, String field) {
        return Instant.parse(item.get(field).getAsString());
    }

    /** The fields of a URL-encoded form. */
    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** The parts of a multipart/form-data body by name; the boundary is its first line. */
    private static Map<String, byte[]> multipart(byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n");
        if (!text.startsWith("--") || lineEnd < 0) return parts;
        String delimiter = "\r\n" + text.substring(0, lineEnd);
        int at = lineEnd + 2;
        while (true) {
            int next = text.indexOf(delimiter, at);
            if (next < 0) break;
            int headersEnd = text.indexOf("\r\n\r\n", at);
            if (headersEnd > 0 && headersEnd < next) {
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(text.substring(at, headersEnd));
                if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next));
            }
            at = next + delimiter.length() + 2;
        }
        return parts;
    }

    private static Reply badRequest(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("message", message);
        return new Reply(400, body);
    }

    private static Reply unauthorized() {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("message", "Sign in first");
        return new Reply(401, body);
    }

    // ---- the data ----

    /** A copy of the data's array of that name. */
    private JsonArray array(String name) {
        return data.getAsJsonArray(name).deepCopy();
    }

    /** A copy of the item with that _id in the data's array of that name, or null. */
    private JsonObject find(String collection, String id) {
        for (JsonElement item : data.getAsJsonArray(collection)) {
            if (id.equals(item.getAsJsonObject().get("_id").getAsString())) return item.getAsJsonObject().deepCopy();
        }
        return null;
    }

    /** The station, playlist, podcast or moment with that _id, or null. */
    private JsonObject content(String id) {
        JsonObject station = find("stations", id);
        if (station != null) return station;
        JsonObject playlist = find("playlists", id);
        if (playlist != null) return playlist;
        JsonObject podcast = find("podcasts", id);
        return podcast != null ? podcast : find("moments", id);
    }

    /** A homepage card (HomepageContent) of a station, playlist, podcast or moment. */
    private static JsonObject card(JsonObject content) {
        JsonObject images = new JsonObject();
        for (String size : new String[] {"square", "landscape", "portrait"}) images.add(size, content.getAsJsonObject("images").get(size));
        JsonObject card = new JsonObject();
        card.add("_id", content.get("_id"));
        card.add("content_id", content.get("_id"));
        card.addProperty("parent_id", "");
        card.add("type", content.get("type"));
        card.add("title", content.get("title"));
        card.add("images", images);
        card.addProperty("videos", "");
        return card;
    }

    /** The video sections, whose rows' "items", video, show or moment ids, become those with their "item_id". */
    private Reply videoSections(Request r) {
        JsonArray sections = array("video_sections");
        for (JsonElement section : sections) {
            for (JsonElement row : section.getAsJsonObject().getAsJsonArray("rows")) {
                JsonArray videos = new JsonArray();
                for (JsonElement id : row.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject video = find("videos", id.getAsString());
                    if (video == null) video = find("shows", id.getAsString());
                    if (video == null) video = find("moments", id.getAsString());
                    video.add("item_id", id);
                    videos.add(video);
                }
                row.getAsJsonObject().add("items", videos);
            }
        }
        return new Reply(200, list(sections));
    }

    /** The show's episodes, the videos its "episodes" names, as "show-episode"s with its id as parent_id. */
    private JsonArray showEpisodes(String showId) {
        JsonArray episodes = new JsonArray();
        JsonObject show = find("shows", showId);
        if (show == null) return episodes;
        for (JsonElement id : show.getAsJsonArray("episodes")) {
            JsonObject episode = find("videos", id.getAsString());
            episode.addProperty("type", "show-episode");
            episode.addProperty("parent_id", showId);
            episodes.add(episode);
        }
        return episodes;
    }

    /** One episode of the show, or null. */
    private JsonObject showEpisode(String showId, String episodeId) {
        for (JsonElement episode : showEpisodes(showId)) {
            if (episode.getAsJsonObject().get("_id").getAsString().equals(episodeId)) return episode.getAsJsonObject();
        }
        return null;
    }

    /** A copy of the location whose rows' "items", content ids, are made cards. */
    private JsonObject withCards(JsonObject location) {
        JsonObject copy = location.deepCopy();
        for (JsonElement row : copy.getAsJsonArray("rows")) {
            JsonArray cards = new JsonArray();
            for (JsonElement id : row.getAsJsonObject().getAsJsonArray("items")) cards.add(card(content(id.getAsString())));
            row.getAsJsonObject().add("items", cards);
        }
        return copy;
    }

    /** A copy of the category whose "playlists" ids become "items", the playlists; null stays null. */
    private JsonObject withPlaylists(JsonObject category) {
        if (category == null) return null;
        JsonObject copy = category.deepCopy();
        JsonArray items = new JsonArray();
        for (JsonElement id : copy.remove("playlists").getAsJsonArray()) items.add(find("playlists", id.getAsString()));
        copy.add("items", items);
        return copy;
    }

    /** A catalog entry (Section) of a content: id, title, subtitle (or description) and square image. */
    private static JsonObject entry(JsonObject content) {
        JsonObject entry = new JsonObject();
        entry.add("_id", content.get("_id"));
        entry.add("title", content.get("title"));
        entry.add("subtitle", content.has("subtitle") ? content.get("subtitle") : content.get("description"));
        entry.add("img", content.getAsJsonObject("images").get("square"));
        return entry;
    }

    /** An episode as searched content: type "podcast-episode", its podcast as parent, texts in both languages. */
    private static JsonObject episode(JsonObject episode, String podcastId) {
        JsonObject images = new JsonObject();
        images.add("square", episode.get("image"));
        images.add("widescreen", episode.get("image"));
        JsonObject item = new JsonObject();
        item.add("_id", episode.get("_id"));
        item.addProperty("type", "podcast-episode");
        item.addProperty("parent", podcastId);
        item.add("title", text(episode.get("title").getAsString()));
        item.add("description", text(episode.get("description").getAsString()));
        item.add("images", images);
        return item;
    }

    private static JsonObject text(String s) {
        JsonObject text = new JsonObject();
        text.addProperty("en", s);
        text.addProperty("es", s);
        return text;
    }

    private static int intParam(Request r, String name, int otherwise) {
        String value = r.query.get(name);
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    private static JsonArray toArray(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    // ---- answers ----

    /** The list envelope: success, items and the pagination of a single page holding them all. */
    private static JsonObject list(JsonArray items) {
        return page(items, 1, items.size());
    }

    /** The list envelope of one page (1-based) of the given size out of all the items. */
    private static JsonObject page(JsonArray all, int page, int size) {
        int from = Math.min(Math.max(page - 1, 0) * size, all.size());
        int to = Math.min(from + size, all.size());
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) items.add(all.get(i));
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total", all.size());
        pagination.addProperty("count", size);
        pagination.addProperty("offset", from);
        pagination.addProperty("current_page", page);
        pagination.addProperty("total_pages", size == 0 ? 1 : Math.max(1, (all.size() + size - 1) / size));
        pagination.addProperty("timestamp", Instant.now().toString());
        pagination.addProperty("has_more", to < all.size());
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", true);
        envelope.add("items", items);
        envelope.add("pagination", pagination);
        return envelope;
    }

    /** The item in a one-item list, or 404 when there is none. */
    private static Reply one(JsonObject item) {
        if (item == null) return notFound("Not found");
        JsonArray items = new JsonArray();
        items.add(item);
        return new Reply(200, list(items));
    }

    private static Reply notFound(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("message", message);
        return new Reply(404, body);
    }

    // ---- plumbing ----

    /**
     * The uid in a sign-in stand-in's id token (an unsigned JWT whose payload holds "user_id"),
     * with or without a "Bearer " prefix; null when there is none.
     */
    static String userOf(String authorization) {
        if (authorization == null) return null;
        String[] parts = authorization.replaceFirst("^Bearer ", "").split("\\.");
        if (parts.length < 2) return null;
        try {
            JsonElement uid = JsonParser.parseString(new String(java.util.Base64.getUrlDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject().get("user_id");
            return uid == null || uid.isJsonNull() ? null : uid.getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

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
        byte[] bytes = reply.bytes != null ? reply.bytes
                : gson.toJson(reply.body).replace("{base}", url()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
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
            request.bytes = exchange.getRequestBody().readAllBytes();
            request.body = new String(request.bytes, StandardCharsets.UTF_8);
            request.userId = userOf(exchange.getRequestHeaders().getFirst("Authorization"));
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
