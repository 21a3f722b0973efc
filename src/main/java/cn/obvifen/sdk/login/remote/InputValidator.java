package cn.obvifen.sdk.login.remote;

import android.content.Context;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.TextUtil;

/**
 * Checks what a user typed: RESULT_OK, or the message to show. A user name has 6 to 20
 * letters, digits or underscores and starts with a letter; a password has 6 to 20 letters or
 * digits.
 */
public class InputValidator {
	public static final String RESULT_OK = "ok";

	public static String checkUserName(String userName, Context context) {
		if (userName == null || userName.length() == 0) {
			return message(context, "obvifen_username_empty_error");
		}
		// Length and character set are checked before the first letter. "_ab" gives cons_error;
		// "1abcdef" (7 characters) gives start_error.
		if (!userName.matches("[A-Za-z0-9_]{6,20}")) {
			return message(context, "obvifen_username_cons_error");
		}
		// The pattern above already allows only ASCII, so just A-Z and a-z pass here.
		if (!Character.isLetter(userName.charAt(0))) {
			return message(context, "obvifen_username_start_error");
		}
		return RESULT_OK;
	}

	public static String checkPassword(String password, Context context) {
		if (password == null || password.length() == 0) {
			return message(context, "obvifen_password_empty_error");
		}
		if (!password.matches("[A-Za-z0-9]{6,20}")) {
			return message(context, "obvifen_password_cons_error");
		}
		return RESULT_OK;
	}

	private static String message(Context context, String name) {
		// The text of the string resource with this name.
		return TextUtil.getString(context, ResUtil.getStringId(context, name));
	}
}
