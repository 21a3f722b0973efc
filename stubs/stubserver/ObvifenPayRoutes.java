/*
 * Stand-in for the obvifen platform's charge api, card order query and the tenpay cashier page
 * (not the real server). Orders live in memory. Nothing is ever paid unless a test calls
 * markPaid(orderNo): the cashier page and the card query answer unpaid.
 * <ul>
 * <li>/api/charge.php ac alipay_charge, tenpay_charge, upmp_charge: {"code":0,"message":"<order>"};
 * ac szf_charge: the card code in "message" (200 accepted for review); ac pay_record: kept.</li>
 * <li>/api/card_query.php: one "key=value" line per field of the card order (r1_Code=1 when paid),
 * nothing for an unknown order.</li>
 * <li>/tenpay/pay.php?order_no=..: the cashier page, linking to /tenpay/return.php?pay_result=..</li>
 * </ul>
  */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Orders, the paid set and the pay records live in static collections shared by every server until
 * reset, guarded by the class lock. charge checks the ticket, the user and the money, then issues
 * an order number, a cashier link or a card code. query and cashier read those same orders.
 */
public class ObvifenPayRoutes {

    static final Map<String, Map<String, String>> orders = new HashMap<>();
    static final Set<String> paid = new HashSet<>();
    static final List<Map<String, String>> records = new ArrayList<>();
    private static int next = 1000;

    public static synchronized void markPaid(String orderNo) {
        paid.add(orderNo);
    }

    public static synchronized List<Map<String, String>> records() {
        return new ArrayList<>(records);
    }

    public static synchronized void reset() {
        orders.clear();
        paid.clear();
        records.clear();
    }

    private static synchronized String newOrder(Map<String, String> params, String orderNo) {
        if (orderNo == null) {
            // The generated number is the clock millis followed by the counter, so millis 5 with
            // next 1000 gives "51000".
            orderNo = String.valueOf(System.currentTimeMillis()) + (next++);
        }
        orders.put(orderNo, new LinkedHashMap<>(params));
        return orderNo;
    }

    private static byte[] text(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] charge(Map<String, String> params, HttpExchange exchange) throws Exception {
        String ac = String.valueOf(params.get("ac"));
        if (!ObvifenRoutes.signed(params)) {
            return ac.equals("szf_charge") ? ObvifenRoutes.answer(1, 102) : ObvifenRoutes.answer(-1, "ticket error");
        }
        if (ac.equals("pay_record")) {
            synchronized (ObvifenPayRoutes.class) {
                records.add(new LinkedHashMap<>(params));
                return ObvifenRoutes.answer(0, new JSONObject().put("count", records.size()));
            }
        }
        String user = params.get("plat_user_name");
        if (user == null || user.isEmpty() || params.get("uid") == null) {
            return ac.equals("szf_charge") ? ObvifenRoutes.answer(1, 103) : ObvifenRoutes.answer(2, "user error");
        }
        int money;
        try {
            money = Integer.parseInt(params.get("money"));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (money <= 0) {
            return ac.equals("szf_charge") ? ObvifenRoutes.answer(1, 104) : ObvifenRoutes.answer(3, "money error");
        }
        switch (ac) {
        case "alipay_charge": {
            String orderNo = newOrder(params, null);
            return ObvifenRoutes.answer(0, new JSONObject().put("order_no", orderNo).put("money", money)
                    .put("item_desc", params.get("item_desc")).put("user", user));
        }
        case "tenpay_charge": {
            String orderNo = newOrder(params, null);
            String host = exchange.getRequestHeaders().getFirst("Host");
            return ObvifenRoutes.answer(0, new JSONObject().put("url", host + "/tenpay/pay.php?order_no=" + orderNo));
        }
        case "upmp_charge":
            return ObvifenRoutes.answer(0, new JSONObject().put("tn", newOrder(params, null)));
        case "szf_charge":
            int code = cardCode(params, money);
            if (code == 200) {
                // Card orders are keyed by the card number itself, which is why cardCode answers
                // 109 when the same sn comes again.
                newOrder(params, params.get("sn"));
            }
            return ObvifenRoutes.answer(code == 200 ? 0 : 1, code);
        default:
            return ObvifenRoutes.answer(4, "unknown ac");
        }
    }

    /** 101 missing field, 105/106 number or password not digits, 107 card type, 109 card used, 908 face value. */
    private static synchronized int cardCode(Map<String, String> params, int money) {
        String sn = params.get("sn");
        String pwd = params.get("card_pwd");
        String type = params.get("card_type");
        String face = params.get("cardMoney");
        if (sn == null || sn.isEmpty() || pwd == null || pwd.isEmpty() || type == null) {
            return 101;
        }
        if (!sn.matches("[0-9]{10,20}")) {
            return 105;
        }
        if (!pwd.matches("[0-9]{6,20}")) {
            return 106;
        }
        if (!type.matches("[012]")) {
            return 107;
        }
        if (orders.containsKey(sn)) {
            return 109;
        }
        // The face value is compared with money divided by 100 using integer division: money 5000
        // and 5099 both need cardMoney "50".
        if (face != null && !face.isEmpty() && !face.equals(String.valueOf(money / 100))) {
            return 908;
        }
        return 200;
    }

    static synchronized byte[] query(Map<String, String> params) {
        if (!ObvifenRoutes.signed(params)) {
            return null;
        }
        String orderNo = params.get("order_id");
        Map<String, String> order = orders.get(orderNo);
        if (order == null || !order.get("plat_user_name").equals(params.get("plat_user_name"))) {
            return new byte[0];
        }
        return text("r0_Cmd=card_query\nr1_Code=" + (paid.contains(orderNo) ? 1 : 0) + "\nr2_Order=" + orderNo
                + "\nr3_Amt=" + order.get("money") + "\n");
    }

    static synchronized byte[] cashier(Map<String, String> params, HttpExchange exchange) {
        String orderNo = params.get("order_no");
        if (exchange.getRequestURI().getPath().endsWith("/return.php")) {
            return text("order " + orderNo + ": " + params.get("pay_result"));
        }
        Map<String, String> order = orders.get(orderNo);
        if (order == null) {
            return null;
        }
        String result = paid.contains(orderNo) ? "success" : "fail";
        return text("<html><body><p>Tenpay stand-in: order " + orderNo + ", " + order.get("money") + " fen</p>"
                + "<a href=\"/tenpay/return.php?order_no=" + orderNo + "&pay_result=" + result + "\">done</a>"
                + "</body></html>");
    }

    static void register(StubServer server) {
        server.route("/api/charge.php", (params, body, exchange) -> {
            try {
                return charge(params, exchange);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        server.route("/api/card_query.php", (params, body, exchange) -> query(params));
        server.route("/tenpay/", (params, body, exchange) -> cashier(params, exchange));
    }
}
