/*
 * Reads the card number and password and starts CardPayTask under a loading dialog. The dialog,
 * the order number and payInfo are kept in fields for the later steps. queryLater schedules a
 * result query on handler, which after the delay starts a fresh CardPayQueryThread.
 */
package cn.obvifen.sdk.pay.card;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.login.remote.RemoteApi;
import cn.obvifen.sdk.pay.PayActivity;
import cn.obvifen.sdk.pay.entity.PayInfo;
import cn.obvifen.sdk.pay.view.PayDetailView;
import cn.obvifen.sdk.ui.DialogUtil;

/**
 * Card payment: submits the card (CardPayTask); once the server takes it for review, asks for the
 * card order's result (CardPayQueryThread) after QUERY_DELAY. A card order is known by the card's
 * number.
 */
public class CardPayController extends PayDetailView implements View.OnClickListener {

	/**
	 * Messages for the server's answer codes, each named by its code number; MSG_CODE_0 is the
	 * general failure text.
	 */
	public static final String MSG_CODE_0 = "充值失败，请稍后再试";
	public static final String MSG_CODE_101 = "充值参数不全";
	public static final String MSG_CODE_102 = "签名验证失败";
	public static final String MSG_CODE_103 = "用户不存在";
	public static final String MSG_CODE_104 = "充值金额无效";
	public static final String MSG_CODE_105 = "卡号格式错误";
	public static final String MSG_CODE_106 = "卡密格式错误";
	public static final String MSG_CODE_107 = "不支持的卡类型";
	public static final String MSG_CODE_109 = "该卡已提交过，请勿重复提交";
	public static final String MSG_CODE_908 = "卡面额与充值金额不符";
	public static final String MSG_CODE_911 = "充值卡已被使用";
	public static final String MSG_CODE_912 = "系统繁忙，请稍后再试";
	public static final String MSG_CODE_913 = "卡号或密码错误";
	public static final String MSG_CODE_914 = "充值卡余额不足";
	public static final String MSG_CODE_915 = "充值卡已过期";
	public static final String MSG_CODE_916 = "充值卡已被锁定";
	public static final String MSG_CODE_917 = "订单不存在";

	/**
	 * In milliseconds: a query asked for now runs three seconds later.
	 */
	static final long QUERY_DELAY = 3000;

	String orderNo;
	Dialog progressDialog;
	PayInfo payInfo;
	final Handler handler = new CardPayResultHandler(this);

	public CardPayController(PayActivity activity, int payType) {
		super(activity, payType);
	}

	@Override
	public void init() {
		// init installs the click listener, so it runs before any click. payInfo records the
		// channel as "cardpay" with the inherited payment.
		payInfo = new PayInfo("cardpay", payment);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String cardNo = cardNumEt.getText().toString().trim();
		String cardPwd = cardPwdEt.getText().toString().trim();
		// Fields holding only spaces are blank after trim; a blank field stops here with a toast
		// and starts nothing.
		if (cardNo.length() == 0) {
			showToast(activity.getResources().getString(ResUtil.getStringId(activity, "obvifen_pay_cardnum_not_null")));
			return;
		}
		if (cardPwd.length() == 0) {
			showToast(activity.getResources().getString(ResUtil.getStringId(activity, "obvifen_pay_cardpwd_not_null")));
			return;
		}
		// Set before the task starts, so the card number is the order key from the first request
		// on.
		orderNo = cardNo;
		progressDialog = DialogUtil.showLoading(activity);
		new CardPayTask(this, cardNo, cardPwd, getCardMoney(), getCardType()).start();
		// Reports that the card channel was opened; this runs alongside the pay task.
		RemoteApi.postAsync(activity, "charge", "open", "cardpay");
	}

	void queryLater(final String order) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new CardPayQueryThread(CardPayController.this, order).start();
			}
		}, QUERY_DELAY);
	}

	void showError(String tip) {
		showToast(tip);
	}
}
