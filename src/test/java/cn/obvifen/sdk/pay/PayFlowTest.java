/*
 * Drives the pay screen end to end. A player is logged in through Screens, the demo's pay button
 * starts PayActivity for an amount, a channel row is picked by index, and its confirm button is
 * pressed. Results are checked through toasts, the success dialog's text, the statistics and pay
 * records the stub server received, and the result line the demo shows. Some tests switch
 * RemoteApi.userHost to a local HttpServer that replies with whatever answer holds and keeps each
 * parsed request in got, to feed broken or refused replies. The external checkout activities keep
 * static paid flags, so tearDown resets them as well as stopping both servers.
 */
package cn.obvifen.sdk.pay;

import static cn.obvifen.sdk.login.view.Screens.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.AlipayApp;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.api.RequestParams;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.login.LoginActivity;
import cn.obvifen.sdk.login.remote.RemoteApi;
import cn.obvifen.sdk.login.view.Screens;
import cn.obvifen.sdk.pay.card.CardPayController;
import stubserver.ObvifenPayRoutes;
import stubserver.ObvifenRoutes;
import stubserver.ObvifenUserRoutes;
import stubserver.StubServer;

/** The pay screens from the demo's pay button, on the stand-in server, as a player would use them. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    /**
     * Built fresh in setUp for every test.
     */
    private Screens s;
    /**
     * Set only by answerWith; it stays null otherwise, so tearDown checks it before stopping.
     */
    private HttpServer canned;
    /**
     * Volatile because the HttpServer handler thread reads it while the test thread changes it
     * between clicks.
     */
    private volatile String answer = "";
    /**
     * Copy-on-write because the handler thread adds to it while the test thread streams over it.
     */
    private final List<Map<String, String>> got = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        s = new Screens();
        // Pay records are reset on their own; the Screens constructor resets only the general and
        // user routes.
        ObvifenPayRoutes.reset();
        s.startDemo();
    }

    @After
    public void tearDown() {
        // Static paid flags would otherwise carry a paid state into the next test.
        AlipayApp.setPaid(false);
        com.unionpay.uppay.PayActivity.setPaid(false);
        s.server.stop();
        if (canned != null) {
            canned.stop(0);
        }
    }

    /** Logs player01 in from the demo, pays 1 yuan with its pay button and opens channel row i (title name). */
    private PayActivity pay(int row, String name) throws Exception {
        loginPlayer01();
        PayActivity pay = open("1", row, name);
        // An amount of "1" typed in the demo shows as "1元" in the pay details.
        assertEquals("player01", text(pay, "obvifen_paydetail_username"));
        assertEquals("1元", text(pay, "obvifen_paydetail_money"));
        return pay;
    }

    private void loginPlayer01() throws InterruptedException {
        ObvifenUserRoutes.addUser("player01", "secret01");
        s.login("player01", "secret01");
        // The pay section becomes visible only once the login result has reached the demo.
        assertTrue(await(() -> view(s.demo, "obvifen_demo_pay").getVisibility() == View.VISIBLE));
    }

    /** Types money in the demo, presses its pay button and opens channel row i (title name). */
    private PayActivity open(String money, int row, String name) {
        type(s.demo, "obvifen_demo_money", money);
        click(s.demo, "paymentBtnOne");
        // Robolectric records the started intent instead of launching it, so PayActivity is built
        // by hand from that intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        ((ViewGroup) view(pay, "obvifen_paylist")).getChildAt(row).performClick();
        // The title confirms that the row index opened the intended channel.
        assertEquals(name, text(pay, "obvifen_pay_title"));
        return pay;
    }

    /** The next activity a started for a result that is cls (earlier ones skipped). */
    private static Intent started(Activity a, Class<?> cls) throws InterruptedException {
        // A one-element array lets the lambda store the match.
        Intent[] found = new Intent[1];
        assertTrue(await(() -> {
            // Each poll takes the next recorded start, and non-matching ones are dropped for good;
            // if none matches within the await limit, the assertion fails.
            ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            if (r != null && r.intent.getComponent().getClassName().equals(cls.getName())) {
                found[0] = r.intent;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    private static boolean toast(String text) throws InterruptedException {
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static boolean dialogSays(String desc) throws InterruptedException {
        return await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The success dialog is told apart by its description view; other dialogs, such as a
            // loading dialog, lack it and give false.
            View v = d == null ? null : d.findViewById(ResUtil.getId(d.getContext(), "obvifen_paysuccess_des"));
            return v != null && d.isShowing() && desc.equals(((TextView) v).getText().toString());
        });
    }

    /** The statistics statuses the stand-in got for a channel (remark), in any order. */
    private static boolean reported(String channel, String... statuses) throws InterruptedException {
        // Both sides are sorted and joined with commas, so order doesn't matter but counts do. For
        // example, open, fail, open, success needs exactly two "open" entries, and any extra
        // report also fails the match.
        String want = java.util.Arrays.stream(statuses).sorted().collect(java.util.stream.Collectors.joining(","));
        return await(() -> want.equals(String.join(",", ObvifenRoutes.received("statistics").stream()
                .filter(p -> channel.equals(p.get("remark"))).map(p -> p.get("status")).sorted()
                .toArray(String[]::new))));
    }

    /** From here on the charge api answers body (and keeps what it gets). */
    private void answerWith() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below.
        canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        canned.createContext("/", ex -> {
            got.add(StubServer.parse(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            byte[] b = answer.getBytes(UTF_8);
            // An empty answer is sent as length -1, which means no response body; any other answer
            // sends its byte length.
            ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        canned.start();
        // Only userHost moves here; order, pay and statistics requests then reach this server,
        // while confHost still points at the stub server.
        RemoteApi.userHost = "http://127.0.0.1:" + canned.getAddress().getPort();
    }

    private boolean gets(Predicate<Map<String, String>> p) throws InterruptedException {
        return await(() -> got.stream().anyMatch(p));
    }

    private static boolean statisticsFail(Map<String, String> p) {
        return "fail".equals(p.get("status"));
    }

    @Test
    public void alipayUnpaidShowsTheFailTipAndPaidReachesTheDemo() throws Exception {
        PayActivity pay = pay(0, "支付宝");
        click(pay, "obvifen_paydetail_confirm");
        click(pay, "obvifen_paydetail_confirm"); // within 1.5 s: ignored
        assertTrue(toast("支付失败，请重试"));
        // The first try is unpaid, so it reports open and then fail.
        assertTrue(reported("alipay", "open", "fail"));

        AlipayApp.setPaid(true);
        // Back returns to the channel list, so row 0 can be picked again.
        pay.onBackPressed();
        ((ViewGroup) view(pay, "obvifen_paylist")).getChildAt(0).performClick();
        click(pay, "obvifen_paydetail_confirm");
        assertTrue(dialogSays("支付成功，感谢您的支持！"));
        // Reports add up across both tries.
        assertTrue(reported("alipay", "open", "fail", "open", "success"));
        ShadowDialog.getLatestDialog().findViewById(ResUtil.getId(pay, "obvifen_paysuccess_comfirm")).performClick();
        // Confirming the dialog closes the pay screen and passes the result to the demo.
        assertTrue(pay.isFinishing());
        assertTrue(await(() -> text(s.demo, "DemoMsg").contains("statusCode=0, money=1元, desc=支付成功")));
    }

    @Test
    public void cardNeedsNumberAndPasswordThenOnlyItsOrderQueryPays() throws Exception {
        PayActivity pay = pay(3, "充值卡");
        click(pay, "obvifen_paydetail_confirm");
        // Empty fields are checked during the click, so the toast is read at once.
        assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());
        type(pay, "obvifen_pay_cardnumEt", "12345678901234567");
        click(pay, "obvifen_paydetail_confirm");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // With no statuses the expected string is empty, so no cardpay statistics were sent yet.
        assertTrue(reported("cardpay"));

        type(pay, "obvifen_pay_cardpwdEt", "123456789012345678");
        click(pay, "obvifen_paydetail_confirm");
        assertTrue(toast("订单已提交，审核中"));
        assertTrue(reported("cardpay", "open", "success"));
        // idleFor moves the main looper's clock forward 3 s so the pending order query runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the order query
        assertTrue(toast("充值卡提交失败"));
        assertTrue(await(() -> ObvifenPayRoutes.records().size() == 1));
        Map<String, String> record = ObvifenPayRoutes.records().get(0);
        // One record per order: the card number as order_id, status -1 while unpaid, and 1 yuan
        // sent as money 100.
        assertEquals("12345678901234567 -1 0 cardpay 100", record.get("order_id") + " " + record.get("status")
                + " " + record.get("result_code") + " " + record.get("item_id") + " " + record.get("money"));

        type(pay, "obvifen_pay_cardnumEt", "22345678901234567");
        click(pay, "obvifen_paydetail_confirm");
        assertTrue(toast("订单已提交，审核中"));
        // The order is marked paid before the query runs, so the query sees it as paid.
        ObvifenPayRoutes.markPaid("22345678901234567");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(dialogSays("支付成功，感谢您的支持！"));
        assertTrue(await(() -> ObvifenPayRoutes.records().size() == 2));
        assertEquals("0", ObvifenPayRoutes.records().get(1).get("status"));
        // Kept so that a later success dialog can be told apart from this one.
        Dialog paid = pay.successDialog;

        click(pay, "obvifen_paydetail_confirm"); // the same card again: refused, and no order query
        assertTrue(toast(CardPayController.MSG_CODE_109));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The real sleep and a further idle give background threads time to post anything late.
        Thread.sleep(1000);
        idle();
        assertSame(paid, pay.successDialog); // no second success
        paid.findViewById(ResUtil.getId(pay, "obvifen_paysuccess_comfirm")).performClick();
        assertTrue(await(() -> text(s.demo, "DemoMsg").contains("statusCode=0, money=1元, desc=支付成功")));
    }

    @Test
    public void aCardOrderQueryThatFailsShowsTheFailTip() throws Exception {
        PayActivity pay = pay(3, "充值卡");
        type(pay, "obvifen_pay_cardnumEt", "12345678901234567");
        type(pay, "obvifen_pay_cardpwdEt", "123456789012345678");
        click(pay, "obvifen_paydetail_confirm");
        assertTrue(toast("订单已提交，审核中"));
        // An unknown path gives the query no usable reply.
        RemoteApi.userHost = s.server.url() + "/nowhere"; // the order query gets no answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(toast("充值卡提交失败"));
    }

    @Test
    public void cardCodesShowTheirTipsAndBrokenAnswersAreFailures() throws Exception {
        PayActivity pay = pay(3, "充值卡");
        type(pay, "obvifen_pay_cardnumEt", "12345678901234567");
        type(pay, "obvifen_pay_cardpwdEt", "123456789012345678");
        answerWith();
        // Each code is sent as the message of a code-1 reply. Its tip is read by reflection from
        // CardPayController's MSG_CODE_ constant, while 300, which has no such constant, expects
        // the generic unknown-error tip.
        int[] codes = {0, 101, 102, 103, 104, 105, 106, 107, 109, 908, 911, 912, 913, 914, 915, 916, 917, 300};
        for (int code : codes) {
            String tip = code == 300 ? "未知错误!" : (String) CardPayController.class.getField("MSG_CODE_" + code).get(null);
            answer = "{\"code\":1,\"message\":\"" + code + "\"}";
            click(pay, "obvifen_paydetail_confirm");
            assertTrue(code + "", toast(tip));
        }
        for (String broken : new String[] {"", "{\"code\":0}", "not json"}) {
            // Cleared so that only requests from this attempt count.
            got.clear();
            answer = broken;
            click(pay, "obvifen_paydetail_confirm");
            assertTrue(broken, gets(p -> statisticsFail(p) && "cardpay".equals(p.get("remark"))));
        }
    }

    @Test
    public void tenpayOpensThePageAndItsAnswerDecides() throws Exception {
        PayActivity pay = pay(1, "财付通");
        click(pay, "obvifen_paydetail_confirm");
        // The order opens WebViewActivity for a result; its url leads to the server's cashier
        // page, with the order number after the first '='.
        Intent page = started(pay, WebViewActivity.class);
        String url = page.getStringExtra("url");
        assertTrue(url, url.startsWith(s.server.url() + "/tenpay/pay.php?order_no="));

        // The answer comes from running the page activity and following its link, not from a
        // made-up intent.
        shadowOf(pay).receiveResult(page, Activity.RESULT_OK, webAnswer(page));
        assertTrue(toast("支付失败，请重试"));
        assertTrue(reported("tenpay", "open", "fail"));

        // The next answer turns to paid only because the order is marked on the server.
        ObvifenPayRoutes.markPaid(url.substring(url.indexOf('=') + 1));
        shadowOf(pay).receiveResult(page, Activity.RESULT_OK, webAnswer(page));
        assertTrue(dialogSays("支付成功，感谢您的支持！"));
        assertTrue(reported("tenpay", "open", "fail", "success"));
    }

    /** Opens the page in WebViewActivity and follows the page's link back: the activity's result. */
    private Intent webAnswer(Intent page) throws Exception {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView wv = (WebView) view(web, "obvifen_pay_wv");
        String url = shadowOf(wv).getLastLoadedUrl();
        assertEquals(page.getStringExtra("url"), url);
        // Starting the link's page makes the activity finish with its result.
        shadowOf(wv).getWebViewClient().onPageStarted(wv, returnLink(url), null);
        assertTrue(web.isFinishing());
        return shadowOf(web).getResultIntent();
    }

    /** The cashier page's link back, as the page (the stand-in) shows it now. */
    private String returnLink(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), UTF_8);
            // The greedy leading .* makes this keep the last href on the page; the link is
            // relative, so the server url is put in front.
            return s.server.url() + html.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
        }
    }

    @Test
    public void unionpayCheckoutAnswerReachesTheGame() throws Exception {
        PayActivity pay = pay(2, "银联");
        click(pay, "obvifen_paydetail_confirm");
        Intent checkout = started(pay, com.unionpay.uppay.PayActivity.class);
        // The checkout's result depends on its static paid flag, which is still false here.
        shadowOf(pay).receiveResult(checkout, Activity.RESULT_OK, checkoutAnswer(checkout));
        assertTrue(toast("支付失败，请重试"));
        assertTrue(reported("uppay", "open", "fail"));

        com.unionpay.uppay.PayActivity.setPaid(true);
        shadowOf(pay).receiveResult(checkout, Activity.RESULT_OK, checkoutAnswer(checkout));
        assertTrue(dialogSays("支付成功，感谢您的支持！"));
        assertTrue(reported("uppay", "open", "fail", "success"));
        ShadowDialog.getLatestDialog().findViewById(ResUtil.getId(pay, "obvifen_paysuccess_comfirm")).performClick();
        assertTrue(await(() -> text(s.demo, "DemoMsg").contains("statusCode=0, money=1元, desc=支付成功")));
    }

    /** Opens the stand-in checkout: its result. */
    private static Intent checkoutAnswer(Intent checkout) {
        // Builds the checkout activity and returns the result intent it set.
        return shadowOf(Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, checkout).setup().get())
                .getResultIntent();
    }

    @Test
    public void brokenOrRefusedAnswersAreFailuresPerChannel() throws Exception {
        PayActivity pay = pay(0, "支付宝");
        answerWith();
        // Rows 0 to 2 report under these remark values, in this order.
        String[] channels = {"alipay", "tenpay", "uppay"};
        for (int row = 0; row < 3; row++) {
            for (String body : new String[] {"", "not json", "{\"code\":3,\"message\":\"money error\"}"}) {
                got.clear();
                answer = body;
                pay.onBackPressed();
                ((ViewGroup) view(pay, "obvifen_paylist")).getChildAt(row).performClick();
                click(pay, "obvifen_paydetail_confirm");
                // Only the order request carries money, so this confirms the order was sent before
                // the reply is judged.
                assertTrue(gets(p -> p.containsKey("money")));
                assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing())); // the answer handled
                String channel = channels[row];
                assertTrue(channel + " " + body, gets(p -> statisticsFail(p) && channel.equals(p.get("remark"))));
            }
        }
    }

    @Test
    public void withoutAUserNoOrderIsSent() throws Exception {
        answerWith();
        RequestParams.getInstance().clearUser();
        // Calls pay directly with money 6 after the user was cleared.
        QdSdkManager.getInstance().pay(s.demo, "0", "gem", 6, "", "", "", null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        ((ViewGroup) view(pay, "obvifen_paylist")).getChildAt(0).performClick();
        assertEquals("6元", text(pay, "obvifen_paydetail_money"));
        click(pay, "obvifen_paydetail_confirm");
        assertTrue(gets(PayFlowTest::statisticsFail));
        // A fail statistic and no request with money means the order was never sent.
        assertTrue(got.stream().noneMatch(p -> p.containsKey("money")));
    }

    @Test
    public void cardPayAfterChangeAccountAndBackGetsTheUserTip() throws Exception {
        loginPlayer01();
        // Change account followed by back leaves the request user empty.
        s.open("paymentBtnTwo").onBackPressed();
        PayActivity pay = open("16", 3, "充值卡");
        type(pay, "obvifen_pay_cardnumEt", "12345678901234567");
        type(pay, "obvifen_pay_cardpwdEt", "123456789012345678");
        click(pay, "obvifen_paydetail_confirm");
        // With no user, the card order gets the MSG_CODE_103 tip.
        assertTrue(toast(CardPayController.MSG_CODE_103));
        assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void alipayAfterALoginAsAnUnknownNameGoesOutWithAnEmptyUid() throws Exception {
        loginPlayer01();
        // Logging in as a name the server lacks fails, but it still changes the name that later
        // requests use.
        LoginActivity a = s.login("tobias_k", "secret02");
        assertTrue(toast("该用户不存在"));
        a.onBackPressed();
        answerWith();
        click(open("7", 0, "支付宝"), "obvifen_paydetail_confirm");
        assertTrue(gets(p -> p.containsKey("money")));
        assertTrue(gets(p -> "open".equals(p.get("status"))));
        for (Map<String, String> p : got) {
            // Every request carries the failed name with an empty uid.
            assertEquals("tobias_k ", p.get("plat_user_name") + " " + p.get("uid"));
        }
    }
}
