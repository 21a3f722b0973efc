/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex digits. Any exception,
 * including a NullPointerException from null input, is printed and produces "".
 */
package branotia.mobile.game.sdk.utils;

import java.security.MessageDigest;

public class Md5Utils {

	/**
	 * 获取字符串的MD5散列
	 *
	 */
	public static String md5(String str) {
		String md5 = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes("UTF-8"));
			byte[] msgdata = md.digest();
			StringBuilder sb = new StringBuilder();
			for (byte digest : msgdata) {
				// "%02X" keeps the leading zero, so every byte adds exactly two characters, such
				// as 0x0A giving "0A".
				sb.append(String.format("%02X", digest));
			}
			md5 = sb.toString().toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5;
	}
}
