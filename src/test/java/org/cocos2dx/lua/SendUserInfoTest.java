/*
 * Checks that the cocos bridge's SendUserInfo handler reports the role once per call, with
 * sub_type 0, 1 and 2 sent as the actions create_role, enter_game and role_level_up. The test logs
 * a user in by storing an account and setting the request user, sends three role JSON strings, and
 * joins RoleStatis's static worker thread after each call so the reports reach the stub server in
 * order.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.RoleStatis;
import cn.obvifen.sdk.api.RequestParams;
import cn.obvifen.sdk.login.remote.AccountRecord2;
import cn.obvifen.sdk.login.remote.AccountStore;
import cn.obvifen.sdk.login.remote.RemoteApi;
import stubserver.ObvifenRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SendUserInfoTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Both the user host and the config host go to the stub server.
        RemoteApi.userHost = RemoteApi.confHost = server.url();
        // Clears requests the routes recorded in earlier tests, so received() holds only this
        // test's.
        ObvifenRoutes.reset();
        QdSdkManager.open_log = "0";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachSubTypeReportsTheRoleUnderItsAction() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // the player has logged in through the SDK
        AccountRecord2 user = new AccountRecord2();
        user.userName = "carol";
        user.uid = "u3";
        new AccountStore(game).insert(user);
        RequestParams.setUser("carol", "u3", "");

        // RoleStatis keeps its sending thread in a private static field; joining it, capped at ten
        // seconds, after each call keeps the reports in sub_type order.
        Field thread = RoleStatis.class.getDeclaredField("thread");
        thread.setAccessible(true);
        for (int sub = 0; sub < 3; sub++) {
            JSONObject arg = new JSONObject().put("sub_type", "" + sub).put("rid", "r1")
                    .put("roleName", "hero").put("platformUserId", "u3").put("platformUserName", "carol")
                    .put("sid", "s1").put("serverName", "S1").put("roleLevel", "" + (sub + 1))
                    .put("roleCTime", "1700000000");
            game.bridge.call("SendUserInfo", arg.toString(), "");
            ((Thread) thread.get(null)).join(10000);
        }

        // Fields arrive under the server's names, e.g. sid as severId and serverName as severName,
        // and game_id is not part of the role JSON at all.
        List<Map<String, String>> sent = ObvifenRoutes.received("statis_role");
        assertEquals(3, sent.size());
        String[] actions = {"create_role", "enter_game", "role_level_up"};
        for (int i = 0; i < 3; i++) {
            Map<String, String> role = sent.get(i);
            assertEquals(actions[i], role.get("ac"));
            assertEquals("r1", role.get("roleId"));
            assertEquals("s1", role.get("severId"));
            assertEquals("S1", role.get("severName"));
            // roleLevel was sent as sub + 1, so the three reports carry 1, 2 and 3.
            assertEquals("" + (i + 1), role.get("roleLevel"));
            assertEquals("u3", role.get("userId"));
            assertEquals("1017", role.get("game_id"));
        }
    }
}
