/*
 * Fetches a string resource by id; an unknown id throws Resources.NotFoundException.
 */
package cn.obvifen.sdk.common.utils;

import android.content.Context;

public class TextUtil {

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
