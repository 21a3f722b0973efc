/*
 * Scales dp by the screen density without rounding: 3 dp at density 1.5 gives 4.5.
 */
package cn.obvifen.sdk.common.utils;

import android.content.Context;

public class DisplayUtils {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
