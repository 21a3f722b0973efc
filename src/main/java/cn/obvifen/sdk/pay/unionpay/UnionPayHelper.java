/*
 * Opens the UnionPay payment screen for a transaction number through UPPayAssistEx; serverMode is
 * passed on unchanged, and the two constants are the values callers use for it.
 */
package cn.obvifen.sdk.pay.unionpay;

import android.app.Activity;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class UnionPayHelper {
    public final static String PRODUCTION_MODE = "00";
    public final static String TEST_MODE = "01";

    public static void startPay(Activity activity, String unpayTn, String serverMode) {
        UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null,
                null, unpayTn, serverMode);
    }


}
