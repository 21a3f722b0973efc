/*
 * Receives an exit message and, through its parent, back-key presses.
 */
package branotia.mobile.game.sdk.callback;

public interface ExitCallBack extends KeyBackSDKCallBack {
    void onExit(String msg);
}
