/*
 * Delivers payment result data as a string, plus back-key presses.
 */
package branotia.mobile.game.sdk.callback;

public interface PayCallBack extends KeyBackSDKCallBack {
    void onPayCallBack(String data);
}
