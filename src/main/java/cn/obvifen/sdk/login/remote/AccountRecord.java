/*
 * Plain holder for a saved account's name, password, state and time; the three-argument
 * constructor stamps the record with the current clock in epoch milliseconds.
 */
package cn.obvifen.sdk.login.remote;

/**
 * An account in the saved list of AccountManager.
 */
public class AccountRecord {
	public String userName;
	public String password;
	public int state;
	public long time;

	public AccountRecord() {
	}

	public AccountRecord(String userName, String password, int state) {
		this(userName, password, state, System.currentTimeMillis());
	}

	public AccountRecord(String userName, String password, int state, long time) {
		this.userName = userName;
		this.password = password;
		this.state = state;
		this.time = time;
	}
}
