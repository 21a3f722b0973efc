/*
 * Process-wide store for what the SDK learns at runtime: the GameConfig from init, the logged-in
 * UserInfo and the pid. parseConfig and parseUser take raw response strings and update state only
 * when their state field is 1; BranotiaApi checks isInitialized before reading the config, and
 * reset clears everything except pid.
 */
package branotia.mobile.game.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：SDK 配置信息
 */
public class SdkManager {

    private static volatile SdkManager instance;
    /**
     * Static, so the flag belongs to the class rather than the singleton; setInitialized and reset
     * write it through the instance.
     */
    private static boolean initialized = false;

    //包含游戏基本信息，无用户信息
    private volatile GameConfig config;

    //用户信息
    private volatile UserInfo user;

    private int pid;

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取游戏配置信息
     *
     * @return
     */
    public synchronized GameConfig getConfig() {
        return config;
    }

    /**
     * 初始化成功后，解析并保存配置信息
     *
     * @param response
     */
    public void parseConfig(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int state = object.getInt("state");
            if (state == 1) {
                setInitialized(true);
                config = GameConfig.fromJson(object.getJSONObject("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * SDK初始化完成，保存初始化状态信息
     *
     * @param initialized
     */
    private void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * SDK是否已初始化
     *
     * @return
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 解析并保存用户信息
     *
     * @param data
     */
    public void parseUser(String data) {
        try {
            JSONObject object = new JSONObject(data);
            int state = object.optInt("state");
            if (state == 1) {
                user = UserInfo.fromJson(object.optJSONObject("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public UserInfo getUser() {
        return user;
    }

    public void reset() {
        initialized = false;
        config = null;
        user = null;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPid() {
        return pid;
    }
}
