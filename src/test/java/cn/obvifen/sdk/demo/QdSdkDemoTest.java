/*
 * Runs the demo activity through the Screens helpers, whose stub server is stopped after each
 * test. The tests check the start screen and the exit dialog shown on back, and that after a stub
 * login the pay button carries the typed amount into PayActivity.
 */
package cn.obvifen.sdk.demo;

import static cn.obvifen.sdk.login.view.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.obvifen.sdk.QdSdkDemo;
import cn.obvifen.sdk.api.RequestParams;
import cn.obvifen.sdk.login.view.Screens;
import cn.obvifen.sdk.pay.PayActivity;
import stubserver.ObvifenUserRoutes;

@RunWith(RobolectricTestRunner.class)
public class QdSdkDemoTest {
    private Screens s;

    @Before
    public void setUp() throws Exception {
        s = new Screens();
    }

    @After
    public void tearDown() {
        s.server.stop();
    }

    @Test
    public void demoStartsWithItsButtonsAndBackAsksBeforeExit() throws Exception {
        QdSdkDemo demo = s.startDemo();
        // The pay area starts hidden, and starting the demo is expected to have stored the ticket
        // key.
        assertEquals("登录", text(demo, "testLoginModuleBtn"));
        assertEquals(View.GONE, view(demo, "obvifen_demo_pay").getVisibility());
        assertEquals("YOUR_TICKET_KEY", RequestParams.ticketKey);

        demo.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button must leave the activity running and put 继续游戏 in DemoMsg.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(demo.isFinishing());
        assertEquals("继续游戏", text(demo, "DemoMsg"));

        demo.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(demo.isFinishing());
    }

    @Test
    public void payButtonPaysTheTypedAmount() throws Exception {
        QdSdkDemo demo = s.startDemo();
        ObvifenUserRoutes.addUser("player01", "secret01");
        s.login("player01", "secret01");
        // The pay area appears only once the stub login completes, so the test waits for it before
        // typing.
        assertTrue(await(() -> view(demo, "obvifen_demo_pay").getVisibility() == View.VISIBLE));
        type(demo, "obvifen_demo_money", "25");
        click(demo, "paymentBtnOne");
        // The pay button's intent is built into a real PayActivity so its first pay option can be
        // clicked and 25 shown as 25元.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        ((ViewGroup) view(pay, "obvifen_paylist")).getChildAt(0).performClick();
        assertEquals("25元", text(pay, "obvifen_paydetail_money"));
    }
}
