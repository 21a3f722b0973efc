/*
 * Runs the U8 plug-in flow once and prints each step instead of asserting: init, login and pay
 * pages answered by the stub server through the jadr bridge, the float button across pause and
 * resume, and the exit page with System.exit trapped by Host.exits. page() prints only the results
 * a page added, by noting the results count before it.
 */
package examples;

import android.view.View;

import com.u8.sdk.Host;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import branotia.mobile.game.sdk.ui.H5WebActivity;

/**
 * Starts the com.u8.sdk plug-in (LHHUser, LHHPay) in the U8 host stand-in against the stand-in
 * server, and plays the H5 pages' part: it loads each page from the server and hands its answer to
 * the jadr bridge. Prints what the screen shows and the results the game gets.
 */
@RunWith(RobolectricTestRunner.class)
public class U8PluginExample {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        System.out.println("stand-in server: " + host.server.url());

        host.startPlugin("lhh-demo-appkey");
        Host.waitFor(() -> !host.results.isEmpty());
        // Looked up once; the same view is checked again after pause and resume.
        View button = Host.floatButton();
        System.out.println("init -> " + host.results + "; float button "
                + (button != null && button.getVisibility() == View.VISIBLE ? "shown" : "not shown"));

        U8SDK.getInstance().login();
        page(host, "login");

        U8SDK.getInstance().pay(new PayParams(600, "s1", "game-order-1"));
        page(host, "pay");

        U8SDK.getInstance().onPause();
        System.out.println("host paused -> float button " + (button.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        U8SDK.getInstance().onResume();
        System.out.println("host resumed -> float button " + (button.getVisibility() == View.VISIBLE ? "shown" : "hidden"));

        U8SDK.getInstance().exit();
        H5WebActivity exit = Host.openPage();
        System.out.println("exit page shows " + Host.url(exit));
        String answer = Host.fetch(Host.url(exit));
        System.out.println("exit page answers " + answer);
        // Any exit the callback attempts is stopped and reported, so the test JVM keeps running.
        boolean exited = Host.exits(() -> Host.jadr(exit).exitCallback(answer));
        System.out.println("exit page closed: " + exit.isFinishing() + "; game activity finished: "
                + host.activity.isFinishing() + "; process exit called: " + exited);
        System.out.println("results: " + host.results);
        host.server.stop();
    }

    private static void page(Host host, String name) throws Exception {
        // Results recorded before this page, so the sublist printed below holds only this page's.
        int before = host.results.size();
        H5WebActivity page = Host.openPage();
        String url = Host.url(page);
        System.out.println(name + " page shows " + url);
        String answer = Host.fetch(url);
        System.out.println(name + " page answers " + answer);
        if (name.equals("login")) {
            Host.jadr(page).loginCallback(answer);
        } else {
            Host.jadr(page).payCallback(answer);
        }
        // Runs tasks the callback posted to the main looper before checking whether the page
        // closed.
        Host.idle();
        System.out.println(name + " page closed: " + page.isFinishing() + "; results: " + host.results.subList(before, host.results.size()));
    }
}
