package cn.obvifen.sdk.common.utils;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * The text between the first start and the next end after it (to the end of src when no end
     * follows); null when start is not in src.
     */
    public static String extractBetween(String src, String start, String end) {
        if (src == null) {
            return null;
        }
        int from = src.indexOf(start);
        if (from < 0) {
            return null;
        }
        from += start.length();
        int to = src.indexOf(end, from);
        // For example ("a=1;b=2", "b=", ";") gives "2", since no ";" follows. An empty start
        // matches at 0.
        return to < 0 ? src.substring(from) : src.substring(from, to);
    }
}
