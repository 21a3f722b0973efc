/*
 * Holds the game settings returned by a successful init: page URLs for login, pay, logout and the
 * floating window, the game id, and how the floating button is drawn. fromJson fills it from the
 * response's data object, SdkManager keeps the stored instance, and BranotiaApi reads it to build
 * URLs and set up the floating button.
 */
package branotia.mobile.game.sdk.model;

import org.json.JSONObject;

/**
 * 类描述：游戏配置信息
 */
public class GameConfig {

    //注销地址
    private String closeUrl;
    //游戏id
    private String gameId;
    //游戏名称
    private String gameName;
    //小游戏登录地址
    private String loginUrl;
    //支付地址
    private String payUrl;
    private String requestUrl;
    private String buoyUrl;
    //浮框是否显示
    private boolean showBuoy;
    private String buoyIconLeft;
    //是否使用网络图标，1：网络， 0：本地
    private int buoyIconRemote;
    private String buoyIconRight;
    private String buoyIcon;

    /**
     * A null object yields a config with null strings, showBuoy false and buoyIconRemote 0; a
     * missing key gives "" through optString or 0 through optInt, so an incomplete response raises
     * no error here.
     */
    public static GameConfig fromJson(JSONObject object) {
        GameConfig config = new GameConfig();
        if (object != null) {
            config.setCloseUrl(object.optString("close_url"));
            config.setGameId(object.optString("gameid"));
            config.setGameName(object.optString("gamename"));
            config.setLoginUrl(object.optString("login_url"));
            config.setPayUrl(object.optString("pay_url"));
            config.setRequestUrl(object.optString("request_url"));
            config.setBuoyUrl(object.optString("buoy_url"));
            // Only the text "1" enables the button; optString turns a JSON number 1 into "1" as
            // well, but "true" or 2 leave it hidden.
            config.setShowBuoy("1".equals(object.optString("is_show_buoy")));
            config.setBuoyIconLeft(object.optString("buoy_icon_left"));
            // Missing or non-numeric values read as 0, which BranotiaApi treats as local icons.
            config.setBuoyIconRemote(object.optInt("buoy_icon_remote"));
            config.setBuoyIconRight(object.optString("buoy_icon_right"));
            config.setBuoyIcon(object.optString("buoy_iocn"));
        }
        return config;
    }

    public String getCloseUrl() {
        return closeUrl;
    }

    public void setCloseUrl(String closeUrl) {
        this.closeUrl = closeUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public boolean isShowBuoy() {
        return showBuoy;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getBuoyUrl() {
        return buoyUrl;
    }

    public void setBuoyUrl(String buoyUrl) {
        this.buoyUrl = buoyUrl;
    }

    public String getBuoyIconLeft() {
        return buoyIconLeft;
    }

    public void setBuoyIconLeft(String buoyIconLeft) {
        this.buoyIconLeft = buoyIconLeft;
    }

    public int getBuoyIconRemote() {
        return buoyIconRemote;
    }

    public void setShowBuoy(boolean showBuoy) {
        this.showBuoy = showBuoy;
    }

    public void setBuoyIconRemote(int buoyIconRemote) {
        this.buoyIconRemote = buoyIconRemote;
    }

    public String getBuoyIconRight() {
        return buoyIconRight;
    }


    public void setBuoyIconRight(String buoyIconRight) {
        this.buoyIconRight = buoyIconRight;
    }

    public String getBuoyIcon() {
        return buoyIcon;
    }

    public void setBuoyIcon(String buoyIcon) {
        this.buoyIcon = buoyIcon;
    }
}
