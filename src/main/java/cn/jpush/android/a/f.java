package cn.jpush.android.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The scanner's handler: message 5 means Wi-Fi gave no results in time, so the scan ends with what it has. */
final class f extends Handler {
    private final d a;

    f(d scanner) {
        // Uses the main looper, so the timeout is handled on the UI thread whichever thread built
        // the handler.
        super(Looper.getMainLooper());
        a = scanner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other messages, and a 5 that arrives once p is no longer 2, are ignored.
        if (msg.what == 5 && a.p == 2) {
            d.endWifiWait(a, msg.what);
            a.d();
        }
    }
}
