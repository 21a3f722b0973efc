/*
 * Holds the account from a login response's data object; BranotiaApi appends username and token to
 * the floating-window URL when both are present.
 */
package branotia.mobile.game.sdk.model;

import org.json.JSONObject;

public class UserInfo {

    private String uid;

    private String username;

    private String password;

    private String token;

    /**
     * A null object leaves every field null; missing keys become "" through optString, which
     * setFloatViewClickable treats the same as absent.
     */
    public static UserInfo fromJson(JSONObject object) {
        UserInfo user = new UserInfo();
        if (object != null) {
            user.setUid(object.optString("uid"));
            user.setUsername(object.optString("username"));
            user.setToken(object.optString("token"));
        }
        return user;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "{" + "\"username\":\"" + username + "\",\"password\":\"" + password + "\"}";
    }
}
