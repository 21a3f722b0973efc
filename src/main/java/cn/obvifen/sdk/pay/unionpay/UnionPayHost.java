package cn.obvifen.sdk.pay.unionpay;

import android.view.View;

import cn.obvifen.sdk.login.remote.RemoteApi;
import cn.obvifen.sdk.pay.PayActivity;
import cn.obvifen.sdk.pay.view.PayDetailView;
import cn.obvifen.sdk.ui.DialogUtil;

/**
 * UnionPay: asks the platform for a transaction number (UnionPayCharge), which opens the UnionPay
 * checkout; the checkout's answer comes back to onPayResult.
 */
public class UnionPayHost extends PayDetailView implements View.OnClickListener {

	public UnionPayHost(PayActivity activity, int payType) {
		super(activity, payType);
	}

	@Override
	public void init() {
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dialog = DialogUtil.showLoading(activity);
		new UnionPayCharge(this).start();
		// The channel is reported as uppay, the same name its results are shown under.
		RemoteApi.postAsync(activity, "charge", "open", "uppay");
	}

	// 处理银联支付结果
	@Override
	public void onPayResult(String result) {
		// Unlike tenpay, the result is shown straight away, on whichever thread calls this.
		showPayResult(result, "uppay");
	}
}
