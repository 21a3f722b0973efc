package cn.obvifen.sdk.login.remote;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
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
        String[][] names = {{"", "用户名不能为空"}, {"abcde", "用户名须为6-20位字母、数字或下划线"},
                {"abc def", "用户名须为6-20位字母、数字或下划线"}, {"a23456789012345678901", "用户名须为6-20位字母、数字或下划线"},
                {"1abcdef", "用户名须以字母开头"}, {"_abcdef", "用户名须以字母开头"},
                {"abc_de", InputValidator.RESULT_OK}, {"a2345678901234567890", InputValidator.RESULT_OK}};
        for (String[] c : names) {
            assertEquals(c[0], c[1], InputValidator.checkUserName(c[0], ctx));
        }
        String[][] passwords = {{"", "密码不能为空"}, {"12345", "密码须为6-20位字母或数字"},
                {"abc_123", "密码须为6-20位字母或数字"}, {"123456789012345678901", "密码须为6-20位字母或数字"},
                {"123456", InputValidator.RESULT_OK}, {"Abc12345678901234567", InputValidator.RESULT_OK}};
        for (String[] c : passwords) {
            assertEquals(c[0], c[1], InputValidator.checkPassword(c[0], ctx));
        }
    }

    private static AccountRecord2 record(String name, String password) {
        AccountRecord2 r = new AccountRecord2();
        r.userName = name;
        r.password = password;
        r.uid = "u-" + name;
        r.autoLogin = 1;
        r.state = AccountManager.STATE_VALID;
        return r;
    }

    @Test
    public void accountStoreKeepsTheLastLoginFirst() throws Exception {
        AccountStore store = new AccountStore(ctx);
        store.insert(record("first01", "pw0001"));
        Thread.sleep(5);
        store.insert(record("second1", "pw0002"));
        assertEquals("second1", store.getAccounts().get(0).userName);
        assertTrue(store.exists(record("first01", "")));
        assertNull(store.getAccount("nobody1"));

        Thread.sleep(5);
        store.update(record("first01", "pw0003"));
        ArrayList<AccountRecord2> all = store.getAccounts();
        assertEquals(2, all.size());
        assertEquals("first01", all.get(0).userName);
        assertEquals("pw0003", all.get(0).password);
        assertEquals("u-first01", all.get(0).uid);

        store.delete("first01");
        assertFalse(store.exists(record("first01", "")));
        assertEquals(1, store.getAccounts().size());
    }

    @Test
    public void savedListReplacesByNameAndHidesRemovedAccounts() throws Exception {
        assertNull(AccountManager.loadDefaultAccount().userName);
        AccountManager.save(new AccountRecord("first01", "pw0001", AccountManager.STATE_VALID, 1));
        AccountManager.save(new AccountRecord("second1", "pw0002", AccountManager.STATE_VALID, 2));
        AccountManager.save(new AccountRecord("first01", "pw0003", 0, 3));
        assertEquals(2, AccountManager.getAccounts(false).size());
        ArrayList<AccountRecord> valid = AccountManager.getAccounts(true);
        assertEquals(1, valid.size());
        assertEquals("second1", valid.get(0).userName);
        AccountManager.save(new AccountRecord("first01", "pw0004", AccountManager.STATE_VALID, 4));
        valid = AccountManager.getAccounts(true);
        assertEquals("first01", valid.get(1).userName);
        assertEquals("pw0004", valid.get(1).password);

        FileWriter out = new FileWriter(new File(AccountManager.dir(), "default"));
        out.write("given01\tpw0005\n");
        out.close();
        assertEquals("pw0005", AccountManager.loadDefaultAccount().password);
    }

    @Test
    public void loginParamsRules() {
        RequestParams p = RequestParams.getInstance();
        p.saveConfig(ctx, "1017", "1255", "k1", "1017", "", "");
        assertNull(p.buildLoginParams(ctx, "player01", "", "login"));
        assertNull(p.buildLoginParams(ctx, "", "secret01", "register"));

        Map login = p.buildLoginParams(ctx, "player01", "secret01", "login");
        assertEquals("player01", login.get("plat_user_name"));
        assertTrue(((String) login.get("password")).matches("[0-9a-f]{32}"));
        assertTrue(login.containsKey("mac") && !login.containsKey("reg_mac"));
        String ticket = (String) login.get("ticket");

        Map register = p.buildLoginParams(ctx, "player01", "secret01", "register");
        assertTrue(register.containsKey("reg_mac") && !register.containsKey("mac"));

        Map speed = p.buildLoginParams(ctx, "", "", "speed_register");
        assertFalse(speed.containsKey("plat_user_name"));
        assertTrue(speed.containsKey("reg_mac") && speed.containsKey("ticket"));

        p.saveConfig(ctx, "1017", "1255", "k2", "1017", "", "");
        assertNotEquals(ticket, p.buildLoginParams(ctx, "player01", "secret01", "login").get("ticket"));
        p.saveConfig(ctx, "1017", "1255", "", "1017", "", "");
        assertNull(p.buildLoginParams(ctx, "player01", "secret01", "login"));
        p.saveConfig(ctx, "1017", "1255", "YOUR_TICKET_KEY", "1017", "", "");
    }
}
