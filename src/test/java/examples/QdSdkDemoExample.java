/*
 * Walks the demo game's register, account-switch, login and payment screens under Robolectric
 * against the stub server that Screens starts, printing each screen's visible text on the way.
 * Register and login count as done once the login activity is finishing. Payment runs through the
 * pay activity the demo starts, the checkout it starts for a result, and back. The run ends once
 * the server has recorded a failed statistics report. print walks a view tree depth first and
 * prints only visible text views.
 */
package examples;

import static cn.obvifen.sdk.login.view.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.obvifen.sdk.login.LoginActivity;
import cn.obvifen.sdk.login.view.Screens;
import cn.obvifen.sdk.pay.PayActivity;
import stubserver.ObvifenRoutes;

/**
 * QdSdkDemo on the stand-in server: registers a user from the login screen, changes account and
 * logs in with name and password (a wrong one first), then pays 6 yuan with UnionPay (the stand-in
 * checkout answers unpaid), printing what the screens show and what the game's pay callback got.
 */
@RunWith(RobolectricTestRunner.class)
public class QdSdkDemoExample {

    @Test
    public void run() throws Exception {
        Screens s = new Screens();
        System.out.println("stand-in server: " + s.server.url());
        show("QdSdkDemo", s.startDemo());

        LoginActivity login = s.open("testLoginModuleBtn");
        show("login screen", login);
        click(login, "obvifen_register_btn");
        type(login, "obvifen_reg_user_input", "player01");
        type(login, "obvifen_reg_pass_input", "secret01");
        type(login, "obvifen_reg_cpasswd_input", "secret01");
        show("register view", login);
        click(login, "obvifen_reg_submit_bt");
        // Registration is done when the login screen closes itself.
        await(() -> login.isFinishing());
        show("QdSdkDemo after register", s.demo);

        // The demo's second payment button opens the login screen again, used here to change
        // account.
        LoginActivity again = s.open("paymentBtnTwo");
        show("change account: login screen", again);
        type(again, "obvifen_login_password_et", "wrong001");
        click(again, "obvifen_login_submit_bt");
        // The wrong password is answered with a toast, whose appearance ends that attempt.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        type(again, "obvifen_login_password_et", "secret01");
        Thread.sleep(2100); // the login button ignores a second click within two seconds
        click(again, "obvifen_login_submit_bt");
        await(() -> again.isFinishing());
        show("QdSdkDemo after login", s.demo);

        type(s.demo, "obvifen_demo_money", "6");
        click(s.demo, "paymentBtnOne");
        // Robolectric only records the demo's startActivity, so the pay activity is built here
        // from that intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        show("pay screen", pay);
        ((ViewGroup) view(pay, "obvifen_paylist")).getChildAt(2).performClick();
        show("pay screen: UnionPay", pay);
        click(pay, "obvifen_paydetail_confirm");
        // Confirming starts the checkout for a result; waits until Robolectric has recorded that
        // start.
        await(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        Intent checkout = shadowOf(pay).getNextStartedActivityForResult().intent;
        Activity up = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, checkout).setup().get();
        show("UnionPay checkout (stand-in)", up);
        System.out.println("checkout answers: " + shadowOf(up).getResultIntent().getStringExtra("pay_result"));
        // Hands the checkout's result intent back to the pay activity as the platform would on
        // return, which triggers its result handling.
        shadowOf(pay).receiveResult(checkout, Activity.RESULT_OK, shadowOf(up).getResultIntent());
        // Waits for the toast the pay activity shows once it has handled the checkout answer,
        // matched by its leading characters.
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("支付"));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        String msg = text(s.demo, "DemoMsg");
        System.out.println("game's pay callback: " + (msg.contains("支付结果") ? msg : "nothing (unpaid)"));
        // Stops the server only after it has logged a statistics request with status fail, so the
        // unpaid outcome has reached it.
        await(() -> ObvifenRoutes.received("statistics").stream().anyMatch(p -> "fail".equals(p.get("status"))));
        s.server.stop();
    }

    private static void show(String title, Activity a) {
        System.out.println("== " + title);
        // Printing starts from the decor view so the whole window, title included, is covered.
        print(a.getWindow().getDecorView());
    }

    /** Prints the visible texts, inputs and buttons of a view tree. */
    private static void print(View v) {
        // Hidden views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            // An empty text view prints its hint in parentheses, and one with neither text nor
            // hint is left out; TextView is treated as a leaf, so buttons and inputs, which extend
            // it, print once.
            if (!text.isEmpty() || t.getHint() != null) {
                System.out.println("  " + v.getClass().getSimpleName() + ": "
                        + (text.isEmpty() ? "(" + t.getHint() + ")" : text));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
