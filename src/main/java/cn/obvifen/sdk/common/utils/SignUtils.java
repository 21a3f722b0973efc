package cn.obvifen.sdk.common.utils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * The ticket of a request: md5 of its fields sorted by name as "k=v&k=v" followed by the key.
 * Fields without a value are left out, as HttpHelper.postForm does not send them.
 */
public class SignUtils {

    public static String sign(Map params, String key) {
        StringBuilder buffer = new StringBuilder();
        // The TreeMap sorts by the keys' natural order, so the keys must be mutually comparable,
        // and a null key throws. For {b=2, a=1, c=null} with key K, this hashes "a=1&b=2K".
        for (Object o : new TreeMap<Object, Object>(params).entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (entry.getValue() == null) {
                continue;
            }
            // There is no '&' before the first field, and none before the key.
            if (buffer.length() > 0) {
                buffer.append('&');
            }
            buffer.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return md5(buffer.append(key).toString());
    }

    public static String hashPassword(String password) {
        // A null password stays null and is not hashed.
        return password == null ? null : md5(password);
    }

    static String md5(String src) {
        try {
            StringBuilder sb = new StringBuilder();
            // Hashes the UTF-8 bytes and writes each byte as two lowercase hex digits, giving 32
            // characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(src.getBytes("utf-8"))) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always present on the platform, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
