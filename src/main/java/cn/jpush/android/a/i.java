/*
 * Wraps the Wi-Fi manager, taken from the application context, to report whether Wi-Fi is on and
 * to turn the latest scan results into a JSON array of ssid, bssid and level.
 */
package cn.jpush.android.a;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Wi-Fi: its state and the access points of the last scan. */
final class i {
    private final WifiManager a;

    i(Context context) {
        a = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    boolean a() {
        return a.isWifiEnabled();
    }

    WifiManager b() {
        return a;
    }

    JSONArray c() {
        JSONArray list = new JSONArray();
        try {
            for (ScanResult result : a.getScanResults()) {
                list.put(new JSONObject().put("ssid", result.SSID).put("bssid", result.BSSID).put("level", result.level));
            }
        } catch (JSONException ex) {
            // A failure on any one entry discards the whole list.
            return null;
        }
        return list;
    }
}
