package cn.obvifen.sdk.login.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.obvifen.sdk.QdSdkDemo;
import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.api.RequestParams;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.login.LoginActivity;
import cn.obvifen.sdk.login.remote.RemoteApi;
import stubserver.ObvifenRoutes;
import stubserver.ObvifenUserRoutes;
import stubserver.StubServer;

/** The demo and the login screen on the stand-in server, driven as a user would (tests and example). */
public class Screens {
    public final StubServer server;
    public QdSdkDemo demo;

    public Screens() throws Exception {
        server = StubServer.start();
        // Both hosts point at the test server, so every SDK request in a test reaches it.
        RemoteApi.userHost = RemoteApi.confHost = server.url();
        // Route data is reset for each Screens, so users and requests from an earlier test do not
        // carry over.
        ObvifenRoutes.reset();
        ObvifenUserRoutes.reset();
        QdSdkManager.open_log = "0";
        // RequestParams is a single shared instance, so a user from an earlier test would
        // otherwise still be set.
        RequestParams.getInstance().clearUser();
    }

    public QdSdkDemo startDemo() {
        return demo = Robolectric.buildActivity(QdSdkDemo.class).setup().get();
    }

    /** Clicks a demo button and starts the login screen it asks for. */
    public LoginActivity open(String button) {
        click(demo, button);
        // The click only asks for the activity. Robolectric records the Intent, and the screen is
        // built from that Intent here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Opens the login screen from the demo's login button and submits name and password. */
    public LoginActivity login(String name, String password) {
        LoginActivity a = open("testLoginModuleBtn");
        type(a, "obvifen_login_username_et", name);
        type(a, "obvifen_login_password_et", password);
        click(a, "obvifen_login_submit_bt");
        return a;
    }

    public static View view(Activity a, String id) {
        return a.findViewById(ResUtil.getId(a, id));
    }

    public static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    public static void type(Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    public static void click(Activity a, String id) {
        view(a, id).performClick();
        // Runs the work the click posted to the main looper, so its effects are visible when this
        // returns.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI thread until done holds (10 s at most). */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds with a 20 ms sleep each bound the wait to about 10 s plus the idle time. On
        // timeout it returns false, for the caller to assert.
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The view the login screen shows now. */
    public static View shown(LoginActivity a) {
        // The container holds the current view as its only child.
        return ((android.view.ViewGroup) view(a, "obvifen_login_container")).getChildAt(0);
    }
}
