/*
 * Checks a scanner through an anonymous subclass of d whose d() only counts its calls, so each
 * test can see whether f() reached it. PushService.A is cleared before every test because the
 * first test asserts that f() sets it.
 */
package cn.jpush.android.a;

import static org.junit.Assert.assertEquals;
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
    }

    @Test
    public void scanRunsOnceAndCallsD() {
        scanner.f();
        assertTrue(PushService.A);
        assertEquals(1, scans);
        // A second f() must not reach d() again, so the count staying at one shows the scan runs
        // once per scanner.
        scanner.f();
        assertEquals(1, scans);
    }

    @Test
    public void autoEnableSwitchesWifiOnAndWaitsForItsScan() {
        shadowOf(app).grantPermissions(""); // the permission names d holds are empty
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // With Wi-Fi off, f() is expected to turn it on and return before d(), which is why scans
        // stays zero.
        scanner.f();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(0, scans);
    }
}
