package cn.jpush.android.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;

/**
 * The scanner's receiver for the Wi-Fi broadcasts it registers for while it switched Wi-Fi on: once Wi-Fi
 * is on it asks for a scan, and once the scan has results it hands them to the scanner and calls d().
 */
final class e extends BroadcastReceiver {
    private final d a;

    e(d scanner, byte unused) {
        a = scanner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while Wi-Fi is still off are ignored. A later broadcast is
        // expected.
        if (!a.s.a()) {
            return;
        }
        JSONArray list = a.s.c();
        // With no results yet, ask for another scan and wait for the next broadcast. A null list,
        // from a JSON failure, is handled the same way.
        if (list == null || list.length() == 0) {
            a.s.b().startScan();
            return;
        }
        // The results are stored on the scanner before d() runs, so d() sees them.
        a.z = list;
        d.debugToast(a, list);
        a.d();
    }
}
