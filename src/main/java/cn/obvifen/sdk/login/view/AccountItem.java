package cn.obvifen.sdk.login.view;

/**
 * A row of the account drop-down.
 */
class AccountItem {
	final LoginView view;
	final String account;
	final String password;
	final int type;

	AccountItem(LoginView view, String account, String password, int type) {
		this.view = view;
		this.account = account;
		this.password = password;
		this.type = type;
	}
}
