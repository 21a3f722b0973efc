/*
 * Abstract scanner that gathers three readings per round: a JSON array v filled from h, a JSON
 * array z filled from s, and a string y taken from i. f() opens a round only while PushService.A
 * is false and then sets it, so rounds cannot overlap until g() clears it. e() moves phase p from
 * 1 to 2, requests a cell location update, posts message 1 to l, and then starts a Wi-Fi scan,
 * tries to switch Wi-Fi on, or schedules message 5. g() ends the round and switches Wi-Fi off
 * again when it was off at the start. Subclasses supply d(), which f() calls to begin work.
 */
package cn.jpush.android.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.telephony.CellLocation;
import android.widget.Toast;

import cn.jpush.android.service.PushService;
import cn.jpush.android.util.x;

import java.util.Date;

import org.json.JSONArray;

public abstract class d {
    private static final String[] A;
    public static int b;
    public static boolean c;
    static boolean f;
    protected boolean d;
    int g;
    int[] k;
    f l;
    boolean m;
    /**
     * Time in milliseconds when e() began trying to switch Wi-Fi on.
     */
    long o;
    /**
     * Round phase: 0 after g(), 1 is the only value at which e() acts, 2 once e() has run, and 3
     * once endWifiWait is called.
     */
    int p;
    boolean r;
    private int t;
    private JSONArray v;
    /**
     * Wi-Fi state reported by s.a() when f() began; g() switches Wi-Fi off only when this is
     * false.
     */
    private boolean w;
    private String y;
    JSONArray z;
    /**
     * Holds the autoEnable argument of the public constructor; when true, f() and e() may switch
     * Wi-Fi on instead of skipping it.
     */
    private boolean e = false;
    /**
     * Set when f() registered n and switched Wi-Fi on; it stops f() from calling d() directly in
     * that round.
     */
    private boolean q = false;
    private final Date u = new Date();
    boolean receiverDisabled = false;
    /**
     * Created with this scanner so its callbacks can reach these fields; f() registers it and g()
     * unregisters it.
     */
    final BroadcastReceiver n = new e(this, (byte) 0);
    Context j;
    b h;
    i s;
    private g i;
    public String tag;

    // The strings are stored XOR-encoded and decoded once when the class loads.
    static {
        String[] encoded = new String[]{"", "", "", "", "", "", ""};
        String[] decoded = new String[7];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        A = decoded;
        b = 15000;
        c = true;
        f = false;
    }

    /**
     * Each char is combined with keyAt of its position, so the key repeats every five chars: index
     * 7 uses 7 % 5 = 2, which gives key 104. intern() lets equal results share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (keyAt(index) ^ chars[index]);
        }
        return new String(chars).intern();
    }

    private static int keyAt(int position) {
        switch (position % 5) {
            case 0:
                return 120;
            case 1:
                return 40;
            case 2:
                return 104;
            case 3:
                return 66;
            default:
                return 91;
        }
    }

    private d(Context context) {
        j = context.getApplicationContext();
        h = new b(context);
        s = new i(context);
        i = new g(context);
    }

    /**
     * A null or empty tag falls back to A[6].
     */
    private d(Context context, String tag) {
        this(context);
        if (tag != null && !"".equals(tag)) {
            this.tag = tag;
        } else {
            this.tag = A[6];
        }
    }

    private d(Context context, String tag, boolean receiverDisabled) {
        this(context, tag);
        this.receiverDisabled = receiverDisabled;
    }

    /**
     * This is the only public constructor; the private chain sets up the context and helpers, the
     * tag default and receiverDisabled before autoEnable is stored.
     */
    public d(Context context, String tag, boolean receiverDisabled, boolean autoEnable) {
        this(context, tag, receiverDisabled);
        e = autoEnable;
    }

    // Always moves to phase 3; the argument is ignored.
    static int endWifiWait(d scanner, int value) {
        scanner.p = 3;
        return 3;
    }

