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
        return false;
    }

    // ---- polls ---------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private void polls(BackendServer.Request request, String[] parts, String username) throws IOException {
        List<Map<String, Object>> polls = (List<Map<String, Object>>) backend.data().getOrDefault("polls", List.of());
        if (parts.length == 1) {
            int start = request.param("start") == null ? 0 : Integer.parseInt(request.param("start"));
            int size = request.param("size") == null ? polls.size() : Integer.parseInt(request.param("size"));
            List<Map<String, Object>> page = start >= polls.size() ? List.of()
                    : polls.subList(start, Math.min(polls.size(), start + Math.max(size, 0)));
            if (page.isEmpty()) {
                request.empty(204);
            } else {
                request.json(200, page);
            }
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
