package cn.obvifen.sdk;

/**
 * The user that logged in: platform uid, name, login ticket and login time.
 */
public class QdLoginResult {
	public final String uid;
	public final String userName;
	public final String ticket;
	public final String time;

	public QdLoginResult(String uid, String userName, String ticket, String time) {
		this.uid = uid;
		this.userName = userName;
		this.ticket = ticket;
		this.time = time;
	}

	@Override
	public String toString() {
		// Every field is included, and a null field prints as "null".
		return "uid=" + uid + ", userName=" + userName + ", ticket=" + ticket + ", time=" + time;
	}
}