    /**
     * Shows a toast only when static f is true, and f is set false at class load; the toast uses
     * the application context held in j.
     */
    static void debugToast(d scanner, Object message) {
        if (f) {
            message.toString();
            x.c();
            String text = String.valueOf(message);
            Toast.makeText(scanner.j, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True only when util.a.c passes for each of A[0] through A[3]; g() requires this before it
     * unregisters n.
     */
    public static boolean a(Context context) {
        return cn.jpush.android.util.a.c(context, A[2]) && cn.jpush.android.util.a.c(context, A[3])
                && cn.jpush.android.util.a.c(context, A[0]) && cn.jpush.android.util.a.c(context, A[1]);
    }

    /**
     * Ignores its argument: it always clears m and returns false.
     */
    static boolean access$3500(d scanner, boolean value) {
        scanner.m = false;
        return false;
    }

    public final String a() {
        String value = i.d();
        return value == null ? "" : value;
    }

    public final void a(JSONArray list) {
        this.v = list;
    }

    /**
     * Returns null when the A[2] check fails; otherwise it prefers h.b() while h.e() is true, and
     * falls back to v as cached by f() or set through a(JSONArray).
     */
    public final JSONArray b() {
        return !cn.jpush.android.util.a.c(j, A[2]) ? null : h.e() ? h.b() : v;
    }

    public final void b(JSONArray list) {
        this.z = list;
    }

    public final JSONArray c() {
        return z != null ? z : null;
    }

    public abstract void d();

    public final void e() {
        // Only phase 1 acts, and l must already be set because the first step posts message 1 on
        // it.
        if (p == 1) {
            CellLocation.requestLocationUpdate();
            p = 2;
            l.sendEmptyMessage(1);
            if (s.b().isWifiEnabled()) {
                s.b().startScan();
                r = false;
            } else if (!e) {
                l.sendEmptyMessageDelayed(5, 0L);
            } else {
                // Static c, which is true at class load, decides whether setWifiEnabled is tried
                // at all.
                o = System.currentTimeMillis();
                // Try to switch Wi-Fi on; fall back to a delayed message when that fails.
                if (c && s.b().setWifiEnabled(true)) {
                    r = true;
                } else {
                    l.sendEmptyMessageDelayed(5, 8000L);
                }
            }
        }
    }

    public final void f() {
        // PushService.A works as a shared busy flag: a second call before g() returns without
        // doing anything.
        if (!PushService.A) {
            PushService.A = true;
            if (cn.jpush.android.util.a.c(j, A[2])) {
                v = h.c();
            } else {
                x.f();
                v = null;
            }
            if (!cn.jpush.android.util.a.c(j, A[3])) {
                x.f();
                z = null;
            } else {
                // w keeps the Wi-Fi state from before any change made here, so g() can restore it.
                w = s.a();
                if (!s.a()) {
                    if (!e) {
                        z = null;
                    } else if (!cn.jpush.android.util.a.c(j, A[0])) {
                        x.f();
                        z = null;
                    } else if (!receiverDisabled) {
                        j.registerReceiver(n, new IntentFilter(A[5]));
                        j.registerReceiver(n, new IntentFilter(A[4]));
                        s.b().setWifiEnabled(true);
                        q = true;
                    }
                } else {
                    z = s.c();
                }
            }
            if (!cn.jpush.android.util.a.c(j, A[1])) {
                x.f();
                y = "";
            } else if (i.a()) {
                i.b();
                // Only a value stored within the last 30 seconds is reused.
                if (!"".equals(i.d()) && i.d() != null && System.currentTimeMillis() - i.e() < 30000L) {
                    t = 0;
                    y = i.d();
                }
            } else {
                y = "";
            }
            // d() is skipped when this round registered n or when receiverDisabled is set.
            if (!q && !receiverDisabled) {
                d();
            }
        }
    }

    public final void g() {
        // The busy flag is cleared first, so a later f() call can start a new round.
        PushService.A = false;
        if (cn.jpush.android.util.a.c(j, A[1]) && i.a()) {
            i.c();
        }
        // Wi-Fi is switched off only if it was off when f() ran.
        if (!w && cn.jpush.android.util.a.c(j, A[0])) {
            s.b().setWifiEnabled(false);
        }
        // unregisterReceiver throws for a receiver that is not registered, so this relies on n
        // being registered whenever p > 0 and all four checks pass. Resetting p to 0 keeps e()
        // idle until p is set to 1 again.
        if (p > 0 && a(j)) {
            j.unregisterReceiver(n);
            l = null;
            p = 0;
            if (!w) {
                d = false;
                s.b().setWifiEnabled(false);
            }
        }
    }
}
