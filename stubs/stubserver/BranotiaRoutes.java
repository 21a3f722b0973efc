/*
 * Stand-in for the branotia platform (not the real server; see StubServer): the init call, and the
 * H5 pages (login, pay, close) answering with the json the page hands to the SDK's jadr bridge.
 * Holds one registered game; the users logged in are kept in memory. The pay page answers unpaid
 * unless a test's own call marked the game's order paid (markPaid).
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BranotiaRoutes {

    /** The game registered on this server: pid, appkey, pay sign key, id, name. */
    static final int PID = 1001;
    static final String APPKEY = "lhh-demo-appkey";
    static final String PAY_KEY = "YOUR_PAY_ENCRYPT_KEY";
    static final String GAME_ID = "61";
    static final String GAME_NAME = "Demo Game";
    /** Same DES settings as the SDK's DesCipher. */
    static final String DES_KEY = "DES_KEY_", DES_IV = "DES_IV__";

    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger(100);
    private static final Set<String> paid = ConcurrentHashMap.newKeySet();

    /** Marks the game's order (extendsinfo) paid; only a test calls this. */
    public static void markPaid(String extendsinfo) {
        paid.add(extendsinfo);
    }

    static void register(StubServer server) {
        route(server, "/sdkv6/init", params -> {
            boolean known = String.valueOf(PID).equals(params.get("pid")) && APPKEY.equals(params.get("appkey"));
            if (!known) {
                return answer(0, "pid or appkey error", new JSONObject());
            }
            String h5 = server.url() + "/h5/";
            JSONObject data = new JSONObject()
                    .put("gameid", GAME_ID).put("gamename", GAME_NAME)
                    .put("login_url", h5 + "login/").put("pay_url", h5 + "pay")
                    .put("close_url", h5 + "close/").put("buoy_url", h5 + "buoy/")
                    .put("request_url", server.url() + "/sdkv6/").put("is_show_buoy", "1")
                    .put("buoy_icon_remote", 0);
            return answer(1, "ok", data);
        });
        // login page: a quick guest register, then the page's loginCallback json
        route(server, "/h5/login/", params -> {
            int uid = ids.incrementAndGet();
            String username = "guest" + uid, token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(username, token);
            return answer(1, "ok", new JSONObject().put("uid", String.valueOf(uid)).put("username", username).put("token", token));
        });
        // pay page: data = base64(base64(DES(k=v&...))), checked against the sign and the user's token
        route(server, "/h5/pay", params -> {
            Map<String, String> order;
            try {
                order = decrypt(params.get("data").replace(' ', '+'));
            } catch (Exception e) {
                return answer(0, "data error", new JSONObject());
            }
            String sign = md5(order.get("amount") + order.get("extendsinfo") + order.get("gameid") + order.get("pid")
                    + order.get("serverid") + order.get("time") + order.get("token") + order.get("username") + PAY_KEY);
            if (!sign.equals(order.get("sign"))) {
                return answer(0, "sign error", new JSONObject());
            }
            if (order.get("token") == null || !order.get("token").equals(tokens.get(order.get("username")))) {
                return answer(0, "please login", new JSONObject());
            }
            JSONObject data = new JSONObject(order).put("order_id", "BR" + ids.incrementAndGet());
            return paid.contains(order.get("extendsinfo")) ? answer(1, "ok", data) : answer(0, "unpaid", data);
        });
        route(server, "/h5/close/", params -> answer(1, "ok", new JSONObject()));
    }

    private interface Page {
        byte[] answer(Map<String, String> params) throws Exception;
    }

    private static void route(StubServer server, String path, Page page) {
        server.route(path, (params, body, exchange) -> {
            try {
                return page.answer(params);
            } catch (Exception e) {
                return null;
            }
        });
    }

    private static byte[] answer(int state, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("state", state).put("msg", msg).put("data", data)
                .toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> decrypt(String data) throws Exception {
        byte[] des = Base64.getDecoder().decode(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY.getBytes())),
                new IvParameterSpec(DES_IV.getBytes()));
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : new String(cipher.doFinal(des), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
