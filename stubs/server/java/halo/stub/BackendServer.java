/*
 * Stand-in for the store's backend server, which can't be had here: a small working HTTP server
 * (JDK com.sun.net.httpserver) for the client-api calls that the SDK (com.jalvalia.android) makes.
 * Its data is seeded from stubs/server/data.json and kept in memory while it runs; writes are seen
 * by later reads. It listens on localhost, on the port given by -Dstub.port (default 8765).
 */
package halo.stub;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class BackendServer {

    static final String API = "/client-api/api/";
    static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;
    private final Map<String, Object> data;
    private final String appKey;
    private final String appSecret;
    private final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> apps = new CopyOnWriteArrayList<>();
    /** access token -> user name, and refresh token -> user name. */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** What clients sent that has no other home: kind -> the requests' parameters. */
    private final Map<String, List<Map<String, Object>>> recorded = new ConcurrentHashMap<>();
    private final Routes routes = new Routes(this);

    @SuppressWarnings("unchecked")
    public BackendServer(int port, File dataFile) throws IOException {
        data = JSON.readValue(dataFile, new TypeReference<Map<String, Object>>() {});
        Map<String, Object> application = (Map<String, Object>) data.get("application");
        appKey = application.get("app_key").toString();
        appSecret = application.get("app_secret").toString();
        for (Map<String, Object> user : (List<Map<String, Object>>) data.get("users")) {
            users.put(user.get("username").toString().toLowerCase(), new LinkedHashMap<>(user));
        }
        for (Map<String, Object> app : (List<Map<String, Object>>) data.get("apps")) {
            apps.add(new LinkedHashMap<>(app));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("stub.port", 8765);
        File dataFile = new File(System.getProperty("stub.data", "stubs/server/data.json"));
        BackendServer backend = new BackendServer(port, dataFile);
        backend.start();
        System.out.println("backend stand-in listening on " + backend.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The requests of one kind that the server kept (e.g. "app_update", "device_token"). */
    public List<Map<String, Object>> recorded(String kind) {
        return recorded.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>());
    }

    void record(String kind, Map<String, Object> entry) {
        recorded(kind).add(entry);
    }

    boolean isAppKey(String key) {
        return appKey.equals(key);
    }

    /** True for the "Bearer key|secret" header that the SDK sends for configuration data. */
    boolean isAppCredential(String header) {
        return ("Bearer " + appKey + "|" + appSecret).equals(header);
    }

    Map<String, Object> data() {
        return data;
    }

    Map<String, Map<String, Object>> users() {
        return users;
    }

    List<Map<String, Object>> apps() {
        return apps;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The SDK asks for "Connection: close", and the server closes after each reply; said in the
        // reply too, a client keeps no connection that the server is about to close for a next request.
        exchange.getResponseHeaders().set("Connection", "close");
        try {
            Request request = new Request(exchange);
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(request, path.substring("/files/".length()));
            } else if (path.startsWith(API)) {
                routes.route(request, path.substring(API.length()));
            } else {
                request.error(404, 2, "No such resource: " + path);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            new Request(exchange, true).error(500, 24, String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    // ---- verify and tokens ---------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    void verify(Request request) throws IOException {
        String time = request.param("time");
        String signature = request.param("signature");
        if (!appKey.equals(request.param("app_key")) || time == null || !sign(time).equals(signature)) {
            request.error(403, 7, "Signature check failed");
            return;
        }
        Map<String, Object> record = new LinkedHashMap<>((Map<String, Object>) ((Map<String, Object>) data.get("application")).get("record"));
        record.put("downloadUri", absolute(record.get("downloadUri").toString()));
        record.put("login_url", baseUrl() + "client-api/api/saml/login");
        request.json(200, record);
    }

    String sign(String time) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(time.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Bad credentials get 400, not 401: a JDK HttpURLConnection drops the body of a 401 to a streamed POST. */
    void token(Request request) throws IOException {
        String grant = request.param("grant_type");
        String username;
        if ("refresh_token".equals(grant)) {
            username = refreshTokens.remove(String.valueOf(request.param("refresh_token")));
            if (username == null) {
                request.error(401, 28, "Refresh token is invalid");
                return;
            }
        } else if ("authorization_code".equals(grant)) {
            username = samlUser(request.param("client_assertion"));
            if (username == null) {
                request.error(400, 13, "SAML assertion is invalid");
                return;
            }
        } else if ("password".equals(grant)) {
            username = String.valueOf(request.param("username")).toLowerCase();
            Map<String, Object> user = users.get(username);
            if (user == null && "ANONYMOUS".equals(policy().get("registration_mode"))) {
                user = new LinkedHashMap<>(Map.of("username", username, "email", username, "roles", List.of("user")));
                users.put(username, user);
            } else if (!passwordMatches(user, request.param("password"))) {
                request.error(400, 13, "Authentication failure");
                return;
            } else if (user.get("pin") != null && !user.get("pin").equals(request.param("pin"))) {
                request.error(400, 27, "User '" + username + "' pin doesn't match");
                return;
            }
            user.remove("pin");
        } else {
            request.error(400, 3, "Unsupported grant_type " + grant);
            return;
        }
        request.json(200, issueTokens(username));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> issueTokens(String username) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, username);
        refreshTokens.put(refresh, username);
        Map<String, Object> user = users.get(username);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("access_token", access);
        reply.put("refresh_token", refresh);
        reply.put("expires_in", data.get("token_lifetime_seconds"));
        for (String field : new String[] {"roles", "username", "email", "first_name", "last_name", "phone_number"}) {
            reply.put(field, user.get(field));
        }
        // the user's row of the identity type, if the app has one
        Map<String, Object> rowsByType = (Map<String, Object>) data.getOrDefault("client_objects", Map.of());
        for (Map<String, Object> type : (List<Map<String, Object>>) data.getOrDefault("client_object_types", List.of())) {
            if (!Boolean.TRUE.equals(type.get("is_identity_object"))) {
                continue;
            }
            for (Map<String, Object> row : (List<Map<String, Object>>) rowsByType.getOrDefault(type.get("name"), List.of())) {
                if (username.equals(row.get("username"))) {
                    reply.put("identity_client_object", type.get("name"));
                    reply.put("identity_object", row);
                }
            }
        }
        return reply;
    }

    /** The app's record and policy that verify hands out (registration mode, authentication provider). */
    @SuppressWarnings("unchecked")
    Map<String, Object> policy() {
        return (Map<String, Object>) ((Map<String, Object>) data.get("application")).get("record");
    }

    /**
     * The SAML login page: GET shows the sign-in form (saml/login), whose POST to saml checks the
     * user and hands the signed assertion to the SDK's WebView bridge, which logs in with it
     * (grant authorization_code).
     */
    void samlLogin(Request request) throws IOException {
        String page;
        String username = String.valueOf(request.param("username")).toLowerCase();
        Map<String, Object> user = users.get(username);
        if (!"POST".equals(request.method)) {
            page = "<form method='post' action='/client-api/api/saml'><input name='username'><input name='password' type='password'>"
                    + "<button>Sign in</button></form>";
        } else if (!passwordMatches(user, request.param("password"))) {
            page = "<p>Sign-in failed</p>";
        } else {
            String assertion = Base64.getUrlEncoder().encodeToString(username.getBytes(StandardCharsets.UTF_8)) + "." + sign(username);
            page = "<script>jsInterface.setSAMLResponse('" + assertion + "')</script>";
        }
        request.bytes(200, "text/html", ("<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static boolean passwordMatches(Map<String, Object> user, String password) {
        return user != null && Objects.equals(user.get("password"), password);
    }

    private String samlUser(String assertion) {
        int dot = assertion == null ? -1 : assertion.indexOf('.');
        if (dot < 0) {
            return null;
        }
        String username = new String(Base64.getUrlDecoder().decode(assertion.substring(0, dot)), StandardCharsets.UTF_8);
        return users.containsKey(username) && sign(username).equals(assertion.substring(dot + 1)) ? username : null;
    }

    /** The user name behind the request's Bearer token, or null after replying 401. */
    String authorize(Request request) throws IOException {
        String header = request.header("Authorization");
        String token = header != null && header.regionMatches(true, 0, "bearer ", 0, 7) ? header.substring(7).trim() : null;
        String username = token == null ? null : accessTokens.get(token);
        if (username == null) {
            request.error(401, 28, "Token '" + token + "' is invalid");
        }
        return username;
    }

    void revoke(Request request, String username) throws IOException {
        String header = request.header("Authorization");
        accessTokens.remove(header.substring(7).trim());
        refreshTokens.values().removeIf(username::equals);
        request.json(200, Map.of("revoked", true));
    }

    // ---- files, icons and other bytes ----------------------------------------------------------

    String absolute(String link) {
        return link.startsWith("http") ? link : baseUrl() + link;
    }

    @SuppressWarnings("unchecked")
    private void serveFile(Request request, String name) throws IOException {
        Map<String, Object> files = (Map<String, Object>) data.get("files");
        if (name.endsWith(".png")) {
            request.bytes(200, "image/png", image(name));
        } else if (files.containsKey(name)) {
            request.bytes(200, "application/vnd.android.package-archive",
                    files.get(name).toString().getBytes(StandardCharsets.UTF_8));
        } else {
            request.error(404, 2, "No such file " + name);
        }
    }

    /** A small solid image whose colour follows the name, so each app's art differs. */
    static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.7f, 0.9f);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- request and reply ---------------------------------------------------------------------

    /** One exchange: its parameters (query, form or JSON body) and the ways to answer it. */
    static final class Request {
        final HttpExchange exchange;
        final String method;
        final Map<String, Object> params = new LinkedHashMap<>();
        Object jsonBody;
        byte[] rawBody = new byte[0];

        Request(HttpExchange exchange) throws IOException {
            this(exchange, false);
        }

        Request(HttpExchange exchange, boolean replyOnly) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            if (replyOnly) {
                return;
            }
            parseForm(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                rawBody = in.readAllBytes();
            }
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
            if ("gzip".equalsIgnoreCase(encoding)) {
                rawBody = new GZIPInputStream(new java.io.ByteArrayInputStream(rawBody)).readAllBytes();
            }
            if (rawBody.length == 0 || type.startsWith("multipart/")) {
                return;
            }
            String body = new String(rawBody, StandardCharsets.UTF_8).trim();
            if (type.contains("json") || body.startsWith("{") || body.startsWith("[")) {
                jsonBody = JSON.readValue(body, Object.class);
                if (jsonBody instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) jsonBody;
                    params.putAll(map);
                }
            } else {
                parseForm(body);
            }
        }

        @SuppressWarnings("unchecked")
        private void parseForm(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                Object previous = params.get(key);
                if (previous == null) {
                    params.put(key, value);
                } else if (previous instanceof List) {
                    ((List<Object>) previous).add(value);
                } else {
                    List<Object> values = new ArrayList<>();
                    values.add(previous);
                    values.add(value);
                    params.put(key, values);
                }
            }
        }

        String param(String name) {
            Object value = params.get(name);
            return value == null ? null : value.toString();
        }

        /** The text of the named part of a multipart/form-data body, or null. */
        String part(String name) {
            String type = String.valueOf(header("Content-Type"));
            int at = type.indexOf("boundary=");
            String body = new String(rawBody, StandardCharsets.ISO_8859_1);
            for (String part : at < 0 ? new String[0] : body.split(java.util.regex.Pattern.quote("--" + type.substring(at + 9)))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd > 0 && part.substring(0, headEnd).contains("name=\"" + name + "\"")) {
                    String content = part.substring(headEnd + 4).replaceFirst("\r\n$", "");
                    return new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** Replies with one page (the start and size parameters) of the list; 204 when it is empty. */
        void page(List<?> all) throws IOException {
            int start = param("start") == null ? 0 : Integer.parseInt(param("start"));
            int size = param("size") == null ? all.size() : Integer.parseInt(param("size"));
            List<?> page = start >= all.size() ? List.of() : all.subList(start, Math.min(all.size(), start + Math.max(size, 0)));
            if (page.isEmpty()) {
                empty(204);
            } else {
                json(200, page);
            }
        }

        void json(int status, Object body) throws IOException {
            bytes(status, "application/json", JSON.writeValueAsBytes(body));
        }

        void error(int status, int code, String message) throws IOException {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("code", code);
            body.put("message", message);
            json(status, body);
        }

        void empty(int status) throws IOException {
            exchange.sendResponseHeaders(status, -1);
        }

        void bytes(int status, String type, byte[] body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            if ("HEAD".equals(method)) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
