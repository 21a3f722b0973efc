/*
 * Delivers login result data as a string, plus back-key presses.
 */
package branotia.mobile.game.sdk.callback;

public interface LoginCallBack extends KeyBackSDKCallBack {
    void onCallBack(String data);
}
