package examples;

import android.content.Context;

import cn.jpush.android.a.d;
import cn.jpush.android.service.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Hands cn.jpush.android.a.d a subclass, runs one scan and prints what d() received. d's string table
 * is kept empty, so its permission checks fail and the scan gathers no lists; that is the expected result.
 */
@RunWith(RobolectricTestRunner.class)
public class JpushScanExample {

    /**
     * The subclass only counts and prints each d() call, so the output shows how many calls the
     * two f() calls produced.
     */
    static class Scanner extends d {
        int calls;

        Scanner(Context context) {
            super(context, "example", false, true);
        }

        @Override
        public void d() {
            calls++;
            System.out.println("d() received: location \"" + a() + "\", cells " + b() + ", wifi " + c());
        }
    }

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("all four permissions held: " + d.a(context));
        Scanner scanner = new Scanner(context);
        scanner.f();
        System.out.println("scan running: " + PushService.A);
        // f() is called a second time while the flag printed above is still set.
        scanner.f();
        System.out.println("calls of d() after a second f() while running: " + scanner.calls);
        // The flag is printed again to show its state after g().
        scanner.g();
        System.out.println("after g(), scan running: " + PushService.A);
    }
}
