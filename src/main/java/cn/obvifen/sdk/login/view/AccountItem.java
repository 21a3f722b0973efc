package cn.obvifen.sdk.login.view;

/**
 * A row of the account drop-down.
 */
class AccountItem {
	/**
	 * account is the name shown in the row; both go to RemoveAccountListener.
	 */
	final String account;
	final String password;

	AccountItem(LoginView view, String account, String password, int type) {
		this.account = account;
		this.password = password;
	}
}
