/*
 * Robolectric tests that drive BranotiaApi through init, login, pay, exit and the float button,
 * against the server of a fresh Host in each test. Each callback is recorded as text in heard.
 * Most tests call init first and wait for its result. Pages the SDK opens are caught with
 * Host.openPage, and their page-side answers are fed through the object Host.jadr returns. Toasts,
 * started activities and installed packages are read or faked through Robolectric shadows.
 */
package branotia.mobile.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebViewClient;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.u8.sdk.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import branotia.mobile.game.sdk.callback.ExitCallBack;
import branotia.mobile.game.sdk.callback.InitCallBack;
import branotia.mobile.game.sdk.callback.LoginCallBack;
import branotia.mobile.game.sdk.callback.OnFloatViewClickCallBack;
import branotia.mobile.game.sdk.callback.PayCallBack;
import branotia.mobile.game.sdk.model.SdkManager;
import branotia.mobile.game.sdk.pay.wechat.AppReciver_jaldavan;
import branotia.mobile.game.sdk.pay.wechat.AppReciver_zqhy;
import branotia.mobile.game.sdk.ui.H5WebActivity;
import branotia.mobile.game.sdk.view.FloatWindow;

@RunWith(RobolectricTestRunner.class)
public class BranotiaApiTest {

    /**
     * Made anew in setUp; its server is stopped in tearDown.
     */
    private Host host;
    /**
     * Holds callback texts such as "init" or "pay " plus data. Tests compare heard.toString(), for
     * example with "[init, click]".
     */
    private final List<String> heard = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Hears every SDK callback, in order. */
    private class Heard implements InitCallBack, LoginCallBack, PayCallBack, ExitCallBack, OnFloatViewClickCallBack {
        public void onInitSuccess() { heard.add("init"); }
        public void onInitFailure(String msg) { heard.add("init failed: " + msg); }
        public void onCallBack(String data) { heard.add("login " + data); }
        public void onPayCallBack(String data) { heard.add("pay " + data); }
        public void onExit(String msg) { heard.add("exit " + msg); }
        public void onClick(View v) { heard.add("click"); }
        public void onKeydownBack() { heard.add("back"); }
    }

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /**
     * Waits until some callback has arrived and the latest is not an HTTP init failure. A failure
     * on the first url therefore keeps the wait going while the SDK tries the backup, while a
     * failure such as a wrong key ends it.
     */
    private void init(String appkey, OnFloatViewClickCallBack click) throws InterruptedException {
        BranotiaApi.getInstance().init(host.activity, 1001, appkey, new Heard(), click);
        Host.waitFor(() -> !heard.isEmpty() && !heard.get(heard.size() - 1).startsWith("init failed: HTTP"));
    }

