/*
 * Drives the SDK's login screens end to end under Robolectric, with real view clicks and typed
 * text. Each test starts the demo through Screens against a fresh stub server, then checks the
 * demo's message text, toasts, the local AccountStore and AccountManager's saved list. Accounts a
 * test needs are registered on the server with ObvifenUserRoutes.addUser or put in the local store
 * with the store helper. Server replies arrive after background work, so results are polled with
 * await instead of being read right after a click. Requests sent without network work, such as
 * rejected input, are checked at once.
 */
package cn.obvifen.sdk.login.view;

import static cn.obvifen.sdk.login.view.Screens.*;
import static org.junit.Assert.*;

import android.os.Bundle;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.RoleStatis;
import cn.obvifen.sdk.api.RequestParams;
import cn.obvifen.sdk.login.LoadingDialog;
import cn.obvifen.sdk.login.LoginActivity;
import cn.obvifen.sdk.login.remote.AccountManager;
import cn.obvifen.sdk.login.remote.AccountRecord;
import cn.obvifen.sdk.login.remote.AccountRecord2;
import cn.obvifen.sdk.login.remote.AccountStore;
import stubserver.ObvifenRoutes;
import stubserver.ObvifenUserRoutes;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * One driver shared by every method of a test; it owns the stub server and the demo activity.
     */
    private Screens s;
    /**
     * Reads and writes the local account rows directly, so tests can seed accounts and check what
     * a flow saved.
     */
    private AccountStore store;

    @Before
    public void setUp() throws Exception {
        // Screens must be built before startDemo, because its constructor points RemoteApi at the
        // new server and clears the request user that the demo and login screens then use.
        s = new Screens();
        s.startDemo();
        // Built on the same application context as the activities, so it sees the rows they write.
        store = new AccountStore(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stops the server the Screens constructor started; otherwise each test would leave one
        // running.
        s.server.stop();
    }

    /**
     * The demo's DemoMsg text changes only after the login reply is handled, so this polls it and
     * returns false if part never shows up within the await limit.
     */
    private boolean demoShows(String part) throws InterruptedException {
        return await(() -> text(s.demo, "DemoMsg").contains(part));
    }

    /**
     * Seeds an account that both sides know: addUser registers it on the server, and the uid it
     * returns is kept in the row. With autoLogin 1 the login screen signs it in as soon as it
     * opens (see the auto-login test); with 0 it only appears in the drop-down.
     */
    private void store(String name, String password, int autoLogin) {
        AccountRecord2 r = new AccountRecord2();
        r.userName = name;
        r.password = password;
        r.uid = ObvifenUserRoutes.addUser(name, password);
        r.state = AccountManager.STATE_VALID;
        r.autoLogin = autoLogin;
        store.insert(r);
    }

    @Test
    public void loginStoresTheAccountAndTheDemoShowsUserAndPaySection() throws Exception {
        // The uid is issued by the server, so the expected demo text is built from it rather than
        // fixed.
        String uid = ObvifenUserRoutes.addUser("player01", "secret01");
        LoginActivity a = s.login("player01", "secret01");

        // The ticket value varies, so only the text up to "ticket=" is matched.
        assertTrue(demoShows("uid=" + uid + ", userName=player01, ticket="));
        assertEquals(View.VISIBLE, view(s.demo, "obvifen_demo_pay").getVisibility());
        assertTrue(a.isFinishing());
        assertEquals(uid, store.getAccount("player01").uid);
        // The password is also kept in AccountManager's own list, not just in the store.
        assertEquals("secret01", AccountManager.getAccounts(true).get(0).password);
        assertEquals("player01", RequestParams.getInstance().getUserName());
    }

    @Test
    public void loginErrorsAreShownAndBadInputSendsNothing() throws Exception {
        ObvifenUserRoutes.addUser("player01", "secret01");
        s.login("player01", "wrong001");
        // Server-side refusals come back asynchronously, so their toasts are awaited.
        assertTrue(await(() -> "用户或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        s.login("nobody01", "secret01");
        assertTrue(await(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast())));

        LoginActivity a = s.login("1player", "secret01");
        // Local checks run on the UI thread during the click, so the toast is already there; a
        // null loginTask proves no request was started.
        assertEquals("用户名须以字母开头", ShadowToast.getTextOfLatestToast());
        assertNull(((LoginView) shown(a)).loginTask);
        a = s.login("player01", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(((LoginView) shown(a)).loginTask);

        // Clearing the active network makes the screen refuse before it builds a login task.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        a = s.login("player01", "secret01");
        assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertNull(((LoginView) shown(a)).loginTask);
    }

    @Test
    public void oneKeyRegisterMakesStoresAndLogsInAUser() throws Exception {
        LoginActivity a = s.open("testLoginModuleBtn");
        click(a, "obvifen_onekey_bt");

        // The generated name starts with "qd" and cannot be known in advance, so the uid and name
        // are read back from the store.
        assertTrue(demoShows("userName=qd"));
        AccountRecord2 made = store.getAccounts().get(0);
        assertTrue(text(s.demo, "DemoMsg").contains("uid=" + made.uid + ", userName=" + made.userName));
        // The server-issued password is 8 characters long.
        assertEquals(8, made.password.length());
        assertEquals(made.userName, AccountManager.getAccounts(true).get(0).userName);
        // the password the server handed back logs in (change account: no auto login)
        type(s.demo, "DemoMsg", "");
        // DemoMsg was just emptied so that only the change-account result can satisfy the next
        // check; paymentBtnTwo opens the screen without auto login, and the submit uses the
        // prefilled fields.
        click(s.open("paymentBtnTwo"), "obvifen_login_submit_bt");
        assertTrue(demoShows("切换账号: uid=" + made.uid));
    }

    @Test
    public void registerLogsInAndATakenNameIsRefused() throws Exception {
        // The name is registered beforehand, so the first submit must be refused.
        ObvifenUserRoutes.addUser("taken001", "secret01");
        LoginActivity a = s.open("testLoginModuleBtn");
        click(a, "obvifen_register_btn");
        // shown() returns the container's first child, so this confirms the screen switched to the
        // register form.
        assertTrue(shown(a) instanceof RegisterView);
        type(a, "obvifen_reg_user_input", "taken001");
        type(a, "obvifen_reg_pass_input", "secret02");
        type(a, "obvifen_reg_cpasswd_input", "secret02");
        click(a, "obvifen_reg_submit_bt");
        assertTrue(await(() -> "用户名已注册，请修改用户名重新注册...".equals(ShadowToast.getTextOfLatestToast())));

        // Only the name is retyped; both password fields keep their values from the first attempt.
        type(a, "obvifen_reg_user_input", "newbie01");
        click(a, "obvifen_reg_submit_bt");
        assertTrue(demoShows("userName=newbie01"));
        assertEquals("secret02", store.getAccount("newbie01").password);
    }

    @Test
    public void modifyPasswordChangesTheStoredPassword() throws Exception {
        // autoLogin 0 keeps the login screen open so the modify link can be used.
        store("player01", "secret01", 0);
        LoginActivity a = s.open("testLoginModuleBtn");
        click(a, "obvifen_modify_password_tv");
        // The modify form comes prefilled with the stored account's name.
        assertEquals("player01", text(a, "obvifen_modify_username"));
        type(a, "obvifen_modify_old_password_et", "wrong001");
        type(a, "obvifen_modify_new_password_et", "secret02");
        type(a, "obvifen_modify_confirm_password_et", "secret02");
        click(a, "obvifen_modify_submit_bt");
        assertTrue(await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));

        type(a, "obvifen_modify_old_password_et", "secret01");
        click(a, "obvifen_modify_submit_bt");
        assertTrue(await(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast())));
        // After success both the store and AccountManager hold the new password, and the screen
        // returns to LoginView.
        assertEquals("secret02", store.getAccount("player01").password);
        assertEquals("secret02", AccountManager.getAccounts(true).get(0).password);
        assertTrue(shown(a) instanceof LoginView);
    }

    @Test
    public void bindEmailShowsTheServersMessage() throws Exception {
        ObvifenUserRoutes.addUser("player01", "secret01");
        LoginActivity a = s.open("testLoginModuleBtn");
        click(a, "obvifen_bind_email_tv");
        type(a, "obvifen_bind_name_input", "player01");
        // The code field takes the account's password here.
        type(a, "obvifen_bind_code_et", "secret01");
        type(a, "obvifen_bind_email_input", "p1@example.com");
        click(a, "obvifen_bind_submit_bt");
        assertTrue(await(() -> "邮箱绑定成功：p1@example.com".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("p1@example.com", ObvifenUserRoutes.email("player01"));
    }

    @Test
    public void dropDownListsPicksAndDeletesAccounts() throws Exception {
        // The drop-down will list 2 of these 3 accounts: the stored one and the valid saved one.
        // The record saved with state 0 is left out, and the later delete of item 0 shows the
        // stored account comes first.
        store("stored01", "secret01", 0);
        AccountManager.save(new AccountRecord("saved001", "secret02", AccountManager.STATE_VALID));
        AccountManager.save(new AccountRecord("gone0001", "secret03", 0));
        LoginActivity a = s.open("testLoginModuleBtn");
        LoginView v = (LoginView) shown(a);
        click(a, "obvifen_login_down_container");

        assertEquals(2, v.accountItems.size());
        assertEquals("saved001", v.accountItems.get(1).account);
        // Position 1 fills both the name and password fields from that saved record.
        v.onItemClick(null, null, 1, 1);
        assertEquals("saved001", text(a, "obvifen_login_username_et"));
        assertEquals("secret02", text(a, "obvifen_login_password_et"));

        // Clicking the row's delete view removes the account from the store, the drop-down list
        // and AccountManager's list.
        v.accountAdapter.getView(0, null, null).findViewById(
                cn.obvifen.sdk.common.utils.ResUtil.getId(a, "obvifen_account_dele")).performClick();
        assertNull(store.getAccount("stored01"));
        assertEquals(1, v.accountItems.size());
        assertEquals(1, AccountManager.getAccounts(true).size());
    }

    @Test
    public void autoLoginWithTheLastAccountAndChangeAccountSkipsIt() throws Exception {
        store("player01", "secret01", 1);
        LoginActivity a = s.open("testLoginModuleBtn");
        // Auto login starts as soon as the screen opens, shown by a LoadingDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(demoShows("userName=player01"));
        assertTrue(a.isFinishing());

        // The change-account entry clears the request user and starts no auto-login task, but it
        // still prefills the last name.
        LoginActivity b = s.open("paymentBtnTwo");
        assertEquals("", RequestParams.getInstance().getUserName());
        assertNull(((LoginView) shown(b)).autoLoginTask);
        assertEquals("player01", text(b, "obvifen_login_username_et"));
    }

    @Test
    public void findPasswordShowsTheContacts() throws Exception {
        LoginActivity a = s.open("testLoginModuleBtn");
        click(a, "obvifen_find_password_tv");
        assertEquals("客服QQ：10000", text(a, "obvifen_find_apply_qq_tv"));
        assertEquals("客服电话：400-000-0000", text(a, "obvifen_find_apply_hotline_tv"));
    }

    @Test
    public void modifyPasswordOfAnAccountNotStoredHereSavesIt() throws Exception {
        // This account exists on the server but was never stored locally.
        ObvifenUserRoutes.addUser("orla_m", "Meadow55");
        LoginActivity a = s.open("testLoginModuleBtn");
        click(a, "obvifen_modify_password_tv");
        type(a, "obvifen_modify_username", "orla_m");
        type(a, "obvifen_modify_old_password_et", "Meadow55");
        type(a, "obvifen_modify_new_password_et", "Meadow66");
        type(a, "obvifen_modify_confirm_password_et", "Meadow66");
        click(a, "obvifen_modify_submit_bt");
        assertTrue(await(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Meadow66", store.getAccount("orla_m").password);
        // The new row holds the new password and a null uid.
        assertNull(store.getAccount("orla_m").uid);
        assertEquals("Meadow66", AccountManager.getAccounts(true).get(0).password);
    }

    @Test
    public void aRoleReportAfterChangeAccountGoesWithAnEmptyUserId() throws Exception {
        // Auto login followed by change account, which is then backed out of, leaves the request
        // user empty. The role report therefore carries an empty userId.
        store("player01", "secret01", 1);
        s.open("testLoginModuleBtn");
        assertTrue(demoShows("userName=player01"));
        s.open("paymentBtnTwo").onBackPressed();
        Bundle role = new Bundle();
        role.putString(RoleStatis.ROLE_ID, "r9");
        QdSdkManager.getInstance().rolestatis(s.demo, role, RoleStatis.AC_CREATE_ROLE);
        // The report is sent in the background, so the test waits until the server has recorded
        // one.
        assertTrue(await(() -> !ObvifenRoutes.received("statis_role").isEmpty()));
        assertEquals("", ObvifenRoutes.received("statis_role").get(0).get("userId"));
    }
}
