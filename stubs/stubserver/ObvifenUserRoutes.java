/*
 * Stand-in for the obvifen platform's user center (not the real server): users live in memory;
 * login, register, speed_register, change_pass and fill_user are checked against them and
 * answered {"code":..,"message":..} as the SDK's tasks parse it; vcode.php draws a new code image.
 * Every request's ticket is checked with ObvifenRoutes.ticketKey.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class ObvifenUserRoutes {

    static class User {
        final String uid;
        String passwordHash;
        String email;

        User(String uid, String passwordHash) {
            this.uid = uid;
            this.passwordHash = passwordHash;
        }
    }

    static final Map<String, User> users = new LinkedHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /** Forgets every user. */
    public static synchronized void reset() {
        users.clear();
    }

    /** Adds a user with a plain password, as register would. */
    public static synchronized String addUser(String name, String password) {
        User user = new User(String.valueOf(10000 + users.size() + 1), ObvifenRoutes.md5(password));
        users.put(name, user);
        return user.uid;
    }

    public static synchronized String email(String name) {
        User user = users.get(name);
        return user == null ? null : user.email;
    }

    static void register(StubServer server) {
        server.route("/api/user_center.php", (params, body, exchange) -> userCenter(params));
        server.route("/api/vcode.php", (params, body, exchange) -> codeImage());
    }

    static synchronized byte[] userCenter(Map<String, String> p) throws java.io.IOException {
        String ac = String.valueOf(p.get("ac"));
        boolean loginForm = ac.equals("login") || ac.equals("register") || ac.equals("speed_register");
        if (!(loginForm ? ObvifenRoutes.signed(p, "imei", "serialnumber", "client_uid") : ObvifenRoutes.signed(p))) {
            return ObvifenRoutes.answer(-1, "ticket error");
        }
        String name = loginForm ? p.get("plat_user_name") : p.get("username");
        User user = name == null ? null : users.get(name);
        switch (ac) {
            case "login":
                if (user == null) {
                    return ObvifenRoutes.answer(-1, "empty_user");
                }
                if (!user.passwordHash.equals(p.get("password"))) {
                    return ObvifenRoutes.answer(-1, "err_user_or_err_pwd");
                }
                return ObvifenRoutes.answer(0, session(user.uid));
            case "register":
                if (user != null) {
                    return ObvifenRoutes.answer(-1, "simple_plat_user_name");
                }
                users.put(name, user = new User(String.valueOf(10000 + users.size() + 1), p.get("password")));
                return ObvifenRoutes.answer(0, session(user.uid));
            case "speed_register":
                do {
                    name = "qd" + (100000 + random.nextInt(900000));
                } while (users.containsKey(name));
                StringBuilder password = new StringBuilder();
                while (password.length() < 8) {
                    password.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
                }
                String uid = addUser(name, password.toString());
                JSONObject message = session(uid);
                put(message, "plat_user_name", name);
                put(message, "pwd", password.toString());
                return ObvifenRoutes.answer(0, message);
            case "change_pass":
                if (user == null) {
                    return ObvifenRoutes.answer(-1, "该用户不存在");
                }
                if (!user.passwordHash.equals(p.get("old_pwd"))) {
                    return ObvifenRoutes.answer(-1, "原密码错误");
                }
                user.passwordHash = p.get("new_pwd");
                return ObvifenRoutes.answer(0, "密码修改成功");
            case "fill_user":
                if (user == null || !user.passwordHash.equals(p.get("password"))) {
                    return ObvifenRoutes.answer(-1, "用户或密码错误");
                }
                String email = String.valueOf(p.get("email"));
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return ObvifenRoutes.answer(-1, "邮箱格式不正确");
                }
                user.email = email;
                return ObvifenRoutes.answer(0, "邮箱绑定成功：" + email);
            default:
                return ObvifenRoutes.answer(-1, "unknown ac " + ac);
        }
    }

    /** uid, a login ticket and the login time in seconds. */
    private static JSONObject session(String uid) {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "ticket", ObvifenRoutes.md5(uid + time + ObvifenRoutes.ticketKey));
        put(json, "time", time);
        return json;
    }

    private static void put(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Segments a..g of each digit, drawn as bars. */
    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
    private static final int[][] BARS = {{4, 2, 12, 3}, {15, 4, 3, 11}, {15, 17, 3, 11}, {4, 27, 12, 3},
            {2, 17, 3, 11}, {2, 4, 3, 11}, {4, 14, 12, 3}};

    static byte[] codeImage() throws java.io.IOException {
        BufferedImage image = new BufferedImage(80, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, 80, 32);
        g.setColor(new Color(0x1C4FA0));
        for (int i = 0; i < 4; i++) {
            int digit = random.nextInt(10);
            for (int s = 0; s < 7; s++) {
                if ((SEGMENTS[digit] >> s & 1) != 0) {
                    g.fillRect(i * 20 + BARS[s][0], BARS[s][1], BARS[s][2], BARS[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