    /**
     * getIdentifier returns 0 for an unknown name, which would fail the comparisons that use this.
     */
    private int drawable(String name) {
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    @Test
    public void initKeepsConfigAndShowsFloatButton() throws Exception {
        init("lhh-demo-appkey", null);
        assertEquals("[init]", heard.toString());
        ImageView button = (ImageView) Host.floatButton();
        assertEquals(View.VISIBLE, button.getVisibility());
        // The button first shows the normal icon, and after six idle seconds on the main looper it
        // shows the left one.
        assertEquals(drawable("cy_icon_normal"), shadowOf(button.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(drawable("cy_icon_left"), shadowOf(button.getDrawable()).getCreatedFromResId());

        // A second init gives no new callback and only toasts that the SDK is already set up.
        init("lhh-demo-appkey", null);
        assertEquals("SDK已初始化", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void initFailsOnOtherStateAndRetriesOnBackupWithClickCallbackAfterHttpError() throws Exception {
        // A wrong app key fails with the server's message, leaves the SDK uninitialized and adds
        // no float button.
        init("wrong-key", null);
        assertEquals("[init failed: pid or appkey error]", heard.toString());
        assertFalse(SdkManager.getInstance().isInitialized());
        assertNull(Host.floatButton());

        heard.clear();
        // Read before the call, so the assertion can check that initUrl was switched to the backup
        // after the HTTP error.
        String backup = InitUrls.backupInitUrl;
        InitUrls.initUrl = host.server.url() + "/gone/init";
        init("lhh-demo-appkey", new Heard());
        assertEquals(backup, InitUrls.initUrl);
        // When a click callback is given, the click goes to it and appears in heard as "click".
        Host.floatButton().performClick();
        assertEquals("[init, click]", heard.toString());
    }

    @Test
    public void callsBeforeInitAndWithoutOverlayPermissionDoNothing() throws Exception {
        // Before init, login, pay and exit each only toast and start no activity.
        BranotiaApi.getInstance().login(host.activity, new Heard());
        assertEquals("SDK还未初始化", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        BranotiaApi.getInstance().pay(host.activity, "u", "t", "6", "s1", "x", new Heard());
        assertEquals("SDK还未初始化", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        BranotiaApi.getInstance().exit(host.activity, new Heard());
        assertEquals("SDK还未初始化", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Without overlay permission, init opens the overlay settings and reports nothing, even
        // after the looper settles.
        ShadowSettings.setCanDrawOverlays(false);
        BranotiaApi.getInstance().init(host.activity, 1001, "lhh-demo-appkey", new Heard());
        assertTrue(Host.overlaySettingsOpened());
        Host.settle();
        assertTrue(heard.isEmpty());
    }

    @Test
    public void loginKeepsUserAndClosesPage() throws Exception {
        init("lhh-demo-appkey", null);
        BranotiaApi.getInstance().login(host.activity, new Heard());
        H5WebActivity page = Host.openPage();
        String url = Host.url(page);
        // The login page url is the server's h5 login path with tgid 0 and orientation 1.
        assertEquals(host.server.url() + "/h5/login/tgid/0/orientation/1", url);
        String answer = Host.fetch(url);
        // The answer is fetched from the server and handed back as the page would hand it.
        // heard.get(1) is checked because entry 0 is "init".
        Host.jadr(page).loginCallback(answer);
        assertEquals("login " + answer, heard.get(1));
        String username = new JSONObject(answer).getJSONObject("data").getString("username");
        assertEquals(username, SdkManager.getInstance().getUser().getUsername());
        assertTrue(page.isFinishing());
        assertEquals(H5WebActivity.resultCode_login, shadowOf(page).getResultCode());
    }

    /**
     * Logs in with the server's user data wrapped as {"state":1,"data":...} and clears heard so
     * only pay callbacks remain. It then starts a 600 payment for that user and returns the opened
     * pay page.
     */
    private H5WebActivity payPage() throws Exception {
        init("lhh-demo-appkey", null);
        BranotiaApi.getInstance().login(host.activity, new Heard());
        H5WebActivity login = Host.openPage();
        String user = new JSONObject(Host.fetch(Host.url(login))).getJSONObject("data").toString();
        Host.jadr(login).loginCallback("{\"state\":1,\"data\":" + user + "}");
        JSONObject u = new JSONObject(user);
        heard.clear();
        BranotiaApi.getInstance().pay(host.activity, u.getString("username"), u.getString("token"), "600", "s1", "order-9", new Heard());
        return Host.openPage();
    }

    /**
     * A state 1 order answer carrying every field the pay apps are started with. Each value is
     * short so the extras can be compared in one string.
     */
    private static final String ORDER = "{\"state\":1,\"msg\":\"ok\",\"data\":{\"merchantId\":\"m1\",\"out_trade_no\":\"o1\","
            + "\"total_fee\":\"600\",\"sub_mch_notify_url\":\"n1\",\"body\":\"gems\",\"nonce_str\":\"r1\",\"sign\":\"s1\",\"wx_url\":\"w1\"}}";

    /**
     * Registers a fake package with the shadow package manager; when no activities are given, the
     * activities field stays null.
     */
    private PackageInfo install(String pkg, ActivityInfo... activities) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.activities = activities.length == 0 ? null : activities;
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    @Test
    public void wechatPayStartsSafePayAppAndReceiversAnswer() throws Exception {
        H5WebActivity page = payPage();
        // Without the first required package installed, the call only toasts.
        Host.jadr(page).wechatPayJaldavanCallback(ORDER);
        assertEquals("您还未安装微信，请先安装微信", ShadowToast.getTextOfLatestToast());
        install("com.tencent.mm");
        Host.jadr(page).wechatPayJaldavanCallback(ORDER);
        // With that package installed but no safe-pay package, the call toasts and creates
        // jaldavan_wx/saveApk under the files directory.
        assertEquals("请安装财付通安全支付", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(app.getFilesDir(), "jaldavan_wx/saveApk").isDirectory());

        install("com.jaldavan.safepay");
        Host.jadr(page).wechatPayJaldavanCallback(ORDER);
        // Once the safe-pay package exists, its PayActivity is started with the order fields as
        // string extras.
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.jaldavan.safepay", "com.jaldavan.wechatpay.PayActivity"), pay.getComponent());
        assertEquals("m1 o1 600 n1 gems r1 s1", pay.getStringExtra("merchantId") + " " + pay.getStringExtra("out_trade_no") + " "
                + pay.getStringExtra("total_fee") + " " + pay.getStringExtra("sub_mch_notify_url") + " "
                + pay.getStringExtra("body") + " " + pay.getStringExtra("nonce_str") + " " + pay.getStringExtra("sign"));

        // The zqhy route does the same with its own directory and package, and passes out_trade_no
        // and wx_url.
        Host.jadr(page).wechatPayZqhyCallback(ORDER);
        assertTrue(new File(app.getFilesDir(), "zqhy_wx/saveApk").isDirectory());
        install("com.zqhy.safepay");
        Host.jadr(page).wechatPayZqhyCallback(ORDER);
        pay = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zqhy.safepay.wechatpay.PayActivity o1 w1", pay.getComponent().getClassName() + " "
                + pay.getStringExtra("out_trade_no") + " " + pay.getStringExtra("wx_url"));

        // The two receivers' return codes become pay callbacks: SUCCESS gives state "1" with msg
        // ok, and CANCEL gives state "1029" with msg cancel. The page then ends with the pay
        // result code.
        new AppReciver_jaldavan().onReceive(app, new Intent().putExtra("return_code", "SUCCESS"));
        new AppReciver_zqhy().onReceive(app, new Intent().putExtra("return_code", "CANCEL"));
        assertEquals("[pay {\"data\":\"\",\"msg\":\"ok\",\"state\":\"1\"}, pay {\"data\":\"\",\"msg\":\"cancel\",\"state\":\"1029\"}]",
                heard.toString());
        assertEquals(H5WebActivity.resultCode_wechat_pay, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void exitResetsSdk() throws Exception {
        init("lhh-demo-appkey", null);
        BranotiaApi.getInstance().exit(host.activity, new Heard());
        H5WebActivity page = Host.openPage();
        // Exit opens the close page; its answer resets the SDK, and the page ends with the exit
        // result code.
        assertEquals(host.server.url() + "/h5/close/tgid/0/orientation/1", Host.url(page));
        String answer = Host.fetch(Host.url(page));
        Host.jadr(page).exitCallback(answer);
        assertEquals("exit " + answer, heard.get(1));
        assertFalse(SdkManager.getInstance().isInitialized());
        assertEquals(H5WebActivity.resultCode_exit, shadowOf(page).getResultCode());

        heard.clear();
        init("lhh-demo-appkey", null);
        // After a fresh init, calling addBtn after destroy brings no button back.
        FloatWindow.getInstance(app).destroy();
        FloatWindow.getInstance(app).addBtn();
        assertNull(Host.floatButton());
    }

    @Test
    public void floatButtonOpensBuoyPageAndCloses() throws Exception {
        init("lhh-demo-appkey", null);
        String buoy = host.server.url() + "/h5/buoy/";
        Host.floatButton().performClick();
        // Before login the buoy url is bare; after parseUser, the user name and token are appended
        // as path parts.
        assertEquals(buoy, shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        SdkManager.getInstance().parseUser("{\"state\":1,\"data\":{\"username\":\"u1\",\"token\":\"t1\"}}");
        Host.floatButton().performClick();
        assertEquals(buoy + "username/u1/token/t1", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        // The page opened this way adds orientation/1 to the buoy url.
        BranotiaApi.getInstance().setFloatViewClickable(host.activity);
        H5WebActivity page = Host.openPage();
        assertEquals(buoy + "username/u1/token/t1/orientation/1", Host.url(page));

        // Of the two activities, only the exported one can be jumped to.
        install("com.other", activity("Open", true), activity("Inner", false));
        Host.jadr(page).jumpOtherApp("com.other", "com.other.Inner");
        assertNull(shadowOf(app).getNextStartedActivity());
        Host.jadr(page).jumpOtherApp("com.other", "com.other.Open");
        assertEquals("com.other.Open", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // From here the shadow checks that a started activity resolves, so jumping to a missing
        // package ends with nothing started.
        shadowOf(app).checkActivities(true);
        Host.jadr(page).jumpOtherApp("com.none", "com.none.Main");
        assertNull(shadowOf(app).getNextStartedActivity());

        // Closing the float window from the page removes the button and finishes the page.
        Host.jadr(page).closeFloatWindow();
        assertNull(Host.floatButton());
        assertTrue(page.isFinishing());
    }

    private static ActivityInfo activity(String name, boolean exported) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = "com.other";
        info.name = "com.other." + name;
        info.exported = exported;
        return info;
    }

    @Test
    public void floatButtonGoesToGivenCallbackAndBuoyPageKeepsOwnLinksUntilCloseBuoy() throws Exception {
        // A click callback given to init takes the click, so no buoy page is started.
        init("lhh-demo-appkey", new Heard());
        Host.floatButton().performClick();
        assertEquals("[init, click]", heard.toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        BranotiaApi.getInstance().setFloatViewClickable(host.activity);
        H5WebActivity page = Host.openPage();
        WebView web = page.findViewById(page.getResources().getIdentifier("cy_wv_load_page", "id", page.getPackageName()));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Links under the buoy path load in the page, while other addresses are started as outside
        // activities.
        client.shouldOverrideUrlLoading(web, host.server.url() + "/h5/buoy/more");
        client.shouldOverrideUrlLoading(web, "https://other.example/");
        assertEquals(host.server.url() + "/h5/buoy/more", Host.url(page));
        assertEquals("https://other.example/", shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(app).checkActivities(true);
        // checkActivities is still on, so a scheme that no installed app handles only toasts.
        client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=p1");
        assertEquals("未安装可打开此链接的应用", ShadowToast.getTextOfLatestToast());
        // close_buoy is loaded like a page. Its page start then removes the button, resets the
        // float window state and finishes the page.
        client.shouldOverrideUrlLoading(web, "http://close_buoy");
        assertEquals("http://close_buoy", Host.url(page));
        client.onPageStarted(web, "http://close_buoy", null);
        assertNull(Host.floatButton());
        assertEquals(FloatWindow.STATE_NOT_INIT, FloatWindow.getInstance(app).mState);
        assertTrue(page.isFinishing());
    }
}
