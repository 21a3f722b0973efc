package examples;

import static cn.obvifen.sdk.login.view.Screens.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.obvifen.sdk.login.LoginActivity;
import cn.obvifen.sdk.login.view.Screens;

/**
 * QdSdkDemo on the stand-in server: registers a user from the login screen, changes account and
 * logs in with name and password (a wrong one first), printing what the screens show.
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
        await(() -> login.isFinishing());
        show("QdSdkDemo after register", s.demo);

        LoginActivity again = s.open("paymentBtnTwo");
        show("change account: login screen", again);
        type(again, "obvifen_login_password_et", "wrong001");
        click(again, "obvifen_login_submit_bt");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        type(again, "obvifen_login_password_et", "secret01");
        Thread.sleep(2100); // the login button ignores a second click within two seconds
        click(again, "obvifen_login_submit_bt");
        await(() -> again.isFinishing());
        show("QdSdkDemo after login", s.demo);
        s.server.stop();
    }

    private static void show(String title, Activity a) {
        System.out.println("== " + title);
        print(a.getWindow().getDecorView());
    }

    /** Prints the visible texts, inputs and buttons of a view tree. */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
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
