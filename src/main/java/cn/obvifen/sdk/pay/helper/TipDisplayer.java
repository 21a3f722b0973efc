package cn.obvifen.sdk.pay.helper;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a pay tip as a short toast.
 */
public class TipDisplayer {
	public static void show(Context context, String tip) {
		// Like any Toast, this needs a thread with a Looper.
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}
}
