package cn.obvifen.sdk.pay.alipay;

import android.os.Handler;
import android.os.Message;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.login.remote.RemoteApi;
import cn.obvifen.sdk.pay.entity.PayCallbackInfo;

class AlipayResultHandler extends Handler {

	final AlipayChargeView view;

	AlipayResultHandler(AlipayChargeView view) {
		this.view = view;
	}

	// 处理支付宝支付结果: only "success", in any letter case, counts as paid
	@Override
	public void handleMessage(Message msg) {
		String resultInfo = msg.obj.toString();
		if (resultInfo.equalsIgnoreCase("success")) {
			RemoteApi.postAsync(view.activity, "charge", "success", "alipay");
			PayCallbackInfo info = new PayCallbackInfo();
			info.statusCode = 0;
			info.money = view.payment.getMoney();
			info.desc = view.activity.getResources().getString(ResUtil.getStringId(view.activity, "obvifen_pay_success_des"));
			view.activity.callback(info);
		} else {
			view.showToast(view.activity.getResources().getString(ResUtil.getStringId(view.activity, "obvifen_pay_fail")));
			RemoteApi.postAsync(view.activity, "charge", "fail", "alipay");
		}
	}
}
