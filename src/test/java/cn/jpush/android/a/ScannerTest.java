package cn.jpush.android.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

import cn.jpush.android.service.PushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private int scans;
    private final d scanner = new d(app, "tag", false, true) {
        @Override
        public void d() {
            scans++;
        }
    };

    @Before
    public void setUp() {
        PushService.A = false;
        wifi.setWifiEnabled(false);
    }

    @Test
    public void scanRunsOnceAndCallsD() {
        scanner.f();
        assertTrue(PushService.A);
        assertEquals(1, scans);
        scanner.f();
        assertEquals(1, scans);
    }

    @Test
    public void endClearsTheFlagAndLeavesWifiAndReceiversAlone() {
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        scanner.f();
        scanner.g();
        assertFalse(PushService.A);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
        scanner.f();
        assertEquals(2, scans);
    }

    @Test
    public void withTheHiddenPermissionNamesNothingIsGathered() {
        scanner.f();
        assertEquals("", scanner.a());
        assertNull(scanner.b());
        assertNull(scanner.c());
        assertFalse(d.a(app));
    }
}
