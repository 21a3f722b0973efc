/*
 * Reports SDK initialization as success, or as failure with a message.
 */
package branotia.mobile.game.sdk.callback;

public interface InitCallBack extends SDKCallBack {
    void onInitSuccess();

    void onInitFailure(String msg);
}
