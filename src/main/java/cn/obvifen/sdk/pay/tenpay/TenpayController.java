package cn.obvifen.sdk.pay.tenpay;

import android.view.View;

import cn.obvifen.sdk.login.remote.RemoteApi;
import cn.obvifen.sdk.pay.PayActivity;
import cn.obvifen.sdk.pay.view.PayDetailView;
import cn.obvifen.sdk.ui.DialogUtil;

/**
 * Tenpay: asks the platform for the payment page (TenpayTask), opens it in WebViewActivity and
 * hands the page's answer to TenpayResultHandler.
 */
public class TenpayController extends PayDetailView implements View.OnClickListener {

	String orderNo;
	final TenpayResultHandler handler = new TenpayResultHandler(this);

	public TenpayController(PayActivity activity, int payType) {
		super(activity, payType);
	}

	@Override
	public void init() {
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog goes into the view's dialog field, and showLoading makes it uncancelable.
		dialog = DialogUtil.showLoading(activity);
		new TenpayTask(this).start();
		// Reports that the tenpay channel was opened, alongside the task.
		RemoteApi.postAsync(activity, "charge", "open", "tenpay");
	}

	@Override
	public void onPayResult(String result) {
		// The result goes through the handler, so TenpayResultHandler deals with it on the
		// handler's thread, whichever thread calls this.
		handler.obtainMessage(0, result).sendToTarget();
	}

	void showError(String tip) {
		showToast(tip);
	}
}
