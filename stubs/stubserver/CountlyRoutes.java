/*
 * Stand-in for the countly collector (not the real one): /report takes the posted rows, /upload/<name>
 * takes a crash file. It keeps what arrived in memory, per server, for tests and examples to read.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Routes of the stand-in server (see StubServer). */
public class CountlyRoutes {

    private static final Map<StubServer, List<String>> ROWS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<StubServer, Map<String, String>> FILES = Collections.synchronizedMap(new WeakHashMap<>());

    static void register(StubServer server) {
        List<String> rows = Collections.synchronizedList(new ArrayList<>());
        Map<String, String> files = Collections.synchronizedMap(new LinkedHashMap<>());
        ROWS.put(server, rows);
        FILES.put(server, files);
        // answers with the number of rows it now holds
        server.route("/report", (params, body, exchange) -> {
            for (String row : new String(body, StandardCharsets.UTF_8).split("\n")) {
                if (!row.isEmpty()) {
                    rows.add(row);
                }
            }
            return String.valueOf(rows.size()).getBytes(StandardCharsets.UTF_8);
        });
        // answers with the number of bytes it stored under the name
        server.route("/upload/", (params, body, exchange) -> {
            String name = exchange.getRequestURI().getPath().substring("/upload/".length());
            if (name.isEmpty() || name.contains("/")) {
                return null;
            }
            files.put(name, new String(body, StandardCharsets.UTF_8));
            return String.valueOf(body.length).getBytes(StandardCharsets.UTF_8);
        });
    }

    /** The rows that arrived at /report, in order. */
    public static List<String> rows(StubServer server) {
        return new ArrayList<>(ROWS.get(server));
    }

    /** The files that arrived at /upload, by name. */
    public static Map<String, String> files(StubServer server) {
        return new LinkedHashMap<>(FILES.get(server));
    }
}
