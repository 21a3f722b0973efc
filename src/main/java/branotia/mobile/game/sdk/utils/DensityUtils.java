/*
 * Converts dp to pixels by the screen density, rounding to the nearest pixel: 10 dp at density 1.5
 * gives 15.
 */
package branotia.mobile.game.sdk.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
