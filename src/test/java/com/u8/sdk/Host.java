/*
 * Plays both the host game and the H5 page for the U8 plug-in under Robolectric. The constructor
 * clears the SDK's static instances, starts a stub server that every init URL points at, grants
 * the overlay permission and builds a host activity. startPlugin hands the SDK its params with
 * this object as listener, and each listener callback appends a code:message string to results for
 * tests to compare. Static helpers pump the main looper, open the activity the SDK last started,
 * read its WebView's loaded URL and its jadr bridge, fetch a URL's body, find the float button and
 * trap System.exit. Each test builds a fresh Host before touching the SDK, so no instance from an
 * earlier test survives.
 */
package com.u8.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import branotia.mobile.game.sdk.BranotiaApi;
import branotia.mobile.game.sdk.InitUrls;
import branotia.mobile.game.sdk.model.SdkManager;
import branotia.mobile.game.sdk.ui.H5WebActivity;
import branotia.mobile.game.sdk.view.FloatWindow;
import branotia.mobile.game.sdk.web.JavaScriptinterface;
import stubserver.StubServer;

/** Test side of the host and of the H5 page: fresh singletons, the looper, pages, the jadr bridge. */
public class Host implements U8SDK.Listener {

    /**
     * Each callback adds one string here, e.g. onResult(1, "init success") adds "1:init success",
     * so results.toString() reads "[1:init success]".
     */
    public final List<String> results = new ArrayList<>();
    public final StubServer server;
    public final Activity activity;

    public Host() throws Exception {
        // Any field typed as its own declaring class is cleared; f.set(null, null) works only on
        // static fields, so these are the class-level instances, and the next getInstance-style
        // call must build new ones.
        for (Class<?> c : new Class<?>[]{BranotiaApi.class, SdkManager.class, FloatWindow.class, LHHSDK.class, U8SDK.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // SdkManager also keeps a static initialized flag; setting it back to false lets init run
        // again in this test.
        Field initialized = SdkManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        server = StubServer.start();
        // All three init URL fields point at the stub server's init route, so init requests stay
        // inside the test.
        InitUrls.mainInitUrl = InitUrls.initUrl = InitUrls.backupInitUrl = server.url() + "/sdkv6/init";
        // Reports the overlay permission as granted so the float window can be shown without
        // opening settings.
        ShadowSettings.setCanDrawOverlays(true);
        // The host activity handed to the SDK; setup() takes it through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The host's part: params of the registered game, then LHHUser and LHHPay are created. */
    public void startPlugin(String appKey) {
        Map<String, String> params = new HashMap<>();
        params.put("LEHAIHAI_PID", "1001");
        params.put("LEHAIHAI_AppKey", appKey);
        U8SDK.getInstance().init(activity, new SDKParams(params), this);
    }

    @Override
    public void onResult(int code, String msg) {
        results.add(code + ":" + msg);
    }

    @Override
    public void onLoginResult(String result) {
        results.add("login:" + result);
    }

    /**
     * Polls up to 500 times, 10 ms apart (about five seconds), running queued main-looper tasks
     * each time so callbacks posted from worker threads reach the listener; it returns quietly if
     * the condition never holds, leaving the caller's assertion to fail.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets late answers arrive (none should). */
    public static void settle() throws InterruptedException {
        // A fixed 300 ms pause and one looper pass, long enough for a late second callback to land
        // in results.
        Thread.sleep(300);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the SDK started last (the H5 page), created and shown. */
    public static H5WebActivity openPage() {
        // Takes the next started-activity intent from the application shadow; each intent is
        // consumed once, so two calls open two different starts.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(H5WebActivity.class, intent).setup().get();
    }

    public static String url(H5WebActivity page) {
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    /** The page's bridge, as the page's script sees it. */
    public static JavaScriptinterface jadr(H5WebActivity page) {
        return (JavaScriptinterface) shadowOf(webView(page)).getJavascriptInterface("jadr");
    }

    private static WebView webView(H5WebActivity page) {
        // The WebView is looked up by its resource name at runtime.
        return page.findViewById(page.getResources().getIdentifier("cy_wv_load_page", "id", page.getPackageName()));
    }

    /** What the stand-in server's page answers for the url the page loaded. */
    public static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The float button, when it is in a window. */
    public static View floatButton() {
        idle();
        // Returns the first ImageView attached to any window, taken as the float button, or null
        // when none is attached, as after onDestroy; idle() first applies pending window changes.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v instanceof android.widget.ImageView) {
                return v;
            }
        }
        return null;
    }

    /** Runs the step; a System.exit in it is stopped and reported as true. */
    @SuppressWarnings("removal")
    public static boolean exits(Runnable step) {
        SecurityManager old = System.getSecurityManager();
        // Permits every check except exit, which becomes a SecurityException carrying the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            step.run();
            // False means the step ended with no exit attempt; any SecurityException thrown inside
            // the step also counts as true.
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            // Restores the previous manager even when the step throws something else, so later
            // code can exit normally.
            System.setSecurityManager(old);
        }
    }

    public static boolean overlaySettingsOpened() {
        // Consumes the next started intent and checks that it opens the overlay permission
        // settings screen.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(i.getAction());
    }
}
