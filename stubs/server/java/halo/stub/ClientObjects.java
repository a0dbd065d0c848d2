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
}
