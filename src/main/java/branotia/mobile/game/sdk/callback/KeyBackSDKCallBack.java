/*
 * Base for callbacks that are also told about back-key presses.
 */
package branotia.mobile.game.sdk.callback;

public interface KeyBackSDKCallBack extends SDKCallBack{
    void onKeydownBack();
}
