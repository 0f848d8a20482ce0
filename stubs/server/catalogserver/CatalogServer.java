package catalogserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small stand-in for the catalogue server ({@code http://catalog.api.example}), JDK only.
 *
 * <h2>Running it</h2>
 * Standalone, from the project root: {@code java stubs/server/catalogserver/CatalogServer.java <port> [dataDir]}
 * (dataDir defaults to {@code stubs/server/data}); it logs every request to System.out and runs until killed.
 * In-process (tests): {@link #start(int, Path)} (port 0 = any free port), {@link #port()}, {@link #stop()}.
 * It listens on the loopback address only. The app reaches it through the JVM proxy properties
 * ({@code -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N}), so requests usually carry absolute URIs
 * ({@code GET http://catalog.api.example/api/v1/news?...}); only the URI's path and query are used, the host is not
 * checked, and origin-form requests ({@code GET /api/v1/news?...}) work the same.
 *
 * <h2>Data</h2>
 * Everything is read from the data directory on every request (nothing is cached), so tests may copy it, then edit or
 * touch files while the server runs (write whole files at once: a half-written file answers 500).
 * <ul>
 * <li>{@code <dataDir>/<region>/<entity>.json}: one folder per region code ({@code by ua ru kaz mol}), one file per
 * entity, each a top-level JSON array of objects, served in file order. Entities (= endpoint names): news, product,
 * plant, distributor, category, prodtocat, pest, prodtoplanttopest, substance, prodtosubstance, style, certificates.
 * A missing folder or file is an empty list. Items whose region field (page_region; region for category and style;
 * as_region for substance) is not the folder's region are left out; the link entities (prodtocat, prodtoplanttopest,
 * prodtosubstance) have no region field and belong to their folder.</li>
 * <li>{@code <dataDir>/files/...}: files served by URL path: {@code http://catalog.api.example/files/ua/x.png} is
 * {@code <dataDir>/files/ua/x.png}.</li>
 * </ul>
 * Change time: a data file's last-modified time, in whole seconds (floored), is the change time of every item in it.
 * {@code fromdate=T} (Unix seconds) keeps an item only when its change time is strictly greater than T. A region
 * "changed after T" when its folder or any {@code *.json} file in it was modified after T.
 *
 * <h2>API</h2>
 * Every answer carries {@code Server-Time} (Unix seconds, now). JSON answers are
 * {@code application/json; charset=utf-8}. Lists are always top-level arrays; "nothing (more)" is an empty array
 * {@code []} with 200 (never 202 or 204): the app's paging stops on a page shorter than its limit, and an empty page
 * is such a page. The {@code region} parameter is required wherever it is named (otherwise 400). Unknown paths: 404.
 * Other failures: 500. All errors have a JSON body {@code {"message": "..."}}.
 * <ul>
 * <li>GET /api/v1/{news,product,plant,distributor,category,prodtocat,pest,prodtoplanttopest,substance,prodtosubstance}
 * ?region=R[&fromdate=T][&limit=L&offset=O]: the region's items changed after T (default 0), then paged:
 * items [O, O+L) (no limit = all).</li>
 * <li>GET /api/v1/style?region=R[&type=news|product|plant][&version=V]: the region's styles whose parent_api equals
 * type (all types when absent) and whose version is greater than V (default 0).</li>
 * <li>GET /api/v1/certificates?region=R: the region's certificates (the raw body never contains "message": if the
 * data would put it there, the answer is 500 instead).</li>
 * <li>GET /api/v1/hasupdated?region=R[&fromdate=T]: {@code {"hasupdated": true|false}}.</li>
 * <li>GET /api/v1/datasize?region=R: empty body, header {@code Data-Size}: an int, the sum of the byte lengths of every
 * item of the region as served (UTF-8, compact JSON, each item on its own; all ten lists above plus style and
 * certificates, fromdate 0, no paging) plus the size of every distinct file those items name (page_img_src,
 * page_header_img, page_thumbnail) that exists under files/. A region without data has 0. No other answer
 * carries Data-Size.</li>
 * <li>POST or PUT /api/v1/user?region=R with a JSON object body {@code {"token": "...", "coordinates": "lat,lon"}}:
 * kept (see {@link #users()}), printed to System.out, answered 200 {@code {"message": "..."}}. A missing token or
 * coordinates is kept as null (Gson leaves out null fields).</li>
 * <li>GET /files/&lt;path&gt;: the file's bytes (404 when missing).</li>
 * </ul>
 *
 * <h2>users()</h2>
 * {@link #users()} maps region code to the last registration received for that region (POST or PUT, whatever the
 * token), as a map with exactly the keys {@code "token"}, {@code "coordinates"} and {@code "method"} ("POST"/"PUT");
 * token and coordinates may be null. {@link #registrations()} lists every registration in arrival order, each with
 * the keys region, token, coordinates, method.
 */
public class CatalogServer {

    private static final String API = "/api/v1/";
    private static final String FILES = "/files/";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String[] URL_FIELDS = {"page_img_src", "page_header_img", "page_thumbnail"};

    /** Entity name (= endpoint and file name) to the item field holding its region, or null (link entities). */
    private static final Map<String, String> ENTITIES = new LinkedHashMap<>();

    static {
        ENTITIES.put("news", "page_region");
        ENTITIES.put("product", "page_region");
        ENTITIES.put("plant", "page_region");
        ENTITIES.put("distributor", "page_region");
        ENTITIES.put("category", "region");
        ENTITIES.put("prodtocat", null);
        ENTITIES.put("pest", "page_region");
        ENTITIES.put("prodtoplanttopest", null);
        ENTITIES.put("substance", "as_region");
        ENTITIES.put("prodtosubstance", null);
        ENTITIES.put("style", "region");
        ENTITIES.put("certificates", "page_region");
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dataDir;
    private final Map<String, Map<String, String>> users = new TreeMap<>();
    private final List<Map<String, String>> registrations = new ArrayList<>();
    private volatile boolean verbose;
    private volatile boolean stopped;

    private CatalogServer(HttpServer server, ExecutorService executor, Path dataDir) {
        this.server = server;
        this.executor = executor;
        this.dataDir = dataDir;
    }

    // ------------------------------------------------------------------------------------------------ lifecycle

    /** Starts a server on 127.0.0.1:port (0 = any free port) serving dataDir. */
    public static CatalogServer start(int port, Path dataDir) {
        if (dataDir == null || !Files.isDirectory(dataDir)) {
            throw new IllegalArgumentException("data directory not found: " + dataDir);
        }
        HttpServer httpServer;
        try {
            httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on port " + port, e);
        }
        AtomicInteger threads = new AtomicInteger();
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "catalog-server-" + threads.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        CatalogServer catalogServer = new CatalogServer(httpServer, executor, dataDir.toAbsolutePath().normalize());
        httpServer.createContext("/", catalogServer::handle);
        httpServer.setExecutor(executor);
        httpServer.start();
        return catalogServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (stopped) return;
        stopped = true;
        server.stop(0);
        executor.shutdownNow();
    }

    /** Region code to the last registration for it: {"token", "coordinates", "method"}. A snapshot. */
    public Map<String, Map<String, String>> users() {
        synchronized (users) {
            return Collections.unmodifiableMap(new TreeMap<>(users));
        }
    }

    /** Every registration in arrival order: {"region", "token", "coordinates", "method"}. A snapshot. */
    public List<Map<String, String>> registrations() {
        synchronized (users) {
            return Collections.unmodifiableList(new ArrayList<>(registrations));
        }
    }

    public static void main(String[] args) {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: java stubs/server/catalogserver/CatalogServer.java <port> [dataDir]");
            System.exit(2);
        }
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        CatalogServer s = start(Integer.parseInt(args[0]), dir);
        s.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("CatalogServer listening on 127.0.0.1:" + s.port() + ", data " + s.dataDir);
        // HttpServer's dispatcher thread keeps the JVM alive until the process is killed.
    }

    // ------------------------------------------------------------------------------------------------ dispatch

    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange ex) {
        int status = 500;
        String method = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        try {
            String path = uri.getPath();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            if (path.startsWith(FILES)) {
                status = serveFile(ex, path.substring(FILES.length()));
            } else if (path.startsWith(API)) {
                String name = path.substring(API.length());
                if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
                status = serveApi(ex, method, name, query);
            } else {
                throw new HttpError(404, "not found: " + path);
            }
        } catch (HttpError e) {
            status = e.status;
            sendJson(ex, status, message(e.getMessage()));
        } catch (Exception e) {
            status = 500;
            System.err.println("CatalogServer: " + method + " " + uri + " failed: " + e);
            sendJson(ex, 500, message("server error: " + e.getMessage()));
        } finally {
            ex.close();
            if (verbose) System.out.println(status + " " + method + " " + uri);
        }
    }

    private int serveApi(HttpExchange ex, String method, String name, Map<String, String> q) throws IOException {
        switch (name) {
            case "user": {
                String region = region(q);
                return registerUser(ex, method, region);
            }
            case "hasupdated": {
                String region = region(q);
                long fromdate = longParam(q, "fromdate", 0);
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("hasupdated", lastChange(region) > fromdate);
                return sendJson(ex, 200, answer);
            }
            case "datasize": {
                String region = region(q);
                ex.getResponseHeaders().set("Data-Size", String.valueOf(dataSize(region)));
                return send(ex, 200, JSON_TYPE, new byte[0]);
            }
            case "style": {
                String region = region(q);
                String type = q.get("type");
                long version = longParam(q, "version", 0);
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> item : load(region, "style").items) {
                    if (type != null && !type.equals(stringOf(item.get("parent_api")))) continue;
                    if (numberOf(item.get("version")) <= version) continue;
                    out.add(item);
                }
                return sendJson(ex, 200, out);
            }
            case "certificates": {
                String region = region(q);
                byte[] body = Json.write(load(region, "certificates").items).getBytes(StandardCharsets.UTF_8);
                if (new String(body, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT).contains("message")) {
                    throw new IllegalStateException("certificate data of region " + region
                            + " contains the word \"message\", which makes the app drop the whole list");
                }
                return send(ex, 200, JSON_TYPE, body);
            }
            default:
                if (!ENTITIES.containsKey(name)) throw new HttpError(404, "unknown endpoint: " + API + name);
                return sendJson(ex, 200, list(name, q));
        }
    }

    /** A plain entity list: region, fromdate, limit/offset. */
    private List<Map<String, Object>> list(String entity, Map<String, String> q) throws IOException {
        String region = region(q);
        long fromdate = longParam(q, "fromdate", 0);
        long offset = longParam(q, "offset", 0);
        long limit = longParam(q, "limit", Long.MAX_VALUE);
        Loaded loaded = load(region, entity);
        if (loaded.changed <= fromdate) return List.of();
        List<Map<String, Object>> items = loaded.items;
        int from = (int) Math.min(offset, items.size());
        int to = (int) Math.min(items.size(), from + Math.min(limit, Integer.MAX_VALUE));
        return items.subList(from, to);
    }

    // ------------------------------------------------------------------------------------------------ data

    private static final class Loaded {
        final List<Map<String, Object>> items;
        /** Change time in Unix seconds; -1 when the file is missing. */
        final long changed;

        Loaded(List<Map<String, Object>> items, long changed) {
            this.items = items;
            this.changed = changed;
        }
    }

    @SuppressWarnings("unchecked")
    private Loaded load(String region, String entity) throws IOException {
        Path file = dataDir.resolve(region).resolve(entity + ".json");
        if (!Files.isRegularFile(file)) return new Loaded(List.of(), -1);
        long changed = Files.getLastModifiedTime(file).toMillis() / 1000;
        Object parsed = Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        String regionField = ENTITIES.get(entity);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object o : (List<Object>) parsed) {
            Map<String, Object> item = (Map<String, Object>) o;
            if (regionField == null || region.equals(stringOf(item.get(regionField)))) items.add(item);
        }
        return new Loaded(items, changed);
    }

    /** Latest change time (Unix seconds) of the region's folder and its *.json files; -1 without a folder. */
    private long lastChange(String region) throws IOException {
        Path dir = dataDir.resolve(region);
        if (!Files.isDirectory(dir)) return -1;
        long latest = Files.getLastModifiedTime(dir).toMillis() / 1000;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path f : files) {
                if (Files.isRegularFile(f)) latest = Math.max(latest, Files.getLastModifiedTime(f).toMillis() / 1000);
            }
        }
        return latest;
    }

    private long dataSize(String region) throws IOException {
        long total = 0;
        Set<String> urls = new LinkedHashSet<>();
        for (String entity : ENTITIES.keySet()) {
            for (Map<String, Object> item : load(region, entity).items) {
                total += Json.write(item).getBytes(StandardCharsets.UTF_8).length;
                for (String field : URL_FIELDS) collectUrls(item.get(field), urls);
            }
        }
        for (String url : urls) {
            Path file = fileForUrl(url);
            if (file != null && Files.isRegularFile(file)) total += Files.size(file);
        }
        return Math.min(total, Integer.MAX_VALUE);
    }

    private static void collectUrls(Object value, Set<String> into) {
        if (value instanceof List) {
            for (Object o : (List<?>) value) collectUrls(o, into);
        } else if (value instanceof String && !((String) value).isEmpty()) {
            String s = (String) value;
            if (s.startsWith("[")) {
                try {
                    collectUrls(Json.parse(s), into);
                    return;
                } catch (IllegalArgumentException ignored) {
                    // not an embedded array: a plain URL
                }
            }
            into.add(s);
        }
    }

    /** The file under files/ that a URL names, or null when it names none. */
    private Path fileForUrl(String url) {
        try {
            String path = new URI(url).getPath();
            if (path == null || !path.startsWith(FILES)) return null;
            return dataDir.resolve("files").resolve(path.substring(FILES.length()));
        } catch (Exception e) {
            return null;
        }
    }

    // ------------------------------------------------------------------------------------------------ handlers

    private int serveFile(HttpExchange ex, String relative) throws IOException {
        Path file = dataDir.resolve("files").resolve(relative);
        if (!Files.isRegularFile(file)) throw new HttpError(404, "no such file: " + FILES + relative);
        return send(ex, 200, "image/png", Files.readAllBytes(file));
    }

    @SuppressWarnings("unchecked")
    private int registerUser(HttpExchange ex, String method, String region) throws IOException {
        String bodyText;
        try (InputStream in = ex.getRequestBody()) {
            bodyText = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, Object> fields = (Map<String, Object>) Json.parse(bodyText);
        String token = (String) fields.get("token");
        String coordinates = (String) fields.get("coordinates");
        Map<String, String> kept = new LinkedHashMap<>();
        kept.put("token", token);
        kept.put("coordinates", coordinates);
        kept.put("method", method);
        Map<String, String> logged = new LinkedHashMap<>();
        logged.put("region", region);
        logged.putAll(kept);
        synchronized (users) {
            users.put(region, Collections.unmodifiableMap(kept));
            registrations.add(Collections.unmodifiableMap(logged));
        }
        System.out.println("CatalogServer: user " + method + " region=" + region + " token=" + token
                + " coordinates=" + coordinates);
        String text = ("PUT".equals(method) ? "Coordinates updated" : "Token registered") + " for region " + region;
        return sendJson(ex, 200, message(text));
    }

    // ------------------------------------------------------------------------------------------------ helpers

    private static String region(Map<String, String> q) {
        String region = q.get("region");
        if (region == null || region.isEmpty()) throw new HttpError(400, "region is required");
        return region;
    }

    private static long longParam(Map<String, String> q, String name, long dflt) {
        String v = q.get(name);
        if (v == null || v.isEmpty()) return dflt;
        return Long.parseLong(v.trim());
    }

    private static String stringOf(Object v) {
        return v == null ? null : String.valueOf(v);
    }

    private static long numberOf(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof String) {
            try {
                return Long.parseLong(((String) v).trim());
            } catch (NumberFormatException ignored) {
                // falls through
            }
        }
        throw new IllegalStateException("not an integer: " + v);
    }

    private static Map<String, Object> message(String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", text);
        return m;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> q = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return q;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.putIfAbsent(k, v);
        }
        return q;
    }

    private static int sendJson(HttpExchange ex, int status, Object value) {
        return send(ex, status, JSON_TYPE, Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange ex, int status, String contentType, byte[] body) {
        try {
            Headers h = ex.getResponseHeaders();
            h.set("Content-Type", contentType);
            h.set("Server-Time", String.valueOf(System.currentTimeMillis() / 1000));
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (IOException e) {
            // the client went away; nothing more to do
        }
        return status;
    }

    // ------------------------------------------------------------------------------------------------ JSON

    /**
     * Minimal JSON: objects become LinkedHashMap (key order kept), arrays ArrayList, numbers Long (integers that fit)
     * or Double, plus String, Boolean and null. write() is compact and writes non-ASCII characters as they are.
     */
    public static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        public static Object parse(String text) {
            Json p = new Json(text.startsWith("\uFEFF") ? text.substring(1) : text);
            p.ws();
            Object v = p.value();
            p.ws();
            if (p.i != p.s.length()) throw p.error("unexpected text after the value");
            return v;
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException(what + " at offset " + i);
        }

        private void ws() {
            while (i < s.length()) {
                char c = s.charAt(i);
                if (c == ' ' || c == '\t' || c == '\n' || c == '\r') i++;
                else break;
            }
        }

        private Object value() {
            if (i >= s.length()) throw error("unexpected end");
            char c = s.charAt(i);
            switch (c) {
                case '{':
                    return object();
                case '[':
                    return array();
                case '"':
                    return string();
                case 't':
                    return literal("true", Boolean.TRUE);
                case 'f':
                    return literal("false", Boolean.FALSE);
                case 'n':
                    return literal("null", null);
                default:
                    if (c == '-' || (c >= '0' && c <= '9')) return number();
                    throw error("unexpected character '" + c + "'");
            }
        }

        private Object literal(String word, Object v) {
            if (!s.startsWith(word, i)) throw error("expected " + word);
            i += word.length();
            return v;
        }

        private Map<String, Object> object() {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            ws();
            if (i < s.length() && s.charAt(i) == '}') {
                i++;
                return m;
            }
            while (true) {
                ws();
                if (i >= s.length() || s.charAt(i) != '"') throw error("expected a key");
                String k = string();
                ws();
                if (i >= s.length() || s.charAt(i) != ':') throw error("expected ':'");
                i++;
                ws();
                m.put(k, value());
                ws();
                if (i >= s.length()) throw error("unexpected end in object");
                char c = s.charAt(i++);
                if (c == '}') return m;
                if (c != ',') throw error("expected ',' or '}'");
            }
        }

        private List<Object> array() {
            List<Object> a = new ArrayList<>();
            i++;
            ws();
            if (i < s.length() && s.charAt(i) == ']') {
                i++;
                return a;
            }
            while (true) {
                ws();
                a.add(value());
                ws();
                if (i >= s.length()) throw error("unexpected end in array");
                char c = s.charAt(i++);
                if (c == ']') return a;
                if (c != ',') throw error("expected ',' or ']'");
            }
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            while (true) {
                if (i >= s.length()) throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c < 0x20) throw error("control character in string");
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                if (i >= s.length()) throw error("unterminated escape");
                char e = s.charAt(i++);
                switch (e) {
                    case '"': b.append('"'); break;
                    case '\\': b.append('\\'); break;
                    case '/': b.append('/'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'n': b.append('\n'); break;
                    case 'r': b.append('\r'); break;
                    case 't': b.append('\t'); break;
                    case 'u':
                        if (i + 4 > s.length()) throw error("bad \\u escape");
                        try {
                            b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        } catch (NumberFormatException ex) {
                            throw error("bad \\u escape");
                        }
                        i += 4;
                        break;
                    default:
                        throw error("bad escape \\" + e);
                }
            }
        }

        private Object number() {
            int start = i;
            if (s.charAt(i) == '-') i++;
            int intStart = i;
            while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
            if (i == intStart) throw error("bad number");
            if (i - intStart > 1 && s.charAt(intStart) == '0') throw error("leading zero in number");
            boolean integer = true;
            if (i < s.length() && s.charAt(i) == '.') {
                integer = false;
                i++;
                int f = i;
                while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
                if (i == f) throw error("bad fraction");
            }
            if (i < s.length() && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
                integer = false;
                i++;
                if (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) i++;
                int x = i;
                while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
                if (i == x) throw error("bad exponent");
            }
            String text = s.substring(start, i);
            if (integer) {
                try {
                    return Long.parseLong(text);
                } catch (NumberFormatException tooBig) {
                    return Double.parseDouble(text);
                }
            }
            return Double.parseDouble(text);
        }

        public static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof String) {
                quote((String) v, b);
            } else if (v instanceof Boolean) {
                b.append(v);
            } else if (v instanceof Double || v instanceof Float) {
                double d = ((Number) v).doubleValue();
                b.append(Double.isFinite(d) ? String.valueOf(d) : "null");
            } else if (v instanceof Number) {
                b.append(v);
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    quote(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) b.append(',');
                    first = false;
                    write(o, b);
                }
                b.append(']');
            } else {
                quote(String.valueOf(v), b);
            }
        }

        private static void quote(String s, StringBuilder b) {
            b.append('"');
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    case '\b': b.append("\\b"); break;
                    case '\f': b.append("\\f"); break;
                    default:
                        if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
                        else b.append(c);
                }
            }
            b.append('"');
        }
    }
}
