/*
 * Tests the LHH plug-in end to end against the stub server. setUp builds a fresh Host, starts the
 * plug-in and waits for the init result; each test then calls U8SDK and plays the H5 page by
 * fetching the page's URL from the server and handing the body to the jadr bridge. Outcomes are
 * checked as the listener's code:message strings, and tearDown stops the server.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import branotia.mobile.game.sdk.InitUrls;
import branotia.mobile.game.sdk.pay.wechat.AppReciver_zqhy;
import branotia.mobile.game.sdk.ui.H5WebActivity;
import stubserver.BranotiaRoutes;

@RunWith(RobolectricTestRunner.class)
public class LHHPluginTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.startPlugin("lhh-demo-appkey");
        // Init answers asynchronously; waiting here makes every test begin with the init report
        // already in results.
        Host.waitFor(() -> !host.results.isEmpty());
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /** The page the plug-in opened answers what the stand-in server says; returns the results it caused. */
    private String page() throws Exception {
        // Cleared first so the returned string holds only what this page's callback produced.
        host.results.clear();
        H5WebActivity page = Host.openPage();
        String answer = Host.fetch(Host.url(page));
        // Login and pay open the same page activity; the URL path tells which bridge callback the
        // answer belongs to.
        if (Host.url(page).contains("/login/")) {
            Host.jadr(page).loginCallback(answer);
        } else {
            Host.jadr(page).payCallback(answer);
        }
        return host.results.toString();
    }

    private String payAnswer(String answer) {
        host.results.clear();
        // Amount 600, server id s1, order o1; payReportsPageAnswer shows the page answer echoing
        // them as amount, serverid and extendsinfo.
        U8SDK.getInstance().pay(new PayParams(600, "s1", "o1"));
        Host.jadr(Host.openPage()).payCallback(answer);
        return host.results.toString();
    }

    @Test
    public void initAndLoginReportToHost() throws Exception {
        assertEquals("[1:init success]", host.results.toString());

        U8SDK.getInstance().login();
        String results = page();
        // Cuts the JSON out of the "login:{...}" entry: from after the six characters of "login:"
        // up to before the list's closing ']'.
        JSONObject login = new JSONObject(results.substring(results.indexOf("login:") + 6, results.length() - 1));
        assertEquals("[4:" + login.getString("username") + ", login:" + login + "]", results);
        assertFalse(login.getString("token").isEmpty());

        U8SDK.getInstance().login();
        host.results.clear();
        // A state 0 answer gives code 5 with the server's msg; an answer that is not JSON gives
        // code 5 with a fixed message.
        Host.jadr(Host.openPage()).loginCallback("{\"state\":0,\"msg\":\"bad password\"}");
        assertEquals("[5:bad password]", host.results.toString());

        U8SDK.getInstance().login();
        host.results.clear();
        Host.jadr(Host.openPage()).loginCallback("<html>");
        assertEquals("[5:login failed.]", host.results.toString());
    }

    @Test
    public void initFailureOnBothUrlsReachesGameOnce() throws Exception {
        // Replaces the setUp host; initUrl and backupInitUrl then both point at a route the server
        // answers with 404, while mainInitUrl keeps the working one.
        host.server.stop();
        host = new Host();
        InitUrls.initUrl = InitUrls.backupInitUrl = host.server.url() + "/gone/init";
        host.startPlugin("lhh-demo-appkey");
        Host.waitFor(() -> !host.results.isEmpty());
        // settle() leaves time for any second report, so the single "[2:HTTP 404]" shows the
        // failure reaches the game once.
        Host.settle();
        assertEquals("[2:HTTP 404]", host.results.toString());
    }

    @Test
    public void payReportsPageAnswer() throws Exception {
        U8SDK.getInstance().pay(new PayParams(600, "s1", "o1"));
        // Paying before any login is refused with code 11.
        assertEquals("[11:please login]", page());

        U8SDK.getInstance().login();
        page();
        // Marks order o1 paid on the server, after which the pay page's answer gives code 10.
        BranotiaRoutes.markPaid("o1");
        U8SDK.getInstance().pay(new PayParams(600, "s1", "o1"));
        H5WebActivity pay = Host.openPage();
        String answer = Host.fetch(Host.url(pay));
        JSONObject order = new JSONObject(answer).getJSONObject("data");
        assertEquals("600 s1 o1", order.getString("amount") + " " + order.getString("serverid") + " " + order.getString("extendsinfo"));
        host.results.clear();
        Host.jadr(pay).payCallback(answer);
        assertEquals("[10:pay success]", host.results.toString());

        host.results.clear();
        U8SDK.getInstance().pay(new PayParams(600, "s1", "o1"));
        Host.openPage();
        // A broadcast with return_code CANCEL to the receiver gives code 33, and a non-JSON pay
        // answer gives code 34.
        new AppReciver_zqhy().onReceive(host.activity, new Intent().putExtra("return_code", "CANCEL"));
        assertEquals("[33:pay cannel]", host.results.toString());
        assertEquals("[34:pay failed.]", payAnswer("<html>"));

        host.results.clear();
        U8SDK.getInstance().pay(new PayParams(600, "s1", "o1"));
        // Backing out of the pay page also reports code 33.
        Host.openPage().onBackPressed();
        assertEquals("[33:pay cancel]", host.results.toString());
    }

    @Test
    public void exitFinishesGameOnlyOnStateOne() throws Exception {
        U8SDK.getInstance().exit();
        // State 0 leaves the game running and attempts no exit; state 1 finishes the host activity
        // and calls System.exit, which Host.exits traps.
        assertFalse(Host.exits(() -> Host.jadr(Host.openPage()).exitCallback("{\"state\":0}")));
        assertFalse(host.activity.isFinishing());

        U8SDK.getInstance().exit();
        assertTrue(Host.exits(() -> Host.jadr(Host.openPage()).exitCallback("{\"state\":1}")));
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void hostLifecycleMovesFloatButton() {
        // Pausing hides the float button, resuming shows it again, and destroying removes it from
        // the window list.
        View button = Host.floatButton();
        U8SDK.getInstance().onPause();
        assertEquals(View.GONE, button.getVisibility());
        U8SDK.getInstance().onResume();
        assertEquals(View.VISIBLE, button.getVisibility());
        U8SDK.getInstance().onDestroy();
        assertNull(Host.floatButton());
    }
}
