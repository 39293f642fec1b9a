/*
 * Stands in for the operator's servers that the app talks to through
 * com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService: the catalog server
 * (catalog/v3/json/<store>/...), the store, authentication, network-utility, store-identification
 * and dummy-purchase servers (store/v3/...), the user-journey server (notification/v3/<store>/...),
 * the header-enrichment server (he/) and the operator's billing/consent pages (billing/...).
 * It serves plain HTTP on 127.0.0.1, reads its catalogue from stubs/server/catalog.json and keeps
 * the state of each user in memory. Billing never takes a payment: see paid().
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RbtServer {

    public static final String DATA_PROPERTY = "rbt.server.data";
    public static final String DEFAULT_DATA = "stubs/server/catalog.json";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final String base;
    /** Written into replies for the server's own URL; each reply gets the URL the client used. */
    private static final String SELF = "{server}";
    private final Path dataFile;
    protected final JsonObject data;
    private final Map<String, JsonObject> tones = new LinkedHashMap<>();
    private final Map<String, JsonObject> charts = new LinkedHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, Pending> pending = new HashMap<>();
    private final Map<String, Long> players = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private long nextId = 5000;

    protected RbtServer(int port) throws IOException {
        dataFile = Paths.get(System.getProperty(DATA_PROPERTY, DEFAULT_DATA));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text).getAsJsonObject();
        for (JsonElement tone : data.getAsJsonArray("tones")) {
            tones.put(str(tone.getAsJsonObject(), "id"), tone.getAsJsonObject());
        }
        for (JsonElement chart : data.getAsJsonArray("charts")) {
            charts.put(str(chart.getAsJsonObject(), "id"), chart.getAsJsonObject());
        }
        // Other subscribers of the operator, each with the tune their callers hear.
        if (data.has("subscribers")) {
            for (JsonElement element : data.getAsJsonArray("subscribers")) {
                JsonObject asset = new JsonObject();
                asset.addProperty("id", str(element.getAsJsonObject(), "tone"));
                asset.addProperty("type", "ringback");
                User u = user(str(element.getAsJsonObject(), "msisdn"));
                JsonObject rule = activate(u, asset, null, newId());
                // One listed with a rule status has a tune the operator has yet to activate (ACTIVATION_PENDING).
                if (element.getAsJsonObject().has("rule_status")) {
                    rule.addProperty("status", str(element.getAsJsonObject(), "rule_status"));
                }
                // One listed with a plan and a status holds that plan in that status (SUSPENDED: blocked).
                if (element.getAsJsonObject().has("status")) {
                    u.subscription = activeSubscription(str(element.getAsJsonObject(), "plan"));
                    u.subscription.addProperty("status", str(element.getAsJsonObject(), "status"));
                }
            }
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public static RbtServer start(int port) throws IOException {
        return new RbtServer(port);
    }

    public static void main(String[] args) throws IOException {
        RbtServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("server on " + server.url() + " data " + server.dataFile);
    }

    /** Base URL, ending in '/': the value for -Drbt.server. */
    public String url() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The billing decision for a purchase, subscription or payment request (request is its JSON
     * body, a JsonObject). This server takes no payments, so nothing is ever paid here; only a
     * test may override this.
     */
    protected boolean paid(String msisdn, Object request) {
        return false;
    }

    // ---------------------------------------------------------------- HTTP

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(JsonElement body) {
            return json(200, body);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    static final class ApiError extends RuntimeException {
        final Reply reply;

        ApiError(Reply reply) {
            super(reply.text());
            this.reply = reply;
        }
    }

    /** An error body in the app's format (errormodule.ErrorResponse). */
    static ApiError error(int status, String code, String subCode, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("sub_code", subCode);
        body.addProperty("summary", description);
        body.addProperty("description", description);
        return new ApiError(Reply.json(status, body));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        URI uri = exchange.getRequestURI();
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), uri.getRawPath(), query(uri.getRawQuery()), body);
            }
        } catch (ApiError e) {
            reply = e.reply;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, "internal_server_error", "INTERNAL_SERVER_ERROR", String.valueOf(e)).reply;
        }
        System.out.println(exchange.getRequestMethod() + " " + uri + " -> " + reply.status);
        if (!reply.type.startsWith("audio/") && !reply.type.startsWith("image/")) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            String self = host != null ? "http://" + host + "/" : base;
            reply = new Reply(reply.status, reply.type, reply.text().replace(SELF, self).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String q(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static int num(Map<String, List<String>> query, String name, int fallback) {
        try {
            String value = q(query, name);
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw error(400, "invalid_parameter", "INVALIDPARAMETER", name + " is not a number");
        }
    }

    private static Set<String> list(String value) {
        Set<String> set = new HashSet<>();
        if (value != null) {
            for (String part : value.split("[,;|\\s]+")) {
                if (!part.isEmpty() && !part.equals("null")) {
                    set.add(part.toLowerCase(Locale.ROOT));
                }
            }
        }
        return set;
    }

    private static JsonObject body(String body) {
        if (body == null || body.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(body);
        if (!element.isJsonObject()) {
            throw error(400, "invalid_request", "INVALIDPARAMETER", "the body is not a JSON object");
        }
        return element.getAsJsonObject();
    }

    private static String str(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() && o.get(name).isJsonPrimitive() ? o.get(name).getAsString() : null;
    }

    private static JsonObject obj(JsonObject o, String name) {
        return o != null && o.has(name) && o.get(name).isJsonObject() ? o.getAsJsonObject(name) : null;
    }

    /** Matches "GET udp/*" against the method and path parts; returns the '*' parts, or null. */
    private static String[] on(String method, String[] path, String route) {
        String[] r = route.split(" ");
        if (!r[0].equals(method)) {
            return null;
        }
        String[] pattern = r[1].split("/");
        if (pattern.length != path.length) {
            return null;
        }
        List<String> found = new ArrayList<>();
        for (int i = 0; i < path.length; i++) {
            if (pattern[i].equals("*")) {
                found.add(decode(path[i]));
            } else if (!pattern[i].equals(path[i])) {
                return null;
            }
        }
        return found.toArray(new String[0]);
    }

    Reply route(String method, String rawPath, Map<String, List<String>> query, String body) {
        String path = rawPath.replaceAll("^/+|/+$", "");
        String[] p = path.isEmpty() ? new String[0] : path.split("/+");
        if (p.length >= 4 && p[0].equals("catalog")) {
            return catalog(method, Arrays.copyOfRange(p, 4, p.length), query);
        }
        if (p.length >= 2 && p[0].equals("store")) {
            return store(method, Arrays.copyOfRange(p, 2, p.length), query, body);
        }
        if (p.length == 5 && p[0].equals("notification") && p[3].equals("player") && p[4].equals("sync")) {
            return playerSync(body(body));
        }
        if (p.length >= 1 && p[0].equals("he")) {
            throw noNetworkIdentity();
        }
        if (p.length == 2 && p[0].equals("billing")) {
            return billing(p[1], query);
        }
        if (p.length == 2 && p[0].equals("media")) {
            return media(p[1]);
        }
        if (p.length >= 2 && p[0].equals("track")) {
            // A signed full-track window (its name is the app's signature, which may hold '/'): a tone for each.
            return media(path.substring("track/".length()).replaceAll("\\.mp3$", "") + ".wav");
        }
        throw error(404, "not_found", "NA", "no route for " + method + " /" + path);
    }

    // ---------------------------------------------------------------- catalog

    private Reply catalog(String m, String[] p, Map<String, List<String>> query) {
        String[] a;
        if (on(m, p, "GET app/config") != null) {
            return Reply.ok(data.getAsJsonObject("app_config"));
        }
        if ((a = on(m, p, "GET banner/*")) != null) {
            return banners(a[0], query.getOrDefault("filter", Collections.emptyList()));
        }
        if ((a = on(m, p, "GET chart/*")) != null) {
            return Reply.ok(chart(a[0], query));
        }
        if ((a = on(m, p, "GET shuffle/*")) != null) {
            return Reply.ok(chart(a[0], query));
        }
        if ((a = on(m, p, "GET dynamic-chart/*")) != null) {
            return Reply.ok(dynamicCharts(a[0], query));
        }
        if ((a = on(m, p, "GET dynamic-chart/*/item")) != null) {
            return Reply.ok(dynamicChart(a[0], num(query, "offset", 0), num(query, "max", 20), languages(query)));
        }
        if ((a = on(m, p, "GET content/*/*")) != null) {
            return Reply.ok(content(a[1]));
        }
        if (on(m, p, "GET search") != null) {
            return Reply.ok(search(query));
        }
        if (on(m, p, "GET search/category") != null) {
            return Reply.ok(categorySearch(query));
        }
        if (on(m, p, "GET search/tags") != null) {
            return Reply.ok(searchTags(list(q(query, "language"))));
        }
        if (on(m, p, "GET recommendation") != null) {
            return Reply.ok(recommendation(query));
        }
        if (on(m, p, "GET pricing/subscriptions") != null) {
            JsonObject reply = new JsonObject();
            reply.add("subscriptions", data.getAsJsonArray("plans").deepCopy());
            return Reply.ok(reply);
        }
        if (on(m, p, "GET pricing/availability") != null) {
            JsonObject reply = new JsonObject();
            reply.add("availability", data.getAsJsonArray("availability").deepCopy());
            return Reply.ok(reply);
        }
        if (on(m, p, "GET tnc") != null) {
            JsonObject reply = new JsonObject();
            reply.addProperty("tnc", text("tnc", q(query, "language")));
            return Reply.ok(reply);
        }
        if (on(m, p, "GET faq") != null) {
            String language = q(query, "language");
            JsonObject reply = new JsonObject();
            reply.addProperty("cfg", 1);
            reply.addProperty("faq", text("faq", language));
            reply.addProperty("lang", data.getAsJsonObject("faq").has(language) ? language : "en");
            return Reply.ok(reply);
        }
        throw error(404, "not_found", "NA", "no catalog route for " + m + " " + String.join("/", p));
    }

    private String text(String section, String language) {
        JsonObject texts = data.getAsJsonObject(section);
        return str(texts, language != null && texts.has(language) ? language : "en");
    }

    private static Set<String> languages(Map<String, List<String>> query) {
        return list(q(query, "chartLanguages"));
    }

    private static String slug(String name) {
        return name == null ? null : name.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", "-").replaceAll("^-|-$", "");
    }

    /** A tone of the data file as a RingBackToneDTO. */
    private JsonObject tone(String id) {
        JsonObject source = tones.get(id);
        if (source == null) {
            return null;
        }
        JsonObject t = source.deepCopy();
        String name = str(t, "track_name");
        t.addProperty("name", name);
        t.addProperty("type", "ringback");
        t.addProperty("canonical_name", slug(name));
        t.addProperty("primary_image", SELF + "media/" + id + ".png");
        t.addProperty("preview_stream_url", SELF + "media/" + id + ".wav");
        if (!t.has("cut_allowed")) {
            t.addProperty("cut_allowed", 0);
        }
        if (!t.has("free")) {
            t.addProperty("free", false);
        }
        if (!t.has("availability")) {
            t.add("availability", data.getAsJsonArray("availability").deepCopy());
        }
        t.add("subscriptions", data.getAsJsonArray("plans").deepCopy());
        return t;
    }

    /** A chart shown as an item of another chart (RingBackToneDTO of type chart, artist, ...). */
    private JsonObject chartItem(JsonObject c) {
        String id = str(c, "id");
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("type", c.has("type") ? str(c, "type") : "chart");
        item.addProperty("name", str(c, "chart_name"));
        item.addProperty("chart_name", str(c, "chart_name"));
        item.addProperty("caption", str(c, "caption"));
        item.addProperty("canonical_name", slug(str(c, "chart_name")));
        item.addProperty("primary_image", SELF + "media/" + id + ".png");
        item.addProperty("chart_item_count", String.valueOf(c.getAsJsonArray("items").size()));
        if (c.has("sub_type")) {
            item.addProperty("sub_type", str(c, "sub_type"));
        }
        if ("shuffle_list".equals(str(c, "type"))) {
            JsonArray tracks = new JsonArray();
            items(c, Collections.emptySet()).forEach(tracks::add);
            item.addProperty("album_name", str(c, "chart_name"));
            item.add("items", tracks);
            // The app opens a shuffle list as a chart (a category of several opens as rows of charts).
            item.addProperty("type", "chart");
        }
        return item;
    }

    private JsonObject item(String id) {
        JsonObject tone = tone(id);
        return tone != null ? tone : charts.containsKey(id) ? chartItem(charts.get(id)) : null;
    }

    private List<JsonObject> items(JsonObject c, Set<String> languages) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : c.getAsJsonArray("items")) {
            JsonObject item = item(id.getAsString());
            if (item != null && (languages.isEmpty() || !item.has("language")
                    || languages.contains(str(item, "language")))) {
                list.add(item);
            }
        }
        return list;
    }

    private static JsonArray page(List<JsonObject> list, int offset, int max) {
        JsonArray array = new JsonArray();
        for (int i = Math.max(offset, 0); i < list.size() && array.size() < (max <= 0 ? 20 : max); i++) {
            array.add(list.get(i));
        }
        return array;
    }

    private JsonObject chartSource(String id) {
        JsonObject c = charts.get(id);
        if (c == null) {
            throw error(404, "content_not_found", "CATEGORYDOESNTEXIST", "no chart " + id);
        }
        return c;
    }

    /** A chart as a ChartItemDTO, its items paged by offset and max. */
    private JsonObject chart(String id, Map<String, List<String>> query) {
        JsonObject c = chartSource(id);
        List<JsonObject> all = items(c, languages(query));
        JsonObject chart = chartItem(c);
        chart.remove("name");
        chart.remove("chart_item_count");
        JsonArray items = page(all, num(query, "offset", 0), num(query, "max", 20));
        chart.addProperty("item_count", items.size());
        chart.addProperty("total_item_count", all.size());
        chart.add("items", items);
        chart.add("availability", data.getAsJsonArray("availability").deepCopy());
        if (c.has("display_type")) {
            JsonObject attributes = new JsonObject();
            attributes.addProperty("display_type", str(c, "display_type"));
            chart.add("additional_attributes", attributes);
        }
        return chart;
    }

    private JsonObject dynamicChart(String id, int offset, int max, Set<String> languages) {
        JsonObject c = chartSource(id);
        List<JsonObject> all = items(c, languages);
        JsonArray items = page(all, offset, max);
        JsonObject chart = new JsonObject();
        chart.addProperty("id", id);
        chart.addProperty("type", c.has("type") ? str(c, "type") : "chart");
        chart.addProperty("chart_name", str(c, "chart_name"));
        chart.addProperty("item_count", String.valueOf(items.size()));
        chart.addProperty("total_item_count", String.valueOf(all.size()));
        chart.add("items", items);
        return chart;
    }

    /** The sub-charts of a chart, each with its first dynamicContentSize items. */
    private JsonObject dynamicCharts(String id, Map<String, List<String>> query) {
        JsonObject c = chartSource(id);
        int size = num(query, "dynamicContentSize", 10);
        List<JsonObject> subCharts = new ArrayList<>();
        for (JsonElement item : c.getAsJsonArray("items")) {
            if (charts.containsKey(item.getAsString())) {
                subCharts.add(dynamicChart(item.getAsString(), 0, size, languages(query)));
            }
        }
        if (subCharts.isEmpty()) {
            subCharts.add(dynamicChart(id, 0, size, languages(query)));
        }
        JsonArray items = page(subCharts, num(query, "offset", 0), num(query, "max", 20));
        JsonObject reply = new JsonObject();
        reply.addProperty("item_count", String.valueOf(items.size()));
        reply.add("items", items);
        return reply;
    }

    private JsonObject content(String id) {
        JsonObject tone = tone(id);
        if (tone != null) {
            return tone;
        }
        JsonObject c = charts.get(id);
        if (c == null) {
            throw error(404, "content_not_found", "SONGNOTFOUND", "no content " + id);
        }
        JsonObject item = chartItem(c);
        JsonArray items = new JsonArray();
        items(c, Collections.emptySet()).forEach(items::add);
        item.add("items", items);
        item.add("availability", data.getAsJsonArray("availability").deepCopy());
        if ("ringback_profile".equals(str(c, "sub_type"))) {
            item.add("subscriptions", data.getAsJsonArray("plans").deepCopy());
        }
        return item;
    }

    private static boolean matches(JsonObject tone, String query) {
        if (query == null || query.trim().isEmpty()) {
            return true;
        }
        String needle = query.trim().toLowerCase(Locale.ROOT);
        for (String field : new String[]{"track_name", "primary_artist_name", "album_name", "genre_name"}) {
            String value = str(tone, field);
            if (value != null && value.toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private List<JsonObject> findTones(String query, String subType, Set<String> languages) {
        List<JsonObject> found = new ArrayList<>();
        for (String id : tones.keySet()) {
            JsonObject tone = tone(id);
            if (matches(tone, query) && (subType == null || subType.isEmpty() || subType.equals(str(tone, "sub_type")))
                    && (languages.isEmpty() || languages.contains(str(tone, "language")))) {
                found.add(tone);
            }
        }
        return found;
    }

    private JsonObject search(Map<String, List<String>> query) {
        String text = q(query, "query");
        List<JsonObject> found = findTones(text, q(query, "itemSubtype"), list(q(query, "language")));
        JsonArray items = page(found, num(query, "offset", 0), num(query, "max", 20));
        JsonObject result = new JsonObject();
        result.addProperty("id", 0);
        result.addProperty("type", "search");
        result.addProperty("chart_name", text);
        result.addProperty("item_count", items.size());
        result.addProperty("total_item_count", found.size());
        result.add("items", items);
        return result;
    }

    private static JsonObject section(String type, List<JsonObject> found, int offset, int max) {
        JsonArray items = page(found, offset, max);
        JsonObject section = new JsonObject();
        section.addProperty("type", type);
        section.addProperty("offset", offset);
        section.addProperty("item_count", items.size());
        section.addProperty("total_item_count", found.size());
        section.add("items", items);
        return section;
    }

    private JsonObject categorySearch(Map<String, List<String>> query) {
        String text = q(query, "query");
        String category = q(query, "category") == null ? "all" : q(query, "category");
        int offset = num(query, "offset", 0);
        int max = num(query, "max", 20);
        List<JsonObject> songs = findTones(text, null, list(q(query, "language")));
        List<JsonObject> artists = new ArrayList<>();
        for (JsonObject c : charts.values()) {
            if ("artist".equals(str(c, "type")) && (text == null || str(c, "chart_name").toLowerCase(Locale.ROOT)
                    .contains(text.trim().toLowerCase(Locale.ROOT)))) {
                artists.add(chartItem(c));
            }
        }
        Map<String, JsonObject> albums = new LinkedHashMap<>();
        for (JsonObject song : songs) {
            albums.computeIfAbsent(str(song, "album_name"), name -> {
                JsonObject album = new JsonObject();
                album.addProperty("id", slug(name));
                album.addProperty("type", "album");
                album.addProperty("name", name);
                album.addProperty("album_name", name);
                album.addProperty("primary_artist_name", str(song, "primary_artist_name"));
                album.addProperty("primary_image", str(song, "primary_image"));
                return album;
            });
        }
        JsonObject result = new JsonObject();
        if (category.equals("all") || category.equals("song")) {
            result.add("song", section("song", songs, offset, max));
        }
        if (category.equals("all") || category.equals("artist")) {
            result.add("artist", section("artist", artists, offset, max));
        }
        if (category.equals("all") || category.equals("album")) {
            result.add("album", section("album", new ArrayList<>(albums.values()), offset, max));
        }
        return result;
    }

    private JsonObject searchTags(Set<String> languages) {
        List<JsonObject> tags = new ArrayList<>();
        for (JsonElement tag : data.getAsJsonArray("search_tags")) {
            if (languages.isEmpty() || languages.contains(str(tag.getAsJsonObject(), "tagLanguage"))) {
                tags.add(tag.getAsJsonObject());
            }
        }
        tags.sort((x, y) -> Long.compare(x.get("tagOrder").getAsLong(), y.get("tagOrder").getAsLong()));
        JsonObject reply = new JsonObject();
        reply.add("tags", page(tags, 0, Integer.MAX_VALUE));
        return reply;
    }

    /** Tones that share a language or genre with the seed tones, the seeds left out. */
    private JsonObject recommendation(Map<String, List<String>> query) {
        Set<String> seeds = list(q(query, "songIds"));
        seeds.addAll(list(q(query, "contentId")));
        Set<String> languages = new HashSet<>();
        Set<String> genres = new HashSet<>();
        for (String seed : seeds) {
            JsonObject tone = tones.get(seed);
            if (tone != null) {
                languages.add(str(tone, "language"));
                genres.add(str(tone, "genre_name"));
            }
        }
        Set<String> wanted = list(q(query, "language"));
        List<JsonObject> found = new ArrayList<>();
        for (String id : tones.keySet()) {
            JsonObject tone = tone(id);
            boolean related = languages.isEmpty() || languages.contains(str(tone, "language"))
                    || genres.contains(str(tone, "genre_name"));
            if (!seeds.contains(id) && related && "ringback_musictune".equals(str(tone, "sub_type"))
                    && (wanted.isEmpty() || wanted.contains(str(tone, "language")))) {
                found.add(tone);
            }
        }
        JsonArray items = page(found, num(query, "offset", 0), num(query, "max", 20));
        JsonObject reply = new JsonObject();
        reply.addProperty("session_id", q(query, "sessionId") != null ? q(query, "sessionId") : UUID.randomUUID().toString());
        reply.addProperty("chart_name", "Recommended for you");
        reply.addProperty("chart_type", q(query, "type"));
        reply.addProperty("canonical_name", "recommended-for-you");
        reply.addProperty("item_count", items.size());
        reply.addProperty("total_item_count", found.size());
        reply.add("items", items);
        return reply;
    }

    /** Banners of a banner chart, kept to the languages named in filters like "language:'en' or 'hi'". */
    private Reply banners(String id, List<String> filters) {
        JsonArray list = data.getAsJsonObject("banners").getAsJsonArray(id);
        if (list == null) {
            throw error(404, "content_not_found", "CATEGORYDOESNTEXIST", "no banners " + id);
        }
        Set<String> languages = new HashSet<>();
        for (String filter : filters) {
            if (filter.startsWith("language:")) {
                Matcher matcher = Pattern.compile("[A-Za-z_]+").matcher(filter.substring("language:".length()));
                while (matcher.find()) {
                    if (!matcher.group().equalsIgnoreCase("or")) {
                        languages.add(matcher.group().toLowerCase(Locale.ROOT));
                    }
                }
            }
        }
        JsonArray banners = new JsonArray();
        for (JsonElement element : list) {
            JsonObject banner = element.getAsJsonObject();
            if (languages.isEmpty() || languages.contains(str(banner, "language"))) {
                JsonObject out = new JsonObject();
                out.addProperty("id", str(banner, "id"));
                out.addProperty("name", str(banner, "name"));
                out.addProperty("type", str(banner, "type"));
                out.addProperty("image_url", SELF + "media/" + str(banner, "id") + ".png");
                banners.add(out);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("banners", banners);
        return Reply.ok(reply);
    }

    // ---------------------------------------------------------------- store

    static final class Otp {
        final String code;
        int wrong;

        Otp(String code) {
            this.code = code;
        }
    }

    static final class User {
        final String msisdn;
        final String storeId;
        JsonObject subscription;
        /** A plan asked for that waits for the operator's consent: the user's subscription meanwhile. */
        JsonObject pendingSubscription;
        final List<JsonObject> playRules = new ArrayList<>();
        final List<JsonObject> purchases = new ArrayList<>();
        final List<JsonObject> history = new ArrayList<>();
        final Map<String, JsonObject> playlists = new LinkedHashMap<>();
        final List<JsonObject> nameTuneRequests = new ArrayList<>();
        boolean shuffle;
        String parent;
        String parentStatus;
        final Map<String, String> children = new LinkedHashMap<>();

        User(String msisdn, String storeId) {
            this.msisdn = msisdn;
            this.storeId = storeId;
        }

        boolean subscribed() {
            return subscription != null && "ACTIVE".equals(str(subscription, "status"));
        }

        boolean owns(String assetId) {
            for (JsonObject asset : purchases) {
                if (assetId != null && assetId.equals(str(asset, "id"))) {
                    return true;
                }
            }
            return false;
        }
    }

    static final class Pending {
        final String msisdn;
        final JsonObject request;
        final String ruleId;

        Pending(String msisdn, JsonObject request, String ruleId) {
            this.msisdn = msisdn;
            this.request = request;
            this.ruleId = ruleId;
        }
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** A subscription's dates are written in the form the app reads. */
    private static final java.time.format.DateTimeFormatter DATE = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(java.time.ZoneOffset.UTC);

    private static String msisdn(String value) {
        if (value == null || !value.matches("\\d{8,15}")) {
            throw error(400, "msisdn_not_valid", "INVALIDPARAMETER", "not a phone number: " + value);
        }
        return value;
    }

    private User user(String msisdn) {
        return users.computeIfAbsent(msisdn, m -> new User(m, storeFor(m)));
    }

    /** The signed-in user of the request's cred.token. */
    private User auth(Map<String, List<String>> query) {
        String token = q(query, "cred.token");
        if (token == null || token.isEmpty()) {
            throw error(401, "authentication_failed", "NA", "sign in first: cred.token is missing");
        }
        String msisdn = tokens.get(token);
        if (msisdn == null) {
            throw error(401, "authentication_token_expired", "NA", "unknown or expired token");
        }
        if (msisdn.isEmpty()) {
            throw error(401, "authentication_failed", "NA", "this token belongs to no signed-in number");
        }
        return user(msisdn);
    }

    private String storeFor(String msisdn) {
        if (msisdn == null || msisdn.isEmpty()) {
            return str(data, "default_store_id");
        }
        for (JsonElement element : data.getAsJsonArray("stores")) {
            for (JsonElement prefix : element.getAsJsonObject().getAsJsonArray("msisdn_prefixes")) {
                if (msisdn.startsWith(prefix.getAsString())) {
                    return str(element.getAsJsonObject(), "store_id");
                }
            }
        }
        return null;
    }

    private JsonObject storeById(String id) {
        for (JsonElement element : data.getAsJsonArray("stores")) {
            if (id != null && id.equals(str(element.getAsJsonObject(), "store_id"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static ApiError noNetworkIdentity() {
        return error(404, "resource_not_found", "NA",
                "no network identity: this server is not on an operator network, sign in with an OTP");
    }

    private Reply store(String m, String[] p, Map<String, List<String>> query, String rawBody) {
        String[] a;
        if (on(m, p, "POST store/identification") != null) {
            return storeIdentification(body(rawBody));
        }
        if (on(m, p, "POST otp/generate") != null) {
            return generateOtp(query, body(rawBody));
        }
        if (on(m, p, "POST otp/validate") != null) {
            return validateOtp(body(rawBody));
        }
        if (on(m, p, "POST auth/token") != null) {
            return authToken(query, body(rawBody));
        }
        if (on(m, p, "POST app/utility") != null) {
            JsonObject reply = new JsonObject();
            reply.addProperty("network_type", "non_opt_network");
            return Reply.ok(reply);
        }
        if (on(m, p, "GET app/utility/msisdn/*") != null) {
            throw noNetworkIdentity();
        }
        if (on(m, p, "POST feedback") != null) {
            JsonObject entry = body(rawBody);
            entry.addProperty("received_at", now());
            feedback.add(entry);
            System.out.println("feedback kept: " + entry);
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "received");
            return Reply.ok(reply);
        }
        if (on(m, p, "POST batch") != null) {
            return batch(body(rawBody));
        }
        User u = auth(query);
        JsonObject b = m.equals("POST") || m.equals("PUT") ? body(rawBody) : null;
        if (on(m, p, "GET user/info") != null) {
            JsonObject reply = new JsonObject();
            reply.addProperty("id", u.msisdn);
            reply.addProperty("msisdn", u.msisdn);
            JsonObject store = storeById(u.storeId);
            reply.addProperty("operator_name", store != null ? str(store, "operator_name") : null);
            return Reply.ok(reply);
        }
        if (on(m, p, "GET user/subscriptions") != null) {
            JsonArray list = new JsonArray();
            list.add(userSubscription(u));
            return Reply.ok(list);
        }
        if (on(m, p, "POST user/subscriptions") != null) {
            return Reply.ok(subscribe(u, b));
        }
        if ((a = on(m, p, "PUT user/subscriptions/*")) != null) {
            return Reply.ok(unsubscribe(u, a[0]));
        }
        if (on(m, p, "GET user/history") != null) {
            return Reply.ok(history(u, query));
        }
        if (on(m, p, "GET ringback/subs/playrules") != null) {
            JsonObject reply = new JsonObject();
            reply.add("playrules", page(u.playRules, 0, Integer.MAX_VALUE));
            return Reply.ok(reply);
        }
        if (on(m, p, "POST ringback/subs/playrules") != null) {
            JsonObject request = new JsonObject();
            request.add("playrule", b);
            return Reply.ok(purchase(u, request));
        }
        if ((a = on(m, p, "DELETE ringback/subs/playrules/*")) != null) {
            JsonObject rule = find(u.playRules, a[0], "playrule_not_found", "PLAYRULENOTEXIST");
            u.playRules.remove(rule);
            log(u, obj(rule, "asset"), "DELETED");
            return Reply.ok(new JsonObject());
        }
        if (on(m, p, "GET ringback/purchases") != null) {
            String status = q(query, "status");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject asset : u.purchases) {
                if (status == null || status.isEmpty() || status.equalsIgnoreCase(str(asset, "status"))) {
                    list.add(asset);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("assets", page(list, num(query, "offset", 0), num(query, "max", 20)));
            return Reply.ok(reply);
        }
        if ((a = on(m, p, "DELETE ringback/purchases/*")) != null) {
            JsonObject asset = find(u.purchases, a[0], "content_not_found", "SUBDOESNTOWNCONTENT");
            String id = a[0];
            u.purchases.remove(asset);
            u.playRules.removeIf(rule -> id.equals(str(obj(rule, "asset"), "id")));
            log(u, asset, "DELETED");
            return Reply.ok(new JsonObject());
        }
        if (on(m, p, "GET ringback/copy") != null) {
            return Reply.ok(copy(u, query));
        }
        if (on(m, p, "POST nametune") != null) {
            JsonObject request = b.deepCopy();
            String text = str(request, "text");
            if (text == null || text.trim().isEmpty()) {
                throw error(400, "invalid_parameter", "INVALIDPARAMETER", "text is missing");
            }
            request.addProperty("requested_at", now());
            u.nameTuneRequests.add(request);
            System.out.println("name tune requested by " + u.msisdn + ": " + request);
            return Reply.ok(new JsonObject());
        }
        if (on(m, p, "PUT udp/shuffle/state") != null) {
            u.shuffle = b.has("enabled") && b.get("enabled").getAsBoolean();
            JsonObject reply = new JsonObject();
            reply.addProperty("enabled", u.shuffle);
            return Reply.ok(reply);
        }
        if (on(m, p, "GET udp") != null) {
            return Reply.ok(playlists(u, num(query, "offset", 0), num(query, "max", 20)));
        }
        if (on(m, p, "POST udp") != null) {
            String name = str(b, "name");
            if (name == null || name.trim().isEmpty()) {
                throw error(400, "invalid_parameter", "INVALIDPARAMETER", "name is missing");
            }
            JsonObject playlist = new JsonObject();
            playlist.addProperty("id", Long.parseLong(newId()));
            playlist.addProperty("name", name);
            playlist.addProperty("type", "udp");
            playlist.addProperty("extra_info", str(b, "extra_info"));
            playlist.add("songs", new JsonArray());
            u.playlists.put(playlist.get("id").getAsString(), playlist);
            return Reply.ok(udpRef(playlist));
        }
        if ((a = on(m, p, "GET udp/*")) != null) {
            return Reply.ok(udpDetail(playlist(u, a[0])));
        }
        if ((a = on(m, p, "PUT udp/*")) != null) {
            JsonObject playlist = playlist(u, a[0]);
            if (str(b, "name") != null) {
                playlist.addProperty("name", str(b, "name"));
            }
            if (str(b, "extra_info") != null) {
                playlist.addProperty("extra_info", str(b, "extra_info"));
            }
            return Reply.ok(udpRef(playlist));
        }
        if ((a = on(m, p, "DELETE udp/*")) != null) {
            u.playlists.remove(str(playlist(u, a[0]), "id"));
            return Reply.ok(new JsonObject());
        }
        if ((a = on(m, p, "POST udp/*/contents")) != null) {
            JsonObject playlist = playlist(u, a[0]);
            String id = str(b, "id");
            if (tones.get(id) == null) {
                throw error(404, "content_not_found", "SONGNOTFOUND", "no tone " + id);
            }
            JsonArray songs = playlist.getAsJsonArray("songs");
            for (JsonElement song : songs) {
                if (id.equals(str(song.getAsJsonObject(), "id"))) {
                    throw error(409, "conflict", "SUBALREADYOWNSCONTENT", "tone " + id + " is already in the playlist");
                }
            }
            JsonObject song = new JsonObject();
            song.addProperty("id", Long.parseLong(id));
            song.addProperty("type", "ringback");
            songs.add(song);
            return Reply.ok(udpDetail(playlist));
        }
        if ((a = on(m, p, "DELETE udp/*/contents/*")) != null) {
            JsonArray songs = playlist(u, a[0]).getAsJsonArray("songs");
            for (int i = 0; i < songs.size(); i++) {
                if (a[1].equals(str(songs.get(i).getAsJsonObject(), "id"))) {
                    songs.remove(i);
                    return Reply.ok(new JsonObject());
                }
            }
            throw error(404, "content_not_found", "SONGNOTFOUND", "tone " + a[1] + " is not in the playlist");
        }
        if (on(m, p, "POST family/children") != null) {
            return Reply.ok(addChild(u, msisdn(str(b, "msisdn"))));
        }
        if (on(m, p, "DELETE family/children") != null) {
            return Reply.ok(removeChild(u, q(query, "cmsisdn")));
        }
        if (on(m, p, "GET family/child") != null) {
            return Reply.ok(childInfo(u));
        }
        if (on(m, p, "GET family/parent") != null) {
            return Reply.ok(parentInfo(u));
        }
        if (on(m, p, "POST purchase/combo") != null || on(m, p, "POST purchase/combo/dummy") != null) {
            return Reply.ok(purchase(u, b));
        }
        if (on(m, p, "POST purchase/payment") != null) {
            return Reply.ok(payment(u, b));
        }
        throw error(404, "not_found", "NA", "no store route for " + m + " " + String.join("/", p));
    }

    private static JsonObject find(List<JsonObject> list, String id, String code, String subCode) {
        for (JsonObject o : list) {
            if (id.equals(str(o, "id"))) {
                return o;
            }
        }
        throw error(404, code, subCode, "no " + id);
    }

    private Reply storeIdentification(JsonObject b) {
        String number = str(b, "msisdn");
        String storeId = storeFor(number);
        if (storeId == null) {
            throw error(403, "operator_not_supported", "OPERATOR_NOT_SUPPORTED", "no store serves " + number);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("store_id", storeId);
        reply.addProperty("operator_name", str(storeById(storeId), "operator_name"));
        reply.addProperty("code", "success");
        return Reply.ok(reply);
    }

    private Reply generateOtp(Map<String, List<String>> query, JsonObject b) {
        if (b.has("crypto_exchange")) {
            throw error(400, "invalid_request", "INVALIDPARAMETER",
                    "encrypted sign-in is not served here: turn SecureAuthenticationFlow off");
        }
        String number = msisdn(str(b, "msisdn"));
        if (storeFor(number) == null) {
            throw error(403, "operator_not_supported", "OPERATOR_NOT_SUPPORTED", "no store serves " + number);
        }
        int length = Math.max(4, Math.min(8, num(query, "otp_length", 4)));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(random.nextInt(10));
        }
        otps.put(number, new Otp(code.toString()));
        System.out.println("OTP for " + number + ": " + code);
        return Reply.ok(new JsonObject());
    }

    private Reply validateOtp(JsonObject b) {
        if (b.has("crypto_exchange")) {
            throw error(400, "invalid_request", "INVALIDPARAMETER",
                    "encrypted sign-in is not served here: turn SecureAuthenticationFlow off");
        }
        String number = msisdn(str(b, "msisdn"));
        Otp otp = otps.get(number);
        if (otp == null) {
            throw error(400, "otp_expired", "NA", "no OTP was sent to " + number + ", or it was used up");
        }
        if (!otp.code.equals(str(b, "pin"))) {
            if (++otp.wrong >= 3) {
                otps.remove(number);
                throw error(400, "MAX_ATTEMPTS_REACHED", "NA", "three wrong OTPs: ask for a new one");
            }
            throw error(400, "invalid_otp", "NA", "wrong OTP");
        }
        otps.remove(number);
        user(number);
        JsonObject reply = new JsonObject();
        reply.addProperty("token", issueToken(number));
        return Reply.ok(reply);
    }

    private String issueToken(String msisdn) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, msisdn);
        return token;
    }

    /** A new token for a number signed in by OTP; a token of no user when no number is given. */
    private Reply authToken(Map<String, List<String>> query, JsonObject b) {
        if (b.has("crypto_exchange")) {
            throw error(400, "invalid_request", "INVALIDPARAMETER",
                    "encrypted sign-in is not served here: turn SecureAuthenticationFlow off");
        }
        String number = q(query, "cred.msisdn");
        if (number == null || number.isEmpty() || number.equals("0")) {
            // Without a number the operator's server would know the caller by its network; there is none here.
            throw noNetworkIdentity();
        }
        if (!users.containsKey(number)) {
            throw error(401, "authentication_failed", "NA", number + " has not signed in with an OTP");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("token", issueToken(number));
        return Reply.ok(reply);
    }

    private JsonObject plan(String id) {
        for (JsonElement element : data.getAsJsonArray("plans")) {
            JsonObject plan = element.getAsJsonObject();
            if (id != null && (id.equals(str(plan, "id")) || id.equals(str(plan, "catalog_subscription_id")))) {
                return plan;
            }
        }
        throw error(404, "offer_not_found", "OFFERNOTFOUND", "no plan " + id);
    }

    private JsonObject userSubscription(User u) {
        JsonObject shown = !u.subscribed() && u.pendingSubscription != null ? u.pendingSubscription : u.subscription;
        JsonObject s = shown != null ? shown.deepCopy() : new JsonObject();
        // A plan change waiting for the operator's page: the active plan, with the change's consent.
        if (u.subscribed() && u.pendingSubscription != null) {
            s.add("thirdpartyconsent", u.pendingSubscription.get("thirdpartyconsent").deepCopy());
        }
        if (shown == null) {
            s.addProperty("status", "NEW_USER");
            s.addProperty("class_of_service", "DEFAULT");
        }
        s.addProperty("circle", u.storeId);
        JsonObject extra = new JsonObject();
        extra.addProperty("UDS_OPTIN", String.valueOf(u.shuffle));
        s.add("extra_info", extra);
        return s;
    }

    private JsonObject activeSubscription(String planId) {
        JsonObject plan = plan(planId);
        Instant start = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        JsonObject s = new JsonObject();
        s.addProperty("id", newId());
        s.addProperty("status", "ACTIVE");
        s.addProperty("start_date", DATE.format(start));
        s.addProperty("end_date", DATE.format(start.plus(plan.getAsJsonObject("period").get("length").getAsInt(), ChronoUnit.DAYS)));
        s.addProperty("catalog_subscription_id", str(plan, "catalog_subscription_id"));
        s.addProperty("class_of_service", str(plan, "class_of_service"));
        s.addProperty("user_plan_type", "SUBSCRIPTION");
        JsonObject catalog = new JsonObject();
        catalog.addProperty("id", str(plan, "catalog_subscription_id"));
        catalog.addProperty("name", str(plan, "name"));
        catalog.addProperty("description", str(plan, "description"));
        catalog.add("period", plan.get("period").deepCopy());
        catalog.add("retail_price", plan.get("retail_price").deepCopy());
        catalog.add("song_prices", plan.get("song_prices").deepCopy());
        s.add("catalog_subscription", catalog);
        return s;
    }

    private static String parentRef(JsonObject subscription) {
        String ref = str(subscription, "parent_ref_id");
        return ref != null ? ref : str(obj(subscription, "extra_info"), "parent_ref_id");
    }

    private JsonObject subscribe(User u, JsonObject b) {
        String parent = parentRef(b);
        if (parent != null && !parent.isEmpty()) {
            return acceptGift(u, parent);
        }
        JsonObject plan = plan(str(b, "catalog_subscription_id") != null ? str(b, "catalog_subscription_id") : str(b, "id"));
        // Another plan while one is active is a plan change, paid for like any subscription.
        if (u.subscribed() && str(plan, "catalog_subscription_id").equals(str(u.subscription, "catalog_subscription_id"))) {
            throw error(409, "subscription_already_exists", "SUBALREADYEXIST", "already subscribed");
        }
        JsonObject request = new JsonObject();
        request.add("subscription", b);
        JsonObject reply = purchase(u, request);
        JsonObject s = u.subscribed() && reply.get("thirdpartyconsent") == null ? userSubscription(u) : obj(reply, "subscription");
        if (reply.has("thirdpartyconsent")) {
            s.add("thirdpartyconsent", reply.get("thirdpartyconsent"));
            u.pendingSubscription = s.deepCopy();
        }
        return s;
    }

    private JsonObject unsubscribe(User u, String id) {
        if (u.subscription == null || !(id.equals(str(u.subscription, "catalog_subscription_id"))
                || id.equals(str(u.subscription, "id")))) {
            throw error(404, "subscription_not_found", "SUBDOESNTEXIST", "no subscription " + id);
        }
        u.subscription.addProperty("status", "CANCELLED");
        u.subscription.addProperty("end_date", DATE.format(Instant.now()));
        for (String child : u.children.keySet()) {
            User c = user(child);
            if ("accepted".equals(c.parentStatus)) {
                c.subscription.addProperty("status", "CANCELLED");
            }
        }
        return userSubscription(u);
    }

    private void log(User u, JsonObject asset, String status) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", str(asset, "id"));
        entry.addProperty("type", str(asset, "type"));
        JsonObject subType = obj(asset, "subtype");
        entry.addProperty("sub_type", str(subType, "type"));
        entry.addProperty("status", status);
        entry.addProperty("time", now());
        u.history.add(0, entry);
    }

    private JsonObject history(User u, Map<String, List<String>> query) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject entry : u.history) {
            if (same(q(query, "status"), str(entry, "status")) && ("ringback".equalsIgnoreCase(q(query, "type")) || same(q(query, "type"), str(entry, "type")))
                    && same(q(query, "subtype"), str(entry, "sub_type"))) {
                list.add(entry);
            }
        }
        int offset = num(query, "offset", 0);
        JsonArray songs = page(list, offset, num(query, "size", 10));
        JsonObject reply = new JsonObject();
        reply.addProperty("offset", String.valueOf(offset));
        reply.addProperty("item_count", String.valueOf(songs.size()));
        reply.addProperty("total_item_count", String.valueOf(list.size()));
        reply.add("songs", songs);
        return reply;
    }

    private static boolean same(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equalsIgnoreCase(value);
    }

    /** The tune the called number plays to this caller, for copying it. */
    private JsonObject copy(User u, Map<String, List<String>> query) {
        String called = q(query, "called");
        String caller = q(query, "caller") != null ? q(query, "caller") : u.msisdn;
        User owner = users.get(called);
        JsonObject found = null;
        if (owner != null) {
            for (JsonObject rule : owner.playRules) {
                String party = str(obj(rule, "callingparty"), "id");
                if (caller.equals(party) || (found == null && ("0".equals(party) || party == null))) {
                    found = rule;
                }
            }
        }
        JsonObject tone = found != null ? tone(str(obj(found, "asset"), "id")) : null;
        if (tone == null) {
            throw error(404, "content_not_found", "SONGNOTFOUND", called + " plays no tune of this catalogue");
        }
        JsonObject reply = new JsonObject();
        reply.add("content", tone);
        reply.addProperty("source", called);
        return reply;
    }

    private JsonObject playlist(User u, String id) {
        JsonObject playlist = u.playlists.get(id);
        if (playlist == null) {
            throw error(404, "playlist_not_found", "INVALIDSHUFFLELISTID", "no playlist " + id);
        }
        return playlist;
    }

    private static JsonObject udpRef(JsonObject playlist) {
        JsonObject ref = new JsonObject();
        ref.addProperty("id", str(playlist, "id"));
        ref.addProperty("name", str(playlist, "name"));
        return ref;
    }

    private static JsonObject udpDetail(JsonObject playlist) {
        JsonObject detail = playlist.deepCopy();
        detail.addProperty("count", playlist.getAsJsonArray("songs").size());
        return detail;
    }

    private static JsonObject playlists(User u, int offset, int max) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject playlist : u.playlists.values()) {
            JsonObject asset = new JsonObject();
            asset.addProperty("id", str(playlist, "id"));
            asset.addProperty("name", str(playlist, "name"));
            asset.addProperty("type", "udp");
            asset.addProperty("count", String.valueOf(playlist.getAsJsonArray("songs").size()));
            asset.addProperty("extra_info", str(playlist, "extra_info"));
            list.add(asset);
        }
        JsonArray assets = page(list, offset, max);
        JsonObject pager = new JsonObject();
        pager.addProperty("offset", String.valueOf(offset));
        pager.addProperty("pagesize", String.valueOf(assets.size()));
        pager.addProperty("totalresults", String.valueOf(list.size()));
        JsonObject reply = new JsonObject();
        reply.add("assets", assets);
        reply.add("pager", pager);
        return reply;
    }

    // ---------------------------------------------------------------- family

    private int childLimit() {
        JsonObject family = obj(obj(data.getAsJsonObject("app_config"), "app_config"), "friends_and_family");
        JsonObject child = obj(family, "child");
        return child != null && child.has("display_limit") ? child.get("display_limit").getAsInt() : 3;
    }

    private JsonObject status(String status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        return reply;
    }

    private JsonObject addChild(User parent, String child) {
        if (child.equals(parent.msisdn)) {
            throw error(400, "invalid_parameter", "CHILD_INVALID", "a number cannot be its own child");
        }
        if (parent.parent != null) {
            throw error(409, "conflict", "CHILD_ALREADY_REGISTER_AS_PARENT", parent.msisdn + " is itself a child");
        }
        if (parent.children.containsKey(child)) {
            throw error(409, "child_already_added", "CHILD_ALREADY_ADDED", child + " is already added");
        }
        User c = user(child);
        if (c.parent != null) {
            throw error(409, "child_already_added", "CHILD_ALREADY_ADDED_WITH_DIFFERENT_PARENT", child + " has another parent");
        }
        if (parent.children.size() >= childLimit()) {
            throw error(409, "child_limit_reached", "CHILD_LIMIT_EXCEEDED", "no more children can be added");
        }
        parent.children.put(child, "pending");
        c.parent = parent.msisdn;
        c.parentStatus = "pending";
        return status("pending");
    }

    private JsonObject removeChild(User parent, String child) {
        if (child == null || !parent.children.containsKey(child)) {
            throw error(404, "child_not_found", "CHILD_ALREADY_REMOVED", "no child " + child);
        }
        parent.children.remove(child);
        User c = user(child);
        if ("accepted".equals(c.parentStatus) && c.subscription != null) {
            c.subscription.addProperty("status", "CANCELLED");
        }
        c.parent = null;
        c.parentStatus = null;
        return status("REMOVED");
    }

    /** The child accepts the parent's gift: the parent's paid plan then covers the child. */
    private JsonObject acceptGift(User child, String parentRef) {
        if (child.parent == null || !child.parent.equals(parentRef)) {
            throw error(404, "parent_not_found", "PARENT_NOT_FOUND", "no gift from " + parentRef);
        }
        User parent = user(child.parent);
        if (!parent.subscribed()) {
            throw error(409, "subscription_not_found", "SUBDOESNTEXIST", "the parent has no active plan");
        }
        child.subscription = activeSubscription(str(parent.subscription, "catalog_subscription_id"));
        child.subscription.addProperty("user_plan_type", "FAMILY_CHILD");
        child.subscription.addProperty("end_date", str(parent.subscription, "end_date"));
        child.parentStatus = "accepted";
        parent.children.put(child.msisdn, "accepted");
        return userSubscription(child);
    }

    private JsonObject childInfo(User child) {
        if (child.parent == null) {
            throw error(404, "parent_not_found", "PARENT_NOT_FOUND", child.msisdn + " has no parent");
        }
        User parent = user(child.parent);
        JsonObject reply = new JsonObject();
        reply.addProperty("parent_id", parent.msisdn);
        reply.addProperty("status", child.parentStatus);
        if (parent.subscription != null) {
            reply.addProperty("expiration_time", java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(java.time.ZoneOffset.UTC).format(DATE.parse(str(parent.subscription, "end_date"), Instant::from)));
            reply.add("catalog_subscription", plan(str(parent.subscription, "catalog_subscription_id")).deepCopy());
        }
        return reply;
    }

    private JsonObject parentInfo(User parent) {
        JsonArray childs = new JsonArray();
        for (Map.Entry<String, String> child : parent.children.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("msisdn", child.getKey());
            entry.addProperty("status", child.getValue());
            childs.add(entry);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("total_count", childLimit());
        reply.addProperty("count_left", childLimit() - parent.children.size());
        reply.add("childs", childs);
        return reply;
    }

    // ---------------------------------------------------------------- billing

    private static JsonObject assetOf(JsonObject request) {
        JsonObject asset = obj(request, "asset");
        return asset != null ? asset : obj(obj(request, "playrule"), "asset");
    }

    /**
     * A purchase, play rule or subscription request. It is carried out at once when it needs no
     * payment (the user's plan is active, or the tone was bought before) or when paid() says so;
     * otherwise it waits for the operator's consent page, which answers that it is not paid.
     */
    private JsonObject purchase(User u, JsonObject request) {
        JsonObject asset = assetOf(request);
        String assetId = str(asset, "id");
        if (asset != null && tone(assetId) == null && !charts.containsKey(assetId)) {
            throw error(404, "content_not_found", "SONGNOTFOUND", "no content " + assetId);
        }
        boolean covered = !request.has("subscription") && (u.subscribed() || u.owns(assetId));
        String ruleId = asset != null ? newId() : null;
        if (covered || paid(u.msisdn, request)) {
            return complete(u, request, ruleId);
        }
        String ref = UUID.randomUUID().toString();
        pending.put(ref, new Pending(u.msisdn, request.deepCopy(), ruleId));
        JsonObject consent = new JsonObject();
        consent.addProperty("third_party_url", SELF + "billing/consent?ref=" + ref);
        consent.addProperty("return_url", SELF + "billing/return?ref=" + ref);
        JsonObject subscription = new JsonObject();
        subscription.addProperty("status", "CONSENT_PENDING");
        JsonObject wanted = obj(request, "subscription");
        subscription.addProperty("catalog_subscription_id", wanted != null ? str(wanted, "catalog_subscription_id") : null);
        JsonObject reply = new JsonObject();
        reply.add("subscription", subscription);
        reply.add("thirdpartyconsent", consent);
        if (ruleId != null) {
            JsonObject rule = new JsonObject();
            rule.addProperty("id", ruleId);
            rule.addProperty("status", "CONSENT_PENDING");
            reply.add("playrule", rule);
        }
        return reply;
    }

    /** A payment request: the payment page is this server's billing page. */
    private JsonObject payment(User u, JsonObject request) {
        JsonObject reply = purchase(u, request);
        JsonObject consent = obj(reply, "thirdpartyconsent");
        JsonObject redirect = new JsonObject();
        if (consent != null) {
            String url = str(consent, "return_url");
            redirect.addProperty("id", url.substring(url.indexOf("ref=") + 4));
            redirect.addProperty("return_url", url);
            redirect.addProperty("third_party_url", str(consent, "third_party_url"));
        }
        JsonObject billing = new JsonObject();
        billing.add("billing_types", redirect);
        return billing;
    }

    /** Carries out a request that is paid for: the plan becomes active, the tone a play rule. */
    private JsonObject complete(User u, JsonObject request, String ruleId) {
        JsonObject reply = new JsonObject();
        JsonObject wanted = obj(request, "subscription");
        if (wanted != null) {
            u.subscription = activeSubscription(str(wanted, "catalog_subscription_id") != null
                    ? str(wanted, "catalog_subscription_id") : str(wanted, "id"));
        }
        if (u.subscription != null) {
            JsonObject s = new JsonObject();
            for (String key : new String[]{"id", "catalog_subscription_id", "status", "class_of_service"}) {
                s.addProperty(key, str(u.subscription, key));
            }
            reply.add("subscription", s);
        }
        JsonObject asset = assetOf(request);
        if (asset != null) {
            JsonObject rule = activate(u, asset, obj(request, "playrule"), ruleId);
            JsonObject r = new JsonObject();
            r.addProperty("id", str(rule, "id"));
            r.addProperty("status", str(rule, "status"));
            reply.add("playrule", r);
        }
        return reply;
    }

    /** The asset becomes the user's purchase and plays to the chosen callers, or to all callers. */
    private JsonObject activate(User u, JsonObject asset, JsonObject playRule, String ruleId) {
        JsonObject owned = asset.deepCopy();
        owned.addProperty("status", "ACTIVE");
        if (!u.owns(str(asset, "id"))) {
            u.purchases.add(0, owned);
        }
        JsonObject party = obj(playRule, "callingparty");
        if (party == null || str(party, "id") == null) {
            party = new JsonObject();
            party.addProperty("id", "0");
            party.addProperty("type", "DEFAULT");
        }
        String partyId = str(party, "id");
        u.playRules.removeIf(rule -> partyId.equals(str(obj(rule, "callingparty"), "id")));
        JsonObject rule = new JsonObject();
        rule.addProperty("id", ruleId);
        rule.addProperty("status", "ACTIVE");
        rule.add("asset", owned);
        rule.add("callingparty", party.deepCopy());
        JsonObject schedule = obj(playRule, "schedule");
        if (schedule == null) {
            schedule = new JsonObject();
            schedule.addProperty("type", "DEFAULT");
        }
        rule.add("schedule", schedule.deepCopy());
        if (asset.has("subtype")) {
            rule.addProperty("subtype", str(obj(asset, "subtype"), "type"));
        }
        JsonObject info = new JsonObject();
        info.addProperty("set_time", now());
        rule.add("playrule_info", info);
        u.playRules.add(0, rule);
        log(u, owned, "ACTIVE");
        return rule;
    }

    /** The operator's consent page and the return URL the app reads the outcome from. */
    private Reply billing(String page, Map<String, List<String>> query) {
        String ref = q(query, "ref");
        Pending p = ref == null ? null : pending.get(ref);
        if (p == null) {
            throw error(404, "resource_not_found", "NA", "no billing request " + ref);
        }
        if (page.equals("consent")) {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Billing</title></head><body>"
                    + "<h1>Billing is not available</h1>"
                    + "<p>This local server takes no payments, so request " + ref + " is not paid"
                    + " and nothing is charged or activated.</p>"
                    + "<p><a href=\"" + SELF + "billing/return?ref=" + ref + "&amp;status=not_paid\">Back to the app</a></p>"
                    + "</body></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        if (page.equals("return")) {
            JsonObject reply = new JsonObject();
            if (p.request.has("subscription")) {
                user(p.msisdn).pendingSubscription = null;
            }
            if (paid(p.msisdn, p.request)) {
                pending.remove(ref);
                complete(user(p.msisdn), p.request, p.ruleId);
                reply.addProperty("message", "success");
            } else {
                // The app reads a 2xx answer as a completed consent, and shows an error's description.
                throw error(402, "payment_required", "NA", "Not paid: this server takes no payments, so nothing was charged or activated.");
            }
            return Reply.ok(reply);
        }
        throw error(404, "not_found", "NA", "no billing page " + page);
    }

    // ---------------------------------------------------------------- batch, player sync, media

    /** Each batch item is answered as if its URL had been requested on its own. */
    private Reply batch(JsonObject b) {
        JsonArray answers = new JsonArray();
        JsonArray items = b.has("batch_items") ? b.getAsJsonArray("batch_items") : new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            String url = str(item, "url") == null ? "" : str(item, "url").replaceFirst("^[a-z]+://[^/]+", "");
            int mark = url.indexOf('?');
            String method = str(item, "method") == null ? "GET" : str(item, "method").toUpperCase(Locale.ROOT);
            Reply reply;
            try {
                reply = route(method, mark < 0 ? url : url.substring(0, mark), query(mark < 0 ? null : url.substring(mark + 1)), null);
            } catch (ApiError e) {
                reply = e.reply;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("id", str(item, "id"));
            answer.addProperty("code", String.valueOf(reply.status));
            answer.add("body", reply.body.length == 0 || !reply.type.startsWith("application/json")
                    ? JsonNull.INSTANCE : JsonParser.parseString(reply.text()));
            answers.add(answer);
        }
        JsonObject reply = new JsonObject();
        reply.add("batch_items", answers);
        return Reply.ok(reply);
    }

    private Reply playerSync(JsonObject b) {
        String player = str(b, "player_id");
        if (player == null || player.isEmpty()) {
            throw error(400, "invalid_parameter", "INVALIDPARAMETER", "player_id is missing");
        }
        Long id = players.computeIfAbsent(player, k -> nextId++);
        System.out.println("player " + player + " synced as user " + id + ": " + b);
        JsonObject reply = new JsonObject();
        reply.addProperty("user_id", id);
        return Reply.ok(reply);
    }

    /** A two-second tone for each preview URL and a plain colour image for each image URL. */
    private Reply media(String file) {
        String id = file.replaceAll("\\.[a-z0-9]+$", "");
        int hash = Math.abs(id.hashCode());
        if (file.endsWith(".wav")) {
            int rate = 8000;
            int samples = rate * 2;
            double frequency = 220 + hash % 440;
            byte[] wav = new byte[44 + samples * 2];
            ByteBuffer buffer = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
            buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                    .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
            for (int i = 0; i < samples; i++) {
                buffer.putShort((short) (Math.sin(2 * Math.PI * frequency * i / rate) * 8000));
            }
            return new Reply(200, "audio/wav", wav);
        }
        if (file.endsWith(".png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(Color.HSBtoRGB((hash % 360) / 360f, 0.5f, 0.8f)));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new Reply(200, "image/png", out.toByteArray());
        }
        throw error(404, "resource_not_found", "NA", "no media " + file);
    }
}
