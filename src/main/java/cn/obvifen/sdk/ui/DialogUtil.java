/*
 * Shows and hides the plain spinner dialog used while pay requests run. Callers keep the returned
 * dialog and close it with dismiss.
 */
package cn.obvifen.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The SDK's loading dialog.
 */
public class DialogUtil {

    public static Dialog showLoading(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        // Not cancelable, so back does not close it; only dismiss does.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void dismiss(Dialog dialog) {
        // Accepts null, and does nothing when the dialog is already gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
