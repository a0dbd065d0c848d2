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
        Map<String, Object> type = type(parts[1]);
        if (type == null) {
            request.error(404, 2, "No client object type " + parts[1]);
            return true;
        }
        List<Map<String, Object>> rows = rows(parts[1]);
        if (parts.length == 2) {
            typeCall(request, type, rows);
        } else if (parts.length == 3 && parts[2].equals("update") && request.method.equals("POST")) {
            for (Map<String, Object> row : matching(request, type, rows)) {
                putValues(row, request.params);
            }
            request.json(200, true);
        } else if (parts.length == 4) {
            related(request, type, rows, parts);
        } else {
            rowCall(request, type, rows, parts[2]);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> rows(String typeName) {
        return (List<Map<String, Object>>) ((Map<String, Object>) backend.data()
                .computeIfAbsent("client_objects", k -> new java.util.LinkedHashMap<>()))
                .computeIfAbsent(typeName, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> type(String name) {
        for (Map<String, Object> candidate : (List<Map<String, Object>>) backend.data().getOrDefault("client_object_types", List.of())) {
            if (candidate.get("name").equals(name)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * services/<type>: the schema (metadata=true), a new row (POST), and for the rows the query
     * selects: their count (HEAD, in Content-Length, where the SDK reads it), their removal
     * (DELETE) or one page of them (GET).
     */
    private void typeCall(BackendServer.Request request, Map<String, Object> type, List<Map<String, Object>> rows) throws IOException {
        if ("true".equals(request.param("metadata"))) {
            request.json(200, type.get("schema"));
        } else if (request.method.equals("POST")) {
            Object row = create(type, rows, request.params);
            if (row instanceof String) {
                request.error(400, 4, (String) row);
            } else {
                request.json(200, row);
            }
        } else {
            List<Map<String, Object>> matching = matching(request, type, rows);
            if (request.method.equals("HEAD")) {
                request.exchange.getResponseHeaders().set("Content-Length", String.valueOf(matching.size()));
                request.empty(200);
            } else if (request.method.equals("DELETE")) {
                rows.removeAll(matching);
                request.json(200, Map.of("deleted", matching.size()));
            } else {
                if (near(request)) {
                    // the distance travels in "size": the whole selection is one page
                    request.params.remove("size");
                }
                request.page(select(request, matching));
            }
        }
    }

    /** Adds a row with the next id; the error text instead when a required field is missing. */
    @SuppressWarnings("unchecked")
    private Object create(Map<String, Object> type, List<Map<String, Object>> rows, Map<String, Object> values) {
        for (Map<String, Object> field : (List<Map<String, Object>>) type.get("schema")) {
            if (Boolean.TRUE.equals(field.get("required")) && values.get(field.get("name")) == null) {
                return "Missing required field " + field.get("name");
            }
        }
        long id = 0;
        for (Map<String, Object> row : rows) {
            id = Math.max(id, Long.parseLong(row.get("id").toString()));
        }
        Map<String, Object> row = new java.util.LinkedHashMap<>(values);
        row.put("id", id + 1);
        rows.add(row);
        return row;
    }

    private static void putValues(Map<String, Object> row, Map<String, Object> values) {
        for (Map.Entry<String, Object> change : values.entrySet()) {
            if (!change.getKey().equals("id")) {
                row.put(change.getKey(), change.getValue());
            }
        }
    }

    /**
     * The rows a query selects: a schema field given as a parameter must be equal, each filter
     * ("field op value", op one of eq ne gt ge lt le like) must hold, and with latitude and
     * longitude a row must lie within "size" kilometres of that point.
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> matching(BackendServer.Request request, Map<String, Object> type, List<Map<String, Object>> rows) {
        List<String> conditions = new ArrayList<>();
        boolean near = near(request);
        for (Map<String, Object> field : (List<Map<String, Object>>) type.get("schema")) {
            String name = field.get("name").toString();
            if (request.param(name) != null && request.params.get(name) instanceof String && !(near && name.matches("latitude|longitude"))) {
                conditions.add(name + " eq " + request.param(name));
            }
        }
        Object filters = request.params.get("filter");
        if (filters != null) {
            conditions.addAll(filters instanceof List ? (List<String>) filters : List.of(filters.toString()));
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            boolean keep = !near || row.get("latitude") != null && distanceKm(row, request) <= Double.parseDouble(request.param("size"));
            for (String condition : conditions) {
                keep &= holds(row, condition.split(" ", 3));
            }
            if (keep) {
                result.add(row);
            }
        }
        return result;
    }

    private static boolean near(BackendServer.Request request) {
        return request.param("latitude") != null && request.param("longitude") != null;
    }

    private static boolean holds(Map<String, Object> row, String[] condition) {
        Object value = row.get(condition[0]);
        String wanted = condition.length > 2 ? condition[2] : null;
        if (condition[1].equals("like")) {
            return value != null && value.toString().toLowerCase().contains(wanted.replace("%", "").toLowerCase());
        }
        int order;
        try {
            order = value == null || wanted == null ? (value == wanted ? 0 : 1)
                    : Double.compare(Double.parseDouble(value.toString()), Double.parseDouble(wanted));
        } catch (NumberFormatException e) {
            order = value.toString().compareTo(wanted);
        }
        switch (condition[1]) {
            case "eq": return order == 0;
            case "ne": return order != 0;
            case "gt": return order > 0;
            case "ge": return order >= 0;
            case "lt": return order < 0;
            case "le": return order <= 0;
            default: throw new IllegalArgumentException("Unknown filter operator " + condition[1]);
        }
    }

    private static double distanceKm(Map<String, Object> row, BackendServer.Request request) {
        double lat1 = Math.toRadians(Double.parseDouble(row.get("latitude").toString()));
        double lat2 = Math.toRadians(Double.parseDouble(request.param("latitude")));
        double dLon = Math.toRadians(Double.parseDouble(request.param("longitude")) - Double.parseDouble(row.get("longitude").toString()));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** The rows in the order the query asks for (order_field, order_directive), cut to its fields. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> select(BackendServer.Request request, List<Map<String, Object>> rows) {
        List<Map<String, Object>> result = new ArrayList<>(rows);
        String order = request.param("order_field");
        if (order != null) {
            result.sort(java.util.Comparator.comparing(row -> String.valueOf(row.get(order))));
            if ("desc".equalsIgnoreCase(request.param("order_directive"))) {
                java.util.Collections.reverse(result);
            }
        }
        Object fields = request.params.get("fields");
        if (fields != null) {
            List<Object> names = fields instanceof List ? (List<Object>) fields : List.of(fields);
            for (int i = 0; i < result.size(); i++) {
                Map<String, Object> cut = new java.util.LinkedHashMap<>();
                cut.put("id", result.get(i).get("id"));
                for (Object name : names) {
                    cut.put(name.toString(), result.get(i).get(name.toString()));
                }
                result.set(i, cut);
            }
        }
        return result;
    }

    /** services/<type>/<id>/<related>: the rows linked to that row (GET), a new linked row (POST). */
    @SuppressWarnings("unchecked")
    private void related(BackendServer.Request request, Map<String, Object> type, List<Map<String, Object>> rows, String[] parts) throws IOException {
        Map<String, Object> relatedType = type(parts[3]);
        if (relatedType == null || find(rows, parts[2]) == null) {
            request.error(404, 39, "Object '" + parts[3] + "' is not related to '" + parts[1] + " " + parts[2] + "'");
            return;
        }
        List<Object> links = (List<Object>) ((Map<String, Object>) backend.data()
                .computeIfAbsent("relations", k -> new java.util.LinkedHashMap<>()))
                .computeIfAbsent(parts[1] + "/" + parts[2] + "/" + parts[3], k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        List<Map<String, Object>> relatedRows = rows(parts[3]);
        if (request.method.equals("POST")) {
            Object row = create(relatedType, relatedRows, request.params);
            if (row instanceof String) {
                request.error(400, 4, (String) row);
                return;
            }
            links.add(((Map<String, Object>) row).get("id").toString());
            request.json(200, row);
            return;
        }
        List<Map<String, Object>> linked = new ArrayList<>();
        for (Map<String, Object> row : relatedRows) {
            if (links.contains(row.get("id").toString())) {
                linked.add(row);
            }
        }
        request.page(select(request, linked));
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String id) {
        for (Map<String, Object> candidate : rows) {
            if (candidate.get("id").toString().equals(id)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * services/<type>/<id>: the row (GET; its binary field's bytes when octet-stream is asked
     * for), its update (POST), its removal (DELETE). An id that the key field can't hold is
     * invalid input.
     */
    @SuppressWarnings("unchecked")
    private void rowCall(BackendServer.Request request, Map<String, Object> type, List<Map<String, Object>> rows, String id) throws IOException {
        for (Map<String, Object> field : (List<Map<String, Object>>) type.get("schema")) {
            if (Boolean.TRUE.equals(field.get("key")) && "NUMERIC".equals(field.get("data_type")) && !id.matches("\\d+")) {
                request.error(400, 22, "Invalid Input " + id + " for field " + field.get("name"));
                return;
            }
        }
        Map<String, Object> row = find(rows, id);
        if (row == null) {
            request.error(404, 2, "No " + type.get("name") + " " + id);
        } else if (request.method.equals("DELETE")) {
            rows.remove(row);
            request.json(200, Map.of("deleted", id));
        } else if (request.method.equals("POST")) {
            putValues(row, request.params);
            request.json(200, row);
        } else if (String.valueOf(request.header("Accept")).contains("octet-stream")) {
            Object bytes = null;
            for (Map<String, Object> field : (List<Map<String, Object>>) type.get("schema")) {
                if ("FILE".equals(field.get("data_type")) && (request.param("field") == null || request.param("field").equals(field.get("name")))) {
                    bytes = row.get(field.get("name").toString());
                }
            }
            if (bytes == null) {
                request.error(404, 2, "No binary field on " + type.get("name") + " " + id);
            } else {
                request.bytes(200, "application/octet-stream", java.util.Base64.getDecoder().decode(bytes.toString()));
            }
        } else {
            request.json(200, row);
        }
    }

    /**
     * bulk/<type>[/update|/upsert|/delete]: the rows of an uploaded file (the multipart "file"
     * part, format csv with a header line, or json) created, updated, upserted or removed by id.
     */
    @SuppressWarnings("unchecked")
    void bulk(BackendServer.Request request, String[] parts) throws IOException {
        Map<String, Object> type = parts.length > 1 ? type(parts[1]) : null;
        String file = request.part("file");
        if (type == null || file == null) {
            request.error(400, 3, "A client object type and a file are required");
            return;
        }
        List<Map<String, Object>> records = new ArrayList<>();
        if ("json".equals(request.param("format"))) {
            records = BackendServer.JSON.readValue(file, List.class);
        } else {
            String[] lines = file.trim().split("\\r?\\n");
            String[] header = lines[0].split(",");
            for (int i = 1; i < lines.length; i++) {
                String[] cells = lines[i].split(",", -1);
                Map<String, Object> record = new java.util.LinkedHashMap<>();
                for (int c = 0; c < header.length && c < cells.length; c++) {
                    record.put(header[c].trim(), cells[c].trim());
                }
                records.add(record);
            }
        }
        String operation = parts.length > 2 ? parts[2] : "create";
        List<Map<String, Object>> rows = rows(parts[1]);
        int done = 0;
        for (Map<String, Object> record : records) {
            Map<String, Object> row = record.get("id") == null ? null : find(rows, record.get("id").toString());
            if (operation.equals("delete")) {
                done += row != null && rows.remove(row) ? 1 : 0;
            } else if (row != null && !operation.equals("create")) {
                putValues(row, record);
                done++;
            } else if (!operation.equals("update") && !(create(type, rows, record) instanceof String)) {
                done++;
            }
        }
        request.json(200, Map.of("operation", operation, "count", done));
    }

    // ---- polls ---------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private void polls(BackendServer.Request request, String[] parts, String username) throws IOException {
        List<Map<String, Object>> polls = (List<Map<String, Object>>) backend.data().getOrDefault("polls", List.of());
        if (parts.length == 1) {
            // the app's own polls; those of one object (object, object_id) split by whether the user answered
            String object = request.param("object");
            List<Map<String, Object>> open = new ArrayList<>();
            List<Map<String, Object>> responded = new ArrayList<>();
            for (Map<String, Object> poll : polls) {
                if (object == null ? poll.get("object") == null : object.equals(poll.get("object"))
                        && (request.param("object_id") == null || request.param("object_id").equals(String.valueOf(poll.get("object_id"))))) {
                    boolean answered = ((Map<String, Object>) poll.getOrDefault("votes", Map.of())).keySet().stream()
                            .anyMatch(vote -> vote.startsWith(username + "/"));
                    (answered ? responded : open).add(poll);
                }
            }
            if (object == null) {
                open.addAll(responded);
                request.page(open);
            } else {
                request.json(200, Map.of("open", open, "responded", responded));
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
