package cn.obvifen.sdk.login.remote;

/**
 * An account of this game in the AccountStore database.
 */
public class AccountRecord2 {
	/**
	 * Mirrors one row of AccountStore's table; the row's time column has no field here.
	 */
	public String userName;
	public String password;
	public String uid;
	public int state;
	public int autoLogin;
}
