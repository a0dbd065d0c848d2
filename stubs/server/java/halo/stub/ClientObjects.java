/*
 * Client object types, their records, and polls, for the backend stand-in (see BackendServer).
 */
package halo.stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ClientObjects {

    private final BackendServer backend;

    ClientObjects(BackendServer backend) {
        this.backend = backend;
    }

    /** Answers services and polls paths; false when the path is neither. */
    @SuppressWarnings("unchecked")
    boolean route(BackendServer.Request request, String[] parts, String username) throws IOException {
        if (parts[0].equals("polls")) {
            polls(request, parts, username);
            return true;
        }
        if (!parts[0].equals("services")) {
            return false;
        }
        List<Map<String, Object>> types = (List<Map<String, Object>>) backend.data().getOrDefault("client_object_types", new ArrayList<>());
        if (parts.length == 1) {
            request.json(200, types);
            return true;
        }
        Map<String, Object> type = null;
        for (Map<String, Object> candidate : types) {
            if (candidate.get("name").equals(parts[1])) {
                type = candidate;
            }
        }
        if (type == null) {
            request.error(404, 2, "No client object type " + parts[1]);
            return true;
        }
        List<Map<String, Object>> rows = (List<Map<String, Object>>) ((Map<String, Object>) backend.data()
                .computeIfAbsent("client_objects", k -> new java.util.LinkedHashMap<>()))
                .computeIfAbsent(parts[1], k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        if (parts.length == 2) {
            typeCall(request, type, rows);
        } else {
            rowCall(request, type, rows, parts[2]);
        }
        return true;
    }

    /** services/<type>: the schema (metadata=true), the rows (GET), a new row (POST). */
    @SuppressWarnings("unchecked")
    private void typeCall(BackendServer.Request request, Map<String, Object> type, List<Map<String, Object>> rows) throws IOException {
        if ("true".equals(request.param("metadata"))) {
            request.json(200, type.get("schema"));
        } else if (request.method.equals("POST")) {
            for (Map<String, Object> field : (List<Map<String, Object>>) type.get("schema")) {
                if (Boolean.TRUE.equals(field.get("required")) && request.params.get(field.get("name")) == null) {
                    request.error(400, 4, "Missing required field " + field.get("name"));
                    return;
                }
            }
            long id = 0;
            for (Map<String, Object> row : rows) {
                id = Math.max(id, Long.parseLong(row.get("id").toString()));
            }
            Map<String, Object> row = new java.util.LinkedHashMap<>(request.params);
            row.put("id", id + 1);
            rows.add(row);
            request.json(200, row);
        } else {
            request.page(rows);
        }
    }

    /** services/<type>/<id>: the row (GET), its update (POST), its removal (DELETE). */
    private void rowCall(BackendServer.Request request, Map<String, Object> type, List<Map<String, Object>> rows, String id) throws IOException {
        Map<String, Object> row = null;
        for (Map<String, Object> candidate : rows) {
            if (candidate.get("id").toString().equals(id)) {
                row = candidate;
            }
        }
        if (row == null) {
            request.error(404, 2, "No " + type.get("name") + " " + id);
        } else if (request.method.equals("DELETE")) {
            rows.remove(row);
            request.json(200, Map.of("deleted", id));
        } else if (request.method.equals("POST")) {
            for (Map.Entry<String, Object> change : request.params.entrySet()) {
                if (!change.getKey().equals("id")) {
                    row.put(change.getKey(), change.getValue());
                }
            }
            request.json(200, row);
        } else {
            request.json(200, row);
        }
    }

    // ---- polls ---------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private void polls(BackendServer.Request request, String[] parts, String username) throws IOException {
        List<Map<String, Object>> polls = (List<Map<String, Object>>) backend.data().getOrDefault("polls", List.of());
        if (parts.length == 1) {
            request.page(polls);
            return;
        }
        Map<String, Object> poll = null;
        for (Map<String, Object> candidate : polls) {
            if (candidate.get("title").equals(parts[1])) {
                poll = candidate;
            }
        }
        if (poll == null || parts.length != 3 || !parts[2].equals("results")) {
            request.error(404, 2, "No poll " + parts[1]);
            return;
        }
        Map<String, Object> votes = (Map<String, Object>) poll.computeIfAbsent("votes", k -> new java.util.LinkedHashMap<>());
        if (request.method.equals("POST")) {
            Object chosen = request.params.get("poll_choice_id");
            List<Object> ids = chosen instanceof List ? (List<Object>) chosen : chosen == null ? List.of() : List.of(chosen);
            if (ids.isEmpty()) {
                request.error(400, 3, "poll_choice_id is required");
                return;
            }
            for (Object id : ids) {
                for (Map<String, Object> choice : (List<Map<String, Object>>) poll.get("choices")) {
                    if (choice.get("poll_choice_id").toString().equals(id.toString())) {
                        votes.put(username + "/" + id, choice.get("text"));
                    }
                }
            }
            request.json(200, Map.of("status", "ok"));
            return;
        }
        Map<String, Object> results = new java.util.LinkedHashMap<>();
        for (Map<String, Object> choice : (List<Map<String, Object>>) poll.get("choices")) {
            results.put(choice.get("text").toString(), java.util.Collections.frequency(votes.values(), choice.get("text")));
        }
        request.json(200, results);
    }
}
