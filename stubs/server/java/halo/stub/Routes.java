/*
 * The client-api paths of the backend stand-in (see BackendServer): catalogue, users, devices,
 * diagnostics and server-side code.
 */
package halo.stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Routes {

    private final BackendServer backend;
    private final ClientObjects clientObjects;

    Routes(BackendServer backend) {
        this.backend = backend;
        this.clientObjects = new ClientObjects(backend);
    }

    void route(BackendServer.Request request, String path) throws IOException {
        String[] parts = path.split("/");
        String head = parts[0];
        String method = request.method;
        // the two calls made before there is a token
        if (head.equals("apps") && parts.length == 1 && method.equals("POST")) {
            backend.verify(request);
            return;
        }
        if (head.equals("token")) {
            backend.token(request);
            return;
        }
        if (head.equals("apps") && parts.length == 2 && request.param("type") != null) {
            image(request, parts[1], request.param("type"));
            return;
        }
        // registration and password reset come before there is a token, and carry none
        if (head.equals("register") || (head.equals("users") && (parts.length == 1 || parts[1].equals("reset_password")))) {
            users(request, parts, null);
            return;
        }
        if (head.equals("saml")) {
            backend.samlLogin(request);
            return;
        }
        if (head.equals("version")) {
            request.json(200, backend.data().get("version"));
            return;
        }
        if (head.equals("services") && backend.isAppCredential(request.header("Authorization"))) {
            // configuration data of the type named in the path, asked for with the app's own key|secret
            Object configuration = ((Map<String, Object>) backend.data().get("configuration")).get(parts.length > 1 ? parts[1] : "");
            if (configuration == null) {
                request.error(404, 2, "No configuration " + path);
            } else {
                request.json(200, configuration);
            }
            return;
        }
        String username = backend.authorize(request);
        if (username == null) {
            return;
        }
        switch (head) {
            case "revoke":
                if (parts.length > 1 && parts[1].equals("custom")) {
                    backend.record("custom_logout", request.params);
                }
                backend.revoke(request, username);
                return;
            case "apps":
                apps(request, parts);
                return;
            case "categories":
                categories(request);
                return;
            case "users":
                users(request, parts, username);
                return;
            case "devices":
                devices(request, parts, username);
                return;
            case "checkin":
                checkIn(request, username);
                return;
            case "psa":
                announcements(request);
                return;
            case "devicelog":
                keep(request, "device_log", username, request.jsonBody);
                return;
            case "bulk":
                clientObjects.bulk(request, parts);
                return;
            case "code":
            case "function":
                code(request, parts[1]);
                return;
            default:
                if (!clientObjects.route(request, parts, username)) {
                    request.error(404, 2, "No such resource: " + path);
                }
        }
    }

    private void keep(BackendServer.Request request, String kind, String username, Object body) throws IOException {
        Map<String, Object> entry = new LinkedHashMap<>(request.params);
        entry.put("user", username);
        if (body != null) {
            entry.put("body", body);
        }
        backend.record(kind, entry);
        request.json(200, Map.of("status", "ok"));
    }

    // ---- catalogue -----------------------------------------------------------------------------

    private Map<String, Object> find(String key) {
        for (Map<String, Object> app : backend.apps()) {
            if (app.get("key").toString().equals(key)) {
                return app;
            }
        }
        return null;
    }

    /** An app as a client sees it: links made absolute against this server. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> view(Map<String, Object> app) {
        Map<String, Object> copy = new LinkedHashMap<>(app);
        copy.put("downloadUri", backend.absolute(app.get("downloadUri").toString()));
        if (app.get("mediaLinks") instanceof List) {
            List<Map<String, Object>> links = new ArrayList<>();
            for (Map<String, Object> link : (List<Map<String, Object>>) app.get("mediaLinks")) {
                links.add(Map.of("media", backend.absolute(link.get("media").toString())));
            }
            copy.put("mediaLinks", links);
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    private void apps(BackendServer.Request request, String[] parts) throws IOException {
        if (parts.length == 1) {
            String q = request.param("q");
            String category = request.param("category");
            List<Map<String, Object>> matches = new ArrayList<>();
            for (Map<String, Object> app : backend.apps()) {
                boolean byName = q == null || q.isEmpty() || app.get("name").toString().toLowerCase().contains(q.toLowerCase());
                boolean inCategory = category == null || category.isEmpty()
                        || ((List<String>) app.getOrDefault("categories", List.of())).contains(category);
                if (byName && inCategory) {
                    matches.add(view(app));
                }
            }
            request.page(matches);
            return;
        }
        if (parts[1].equals("roles") || parts[1].equals("users")) {
            roles(request, parts);
            return;
        }
        Map<String, Object> app = find(parts[1]);
        if (app == null) {
            request.error(404, 2, "No application " + parts[1]);
        } else if (parts.length == 3 && parts[2].equals("details")) {
            request.json(200, view(app));
        } else if (parts.length == 3 && parts[2].equals("ratings") && request.method.equals("POST")) {
            int rating = Integer.parseInt(request.param("rating"));
            if (rating < 1 || rating > 5) {
                request.error(400, 22, "Rating must be 1 to 5");
                return;
            }
            // the seeded rating counts as one earlier vote
            List<Object> ratings = (List<Object>) app.computeIfAbsent("ratings", k -> new ArrayList<>(
                    List.of(Map.of("rating", Integer.parseInt(String.valueOf(app.getOrDefault("rating", rating))), "comment", ""))));
            ratings.add(Map.of("rating", rating, "comment", String.valueOf(request.param("comment"))));
            int total = 0;
            for (Object entry : ratings) {
                total += (Integer) ((Map<String, Object>) entry).get("rating");
            }
            app.put("rating", String.valueOf(Math.round((float) total / ratings.size())));
            request.json(200, Map.of("rating", app.get("rating")));
        } else {
            request.error(404, 2, "No such resource");
        }
    }

    private void image(BackendServer.Request request, String key, String type) throws IOException {
        // the splash is asked for by the store's own app key
        if (find(key) == null && !backend.isAppKey(key)) {
            request.error(404, 2, "No application " + key);
        } else {
            request.bytes(200, "image/png", BackendServer.image(key + "-" + type));
        }
    }

    @SuppressWarnings("unchecked")
    private void categories(BackendServer.Request request) throws IOException {
        Set<String> names = new LinkedHashSet<>();
        for (Map<String, Object> app : backend.apps()) {
            names.addAll((List<String>) app.getOrDefault("categories", List.of()));
        }
        List<Map<String, Object>> reply = new ArrayList<>();
        for (String name : names) {
            reply.add(Map.of("name", name));
        }
        request.json(200, reply);
    }

    // ---- users and registration ----------------------------------------------------------------

    private void users(BackendServer.Request request, String[] parts, String username) throws IOException {
        String action = parts.length > 1 ? parts[1] : "";
        if (action.equals("update")) {
            Map<String, Object> user = backend.users().get(username);
            for (String field : new String[] {"first_name", "last_name", "phone_number", "password", "ns_device_id"}) {
                if (request.param(field) != null) {
                    user.put(field, request.param(field));
                }
            }
            if (request.param("ns_device_id") != null) {
                backend.record("device_token", Map.of("user", username, "token", request.param("ns_device_id")));
            }
            request.json(200, Map.of("username", username));
        } else if (action.equals("reset_password")) {
            String who = request.param("username");
            if (who == null || !backend.users().containsKey(who.toLowerCase())) {
                request.error(404, 2, "No user " + who);
                return;
            }
            backend.record("password_reset", Map.of("username", who.toLowerCase()));
            request.json(200, Map.of("status", "sent"));
        } else {
            register(request, parts[0].equals("register"));
        }
    }

    /** Registration for a pin (register/) leaves the user a pin, "sent" to them, that the first login must give. */
    private void register(BackendServer.Request request, boolean withPin) throws IOException {
        String email = request.param("email") != null ? request.param("email") : request.param("username");
        if (email == null || email.isEmpty()) {
            request.error(400, 4, "email is required");
            return;
        }
        String name = email.toLowerCase();
        if (backend.users().containsKey(name)) {
            request.error(409, 6, "User " + name + " exists");
            return;
        }
        Map<String, Object> user = new LinkedHashMap<>(request.params);
        user.put("username", name);
        user.put("email", name);
        user.putIfAbsent("password", "");
        user.put("roles", List.of("user"));
        if (withPin) {
            user.put("pin", String.format("%04d", new java.util.Random().nextInt(10000)));
            backend.record("pin_sent", Map.of("username", name, "pin", user.get("pin")));
        }
        backend.users().put(name, user);
        request.json(200, Map.of("username", name, "roles", user.get("roles")));
    }

    // ---- devices and check-in ------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private void devices(BackendServer.Request request, String[] parts, String username) throws IOException {
        if (parts.length > 1 && parts[1].equals("apps")) {
            if (request.method.equals("POST")) {
                Map<String, Object> app = find(String.valueOf(request.param("app_key")));
                if (app == null) {
                    request.error(404, 2, "No application " + request.param("app_key"));
                    return;
                }
                keep(request, "app_update", username, null);
                return;
            }
            Set<String> installed = new LinkedHashSet<>();
            for (Map<String, Object> report : backend.recorded("app_update")) {
                if (username.equals(report.get("user"))) {
                    installed.add(report.get("app_key").toString());
                }
            }
            List<Map<String, Object>> reply = new ArrayList<>();
            for (String key : installed) {
                reply.add(view(find(key)));
            }
            if (reply.isEmpty()) {
                request.empty(204);
            } else {
                request.json(200, reply);
            }
            return;
        }
        Map<String, Object> upload = new LinkedHashMap<>();
        upload.put("user", username);
        upload.put("bytes", request.rawBody.length);
        upload.put("content_type", request.header("Content-Type"));
        backend.record("crash_upload", upload);
        request.json(200, Map.of("status", "ok"));
    }

    private void checkIn(BackendServer.Request request, String username) throws IOException {
        if (request.param("tag") == null && request.param("latitude") == null) {
            request.error(400, 3, "tag or location is required");
            return;
        }
        Map<String, Object> entry = new LinkedHashMap<>(request.params);
        entry.put("user", username);
        entry.put("id", backend.recorded("checkin").size() + 1);
        backend.record("checkin", entry);
        request.json(200, entry);
    }

    @SuppressWarnings("unchecked")
    private void announcements(BackendServer.Request request) throws IOException {
        String object = request.param("object");
        String id = request.param("id");
        List<Map<String, Object>> reply = new ArrayList<>();
        for (Map<String, Object> psa : (List<Map<String, Object>>) backend.data().get("announcements")) {
            boolean byObject = object == null || object.equals(String.valueOf(psa.get("object")));
            boolean byId = id == null || id.equals(String.valueOf(psa.get("object_id")));
            if (byObject && byId) {
                reply.add(psa);
            }
        }
        if (reply.isEmpty()) {
            request.empty(204);
        } else {
            request.json(200, reply);
        }
    }

    // ---- roles ---------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private void roles(BackendServer.Request request, String[] parts) throws IOException {
        Map<String, Object> roles = (Map<String, Object>) backend.data().get("roles");
        if (parts[1].equals("users")) {
            Map<String, Object> byUser = new TreeMap<>();
            for (Map.Entry<String, Object> role : roles.entrySet()) {
                for (Object user : (List<Object>) role.getValue()) {
                    ((List<Object>) byUser.computeIfAbsent(user.toString(), k -> new ArrayList<>())).add(role.getKey());
                }
            }
            request.json(200, byUser);
        } else if (parts.length == 5 && parts[3].equals("users")) {
            List<Object> members = (List<Object>) roles.computeIfAbsent(parts[2], k -> new ArrayList<>());
            if (request.method.equals("DELETE")) {
                if (!members.remove(parts[4])) {
                    request.error(404, 2, parts[4] + " is not in role " + parts[2]);
                    return;
                }
            } else if (!members.contains(parts[4])) {
                members.add(parts[4]);
            }
            request.json(200, Map.of("role", parts[2], "users", members));
        } else if (parts.length == 4 && parts[3].equals("users") && request.method.equals("POST")) {
            List<Object> members = (List<Object>) roles.computeIfAbsent(parts[2], k -> new ArrayList<>());
            Object names = request.params.get("users");
            for (Object name : names instanceof List ? (List<Object>) names : List.of(String.valueOf(names))) {
                if (!members.contains(name)) {
                    members.add(name);
                }
            }
            request.json(200, Map.of("role", parts[2], "users", members));
        } else {
            request.json(200, roles);
        }
    }

    // ---- server-side code ----------------------------------------------------------------------

    /** The named server functions: "echo" returns its input, "sum" adds the numbers in "values". */
    @SuppressWarnings("unchecked")
    private void code(BackendServer.Request request, String name) throws IOException {
        if (name.equals("echo")) {
            request.json(200, request.params);
        } else if (name.equals("sum")) {
            Object values = request.params.get("values");
            if (!(values instanceof List)) {
                request.error(400, 22, "values must be a list of numbers");
                return;
            }
            double total = 0;
            for (Object value : (List<Object>) values) {
                total += Double.parseDouble(value.toString());
            }
            request.json(200, Map.of("sum", total));
        } else {
            request.error(404, 18, "No server function " + name);
        }
    }
}
