package cn.obvifen.sdk.ui;

/**
 * What the login views ask of the screen that holds them (LoginActivity).
 */
public interface LoginCallback {
	void showView(BaseView view);

	/**
	 * Loading, messages and the title bar belong to the holder, not to the views.
	 */
	void showLoading();

	void hideLoading();

	void showMessage(String message);

	void setTitle(int visibility, String title);

	void setTitleBarEnabled(boolean enabled);

	void setTitleBarVisibility(int visibility);
}
