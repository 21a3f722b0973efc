/*
 * Sends a card-order status query to the user host as a form POST and returns the raw response
 * lines without parsing them. The one instance is created lazily and holds no state, so queryOrder
 * can be called from any thread that may block on the network.
 */
package cn.obvifen.sdk.login.remote;

import android.content.Context;

import cn.obvifen.sdk.api.RequestParams;
import cn.obvifen.sdk.common.utils.SignUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the platform for the state of a card order; the answer is one "key=value" line per field
 * (r1_Code=1 when the card was accepted).
 */
public class PayQueryApi {
	private static PayQueryApi instance;

	private PayQueryApi() {
	}

	public static synchronized PayQueryApi getInstance(Context context) {
		// synchronized on the class, so concurrent first calls still create a single instance.
		if (instance == null) {
			instance = new PayQueryApi();
		}
		return instance;
	}

	public List<String> queryOrder(String orderId) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ac", "card_query");
		map.put("plat_user_name", RequestParams.getInstance().getUserName());
		map.put("order_id", orderId);
		// The ticket is computed over the three fields already in the map, so it must be added
		// last; putting it before signing would sign it too.
		map.put("ticket", SignUtils.sign(map, RequestParams.ticketKey));
		StringBuilder body = new StringBuilder();
		// HashMap order is not fixed, so field order in the body can vary. Entries with a null
		// value, such as a missing user name, are left out. Only values are URL-encoded: order id
		// "A 1" becomes order_id=A+1.
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (e.getValue() != null) {
				body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(RemoteApi.userHost + "/api/card_query.php").openConnection();
		try {
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			// Enabling output makes HttpURLConnection send a POST once the body is written.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			List<String> lines = new ArrayList<String>();
			// For an HTTP error status getInputStream throws an IOException, which reaches the
			// caller; the connection is still closed by finally.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			for (String line; (line = reader.readLine()) != null; ) {
				lines.add(line);
			}
			reader.close();
			return lines;
		} finally {
			conn.disconnect();
		}
	}
}
