package cn.obvifen.sdk;

/**
 * Told the user that logged in through the SDK's login screen.
 */
public interface QdLoginCallback {
	/**
	 * LoginActivity calls this after hiding its loading dialog and before it finishes. It is not
	 * called when no login happens.
	 */
	void onLoginFinish(QdLoginResult result);
}
