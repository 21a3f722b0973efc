/*
 * Stand-in for the UnionPay payment plug-in's entry point (not the real plug-in): opens the given
 * checkout activity with the transaction number and the server mode.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    public static final int REQUEST_CODE = 10;

    public static void startPayByJAR(Activity activity, Class<?> checkout, String spId, String sysProvider,
            String tn, String mode) {
        Intent intent = new Intent(activity, checkout);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
