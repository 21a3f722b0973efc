/*
 * Drives the SDK manager against a local stub server that setUp points both remote hosts at, after
 * clearing its recorded requests and the current user. Flows run on background threads kept in
 * static fields, so tests either join that thread by reflection or poll the stub's record with
 * await before asserting on the fields each route received.
 */
package cn.obvifen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obvifen.sdk.api.RequestParams;
import cn.obvifen.sdk.common.utils.SignUtils;
import cn.obvifen.sdk.login.remote.AccountRecord2;
import cn.obvifen.sdk.login.remote.AccountStore;
import cn.obvifen.sdk.login.remote.RemoteApi;
import stubserver.ObvifenRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QdSdkManagerTest {
    private StubServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Both hosts are static, so every test resets them to this run's stub and drops any path
        // an earlier test appended.
        RemoteApi.userHost = RemoteApi.confHost = server.url();
        ObvifenRoutes.reset();
        ObvifenRoutes.ticketKey = "YOUR_TICKET_KEY";
        QdSdkManager.open_log = "0";
        ctx = RuntimeEnvironment.getApplication();
        RequestParams.getInstance().clearUser();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the thread a flow keeps in a static field. */
    static void join(Class<?> owner, String field) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        ((Thread) f.get(null)).join(10000);
    }

    /**
     * Polls the stub's record every 50 ms, at most 100 times (about five seconds), and returns it
     * either way, so too few requests show up as a failed assertion rather than a timeout.
     */
    static List<Map<String, String>> await(String route, int count) throws InterruptedException {
        for (int i = 0; i < 100 && ObvifenRoutes.received(route).size() < count; i++) {
            Thread.sleep(50);
        }
        return ObvifenRoutes.received(route);
    }

    /**
     * Stores an account with the hash of secret1 and sets the same hash on the current user, so
     * flows reading either the store or RequestParams see one login.
     */
    private void login(String name, String uid) {
        AccountRecord2 record = new AccountRecord2();
        record.userName = name;
        record.uid = uid;
        record.password = SignUtils.hashPassword("secret1");
        new AccountStore(ctx).insert(record);
        RequestParams.setUser(name, uid, record.password);
    }

    @Test
    public void initSavesKeyAndTheSwitchTurnsLoggingOn() throws Exception {
        // The stub answers the status request with open_log set to 1, which init is expected to
        // copy into QdSdkManager.open_log.
        ObvifenRoutes.switches.put("open_log", "1");
        QdSdkManager.getInstance().init(ctx, "1017", "1255", "YOUR_TICKET_KEY", "1017", "", "");
        // init runs its status request on the Judger worker, so the test joins it before reading
        // the saved key and the stub's record.
        join(Judger.class, "worker");

        assertEquals("YOUR_TICKET_KEY",
                ctx.getSharedPreferences("qdz_sdk", Context.MODE_PRIVATE).getString("login_key", null));
        Map<String, String> asked = ObvifenRoutes.received("channel_conf_switch").get(0);
        assertEquals("getStatus", asked.get("ac"));
        assertEquals("1017", asked.get("game_id"));
        assertEquals("1", QdSdkManager.open_log);

        // with the log on, the next judge also reports its request and answer to log.php
        QdSdkManager.getInstance().judge(ctx, new OpenLogCallback(QdSdkManager.getInstance()));
        Map<String, String> log = await("log", 1).get(0);
        assertEquals("getStatus", log.get("interface_type"));
        assertTrue(log.get("interface_retmsg").contains("open_log"));
    }

    @Test
    public void refusedEmptyOrBrokenAnswersReachTheCallbackAsErrors() throws Exception {
        List<Integer> codes = new ArrayList<>();
        JudgeCallback callback = (code, result) -> codes.add(code);
        ObvifenRoutes.switches.put("open_log", "1");
        // The stub now expects a different key from the one given to init, so its answer counts as
        // an error and open_log stays 0 despite the switch.
        ObvifenRoutes.ticketKey = "another key";
        QdSdkManager.getInstance().init(ctx, "1017", "1255", "YOUR_TICKET_KEY", "1017", "", "");
        join(Judger.class, "worker");
        QdSdkManager.getInstance().judge(ctx, callback);
        join(Judger.class, "worker");
        assertEquals("0", QdSdkManager.open_log);

        ObvifenRoutes.ticketKey = "YOUR_TICKET_KEY";
        RemoteApi.confHost = server.url() + "/nowhere";
        QdSdkManager.getInstance().judge(ctx, callback);
        join(Judger.class, "worker");
        RemoteApi.confHost = server.url() + "/report"; // the collector answers a number, no JSON
        QdSdkManager.getInstance().judge(ctx, callback);
        join(Judger.class, "worker");
        // Each of the three judge calls fails, whether refused, unanswered or unparsable, and
        // reaches the callback as -2.
        assertEquals(Arrays.asList(-2, -2, -2), codes);
        // The wrong key and the two redirected hosts keep every status request out of the stub's
        // record.
        assertTrue(ObvifenRoutes.received("channel_conf_switch").isEmpty());
    }

    @Test
    public void rolestatisPostsTheRoleOfTheLoggedInUser() throws Exception {
        // saveConfig is used instead of init, so no Judger worker has to be joined.
        RequestParams.getInstance().saveConfig(ctx, "1017", "1255", "YOUR_TICKET_KEY", "1017", "", "");
        login("alice", "u1");
        Bundle role = new Bundle();
        role.putString(RoleStatis.SEVER_ID, "s1");
        role.putString(RoleStatis.SEVER_NAME, "first");
        role.putString(RoleStatis.ROLE_ID, "r9");
        role.putString(RoleStatis.ROLE_NAME, "hero");
        role.putString(RoleStatis.ROLE_LEVEL, "3");
        role.putString(RoleStatis.PAY_COUNT, "6");
        // AC_USER_PAY is expected to arrive as ac=user_pay, with the user id from the login above
        // and the count from PAY_COUNT.
        QdSdkManager.getInstance().rolestatis(ctx, role, RoleStatis.AC_USER_PAY);
        join(RoleStatis.class, "thread");

        Map<String, String> sent = ObvifenRoutes.received("statis_role").get(0);
        assertEquals("user_pay", sent.get("ac"));
        assertEquals("u1", sent.get("userId"));
        assertEquals("r9", sent.get("roleId"));
        assertEquals("6", sent.get("count"));
        assertTrue(sent.containsKey("time"));
    }

    @Test
    public void statisticsGoForTheLastStoredUser() throws Exception {
        RequestParams.getInstance().saveConfig(ctx, "1017", "1255", "YOUR_TICKET_KEY", "1017", "", "");
        login("bob", "u2");
        // With the current user cleared, postAsync is still expected to send bob's name and uid,
        // read from the last stored account.
        RequestParams.getInstance().clearUser();
        RemoteApi.postAsync(ctx, "charge", "fail", "tenpay");

        Map<String, String> sent = await("statistics", 1).get(0);
        assertEquals("bob", sent.get("plat_user_name"));
        assertEquals("u2", sent.get("uid"));
        assertEquals("charge", sent.get("process"));
        assertEquals("fail", sent.get("status"));
        assertEquals("tenpay", sent.get("remark"));
    }

    @Test
    public void statusIsAskedWithoutThePhoneStatePermission() throws Exception {
        // The shadow denies READ_PHONE_STATE, so the device id cannot be read and the request must
        // carry imei=default instead of failing.
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        QdSdkManager.getInstance().init(ctx, "1017", "1255", "YOUR_TICKET_KEY", "1017", "", "");
        join(Judger.class, "worker");
        assertEquals("default", ObvifenRoutes.received("channel_conf_switch").get(0).get("imei"));
    }
}
