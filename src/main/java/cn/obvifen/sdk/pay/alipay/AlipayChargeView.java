/*
 * Payment detail view for Alipay. A confirm click shows a loading dialog, starts an
 * AlipayChargeTask built with this view, and posts a charge/open/alipay event. The task later
 * dismisses that dialog through the view's dialog field.
 */
package cn.obvifen.sdk.pay.alipay;

import android.os.Handler;
import android.view.View;

import cn.obvifen.sdk.api.RequestParams;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.login.remote.RemoteApi;
import cn.obvifen.sdk.pay.PayActivity;
import cn.obvifen.sdk.pay.entity.PayInfo;
import cn.obvifen.sdk.pay.view.PayDetailView;
import cn.obvifen.sdk.ui.DialogUtil;

public class AlipayChargeView extends PayDetailView implements View.OnClickListener {

	// 当前支付项的订单号
	private String orderNo;

	// 支付任务
	private AlipayChargeTask chargeTask = null;

	// 当前支付信息
	private PayInfo payInfo;


	private static final int DEFAULT_CODE = 1;

	// 最后一次点击时间
	private long lastClickTime = 0;

	Handler handler = new AlipayResultHandler(this);

	public AlipayChargeView(PayActivity activity, int payType) {
		super(activity, payType);
	}

	@Override
	public void init() {
		initViews();
	}

	public void initViews() {
		confirmButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// 1.5 秒内的重复点击忽略
		long theTime = System.currentTimeMillis();
		// The timestamp moves only on accepted clicks. For example, clicks at 0, 1000 and 1600 ms
		// accept the first and third.
		if (theTime - lastClickTime < 1500) {
			return;
		}
		lastClickTime = theTime;

		int resId = v.getId();
		if (resId == ResUtil.getId(activity, "obvifen_paydetail_confirm")) {
			dialog = DialogUtil.showLoading(activity);
			chargeTask = new AlipayChargeTask(this);
			chargeTask.start();
			// verbose is a static flag on RequestParams. This view sets it but never resets it.
			RequestParams.verbose = true;
			RemoteApi.postAsync(activity, "charge", "open", "alipay");
		} else if (resId == ResUtil.getId(activity, "obvifen_pay_chargemoney")) {
			// 选择充值额度
			showAmountDialog();
		}
	}

}
