/*
 * Stand-in for the obvifen platform's switch, log, statistics and role-report endpoints (not the
 * real server). Every request's ticket is checked with the key the stand-in holds (ticketKey); each
 * accepted request is kept in memory (received) and answered {"code":0,"message":"<json string>"}.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class ObvifenRoutes {

    /** The ticket key of the stand-in: the placeholder the SDK starts with unless a run sets another. */
    public static volatile String ticketKey = "YOUR_TICKET_KEY";

    /** The switches channel_conf_switch answers with; a run may change them. */
    public static final Map<String, String> switches = new HashMap<>();

    /** Accepted requests per route name (channel_conf_switch, log, statistics, statis_role). */
    public static final Map<String, List<Map<String, String>>> received = new HashMap<>();

    static {
        reset();
    }

    /** Forgets the received requests and puts the switches back to charge on, log off. */
    public static synchronized void reset() {
        received.clear();
        switches.clear();
        switches.put("charge_switch", "1");
        switches.put("reyun_switch", "0");
        switches.put("web_pay", "0");
        switches.put("open_log", "0");
    }

    public static synchronized List<Map<String, String>> received(String name) {
        return new ArrayList<>(received.getOrDefault(name, new ArrayList<>()));
    }

    /**
     * True when params' ticket is the md5 of its other fields (less unsignedKeys) sorted by name as
     * "k=v&k=v", followed by ticketKey.
     */
    public static boolean signed(Map<String, String> params, String... unsignedKeys) {
        Map<String, String> sorted = new TreeMap<>(params);
        sorted.remove("ticket");
        sorted.keySet().removeAll(Arrays.asList(unsignedKeys));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(text.append(ticketKey).toString()).equals(params.get("ticket"));
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] answer(int code, Object message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static synchronized int keep(String name, Map<String, String> params) {
        List<Map<String, String>> list = received.computeIfAbsent(name, k -> new ArrayList<>());
        list.add(new LinkedHashMap<>(params));
        return list.size();
    }

    private static void add(StubServer server, String path, String name, String... unsignedKeys) {
        server.route(path, (params, body, exchange) -> {
            if (!signed(params, unsignedKeys)) {
                return answer(-1, "ticket error");
            }
            int count = keep(name, params);
            JSONObject message = new JSONObject();
            try {
                if (name.equals("channel_conf_switch")) {
                    synchronized (ObvifenRoutes.class) {
                        for (Map.Entry<String, String> e : switches.entrySet()) {
                            message.put(e.getKey(), e.getValue());
                        }
                    }
                    message.put("game_id", params.get("game_id"));
                    message.put("channel_id", params.get("channel_id"));
                } else {
                    message.put("ac", params.get("ac"));
                    message.put("count", count);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return answer(0, message);
        });
    }

    static void register(StubServer server) {
        add(server, "/web/api/channel_conf_switch.php", "channel_conf_switch", "imei", "serialnumber", "client_uid");
        add(server, "/web/api/log.php", "log", "imei", "serialnumber", "client_uid");
        add(server, "/api/statistics.php", "statistics", "imei", "serialnumber", "client_uid", "remark");
        add(server, "/api/statis_role.php", "statis_role");
    }
}
