/*
 * Checks the login-side rules: the messages InputValidator returns for each kind of bad name or
 * password, and which fields buildLoginParams puts in, leaves out or refuses for login, register
 * and speed_register, including how the ticket depends on the stored key.
 */
package cn.obvifen.sdk.login.remote;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obvifen.sdk.api.RequestParams;

@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void inputValidatorRules() {
        // Names need 6 to 20 letters, digits or underscores and a leading letter, so abcde is too
        // short, 21 characters too long, and abc_de passes.
        String[][] names = {{"", "用户名不能为空"}, {"abcde", "用户名须为6-20位字母、数字或下划线"},
                {"abc def", "用户名须为6-20位字母、数字或下划线"}, {"a23456789012345678901", "用户名须为6-20位字母、数字或下划线"},
                {"1abcdef", "用户名须以字母开头"}, {"_abcdef", "用户名须以字母开头"},
                {"abc_de", InputValidator.RESULT_OK}, {"a2345678901234567890", InputValidator.RESULT_OK}};
        for (String[] c : names) {
            assertEquals(c[0], c[1], InputValidator.checkUserName(c[0], ctx));
        }
        // Passwords allow only letters and digits, 6 to 20 of them, so an underscore or 21 digits
        // fail while 20 mixed-case characters pass.
        String[][] passwords = {{"", "密码不能为空"}, {"12345", "密码须为6-20位字母或数字"},
                {"abc_123", "密码须为6-20位字母或数字"}, {"123456789012345678901", "密码须为6-20位字母或数字"},
                {"123456", InputValidator.RESULT_OK}, {"Abc12345678901234567", InputValidator.RESULT_OK}};
        for (String[] c : passwords) {
            assertEquals(c[0], c[1], InputValidator.checkPassword(c[0], ctx));
        }
    }

    @Test
    public void loginParamsRules() {
        RequestParams p = RequestParams.getInstance();
        p.saveConfig(ctx, "1017", "1255", "k1", "1017", "", "");
        // An empty name or password makes login and register return null.
        assertNull(p.buildLoginParams(ctx, "player01", "", "login"));
        assertNull(p.buildLoginParams(ctx, "", "secret01", "register"));

        Map login = p.buildLoginParams(ctx, "player01", "secret01", "login");
        assertEquals("player01", login.get("plat_user_name"));
        assertTrue(((String) login.get("password")).matches("[0-9a-f]{32}"));
        // login sends mac and register sends reg_mac, not both.
        assertTrue(login.containsKey("mac") && !login.containsKey("reg_mac"));
        String ticket = (String) login.get("ticket");

        Map register = p.buildLoginParams(ctx, "player01", "secret01", "register");
        assertTrue(register.containsKey("reg_mac") && !register.containsKey("mac"));

        Map speed = p.buildLoginParams(ctx, "", "", "speed_register");
        assertFalse(speed.containsKey("plat_user_name"));
        assertTrue(speed.containsKey("reg_mac") && speed.containsKey("ticket"));

        p.saveConfig(ctx, "1017", "1255", "k2", "1017", "", "");
        // The ticket depends on the stored key, so k2 changes it, and an empty key makes
        // buildLoginParams return null.
        assertNotEquals(ticket, p.buildLoginParams(ctx, "player01", "secret01", "login").get("ticket"));
        p.saveConfig(ctx, "1017", "1255", "", "1017", "", "");
        assertNull(p.buildLoginParams(ctx, "player01", "secret01", "login"));
        // Restores the shared key so later tests see the default config.
        p.saveConfig(ctx, "1017", "1255", "YOUR_TICKET_KEY", "1017", "", "");
    }
}
