package examples;

import java.lang.reflect.Field;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obvifen.sdk.RoleStatis;
import cn.obvifen.sdk.api.RequestParams;
import cn.obvifen.sdk.common.utils.SignUtils;
import cn.obvifen.sdk.login.remote.AccountRecord2;
import cn.obvifen.sdk.login.remote.AccountStore;
import cn.obvifen.sdk.login.remote.RemoteApi;
import stubserver.ObvifenRoutes;
import stubserver.ObvifenUserRoutes;
import stubserver.StubServer;

/**
 * The cocos2d-x game (host stand-ins in stubs/org/cocos2dx/lua) sends its role three times through
 * the SendUserInfo handler: created (sub_type 0), entering the game (1), levelled up (2). The common
 * SDK starts the obvifen SDK from its asset config and reports each role; prints what the stand-in
 * server received.
 */
@RunWith(RobolectricTestRunner.class)
public class CocosBridgeExample {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        // Both hosts point at the local server so the config switch and the role reports are
        // recorded there.
        RemoteApi.userHost = RemoteApi.confHost = server.url();
        System.out.println("stand-in server: " + server.url());

        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // the player signed up and logged in through the SDK's login screen earlier
        AccountRecord2 user = new AccountRecord2();
        user.userName = "carol";
        // The stored record holds the hashed password, while addUser is given the plain one.
        user.password = SignUtils.hashPassword("secret1");
        user.uid = ObvifenUserRoutes.addUser(user.userName, "secret1");
        new AccountStore(game).insert(user);
        // Sets up the state a finished login would leave, without going through the login screen.
        RequestParams.setUser(user.userName, user.uid, user.password);

        // The report runs on a static thread. Joining it (up to 10 s) after each call keeps the
        // three reports in sub_type order. The field must already hold a thread by the time it is
        // read.
        Field thread = RoleStatis.class.getDeclaredField("thread");
        thread.setAccessible(true);
        for (int sub = 0; sub < 3; sub++) {
            // roleLevel is 1 + 9 * sub: 1, 10 and 19.
            JSONObject arg = new JSONObject().put("sub_type", "" + sub).put("rid", "9001")
                    .put("roleName", "Lin").put("platformUserId", user.uid).put("platformUserName", "carol")
                    .put("sid", "7").put("serverName", "Spring Hill").put("roleLevel", "" + (1 + 9 * sub))
                    .put("roleCTime", "1700000000");
            System.out.println("lua -> SendUserInfo " + arg);
            game.bridge.call("SendUserInfo", arg.toString(), "");
            ((Thread) thread.get(null)).join(10000);
        }
        // Extra time for requests that are not on the joined thread.
        Thread.sleep(500);
        for (String route : new String[] {"channel_conf_switch", "statis_role"}) {
            System.out.println("received at " + route + ":");
            for (Map<String, String> request : ObvifenRoutes.received(route)) {
                System.out.println("  " + request);
            }
        }
        server.stop();
    }
}
