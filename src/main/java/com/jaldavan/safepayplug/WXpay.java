/*
 * Sends an order to an external pay app in the package named by SafePayConstans and relays its
 * reply. Start puts the order fields into intent extras and opens that app's pay activity.
 * handlerMsg reads the trade number, return code and message from the reply intent and forwards
 * them to a fixed activity inside the current app. getWxpay must be called first, since both
 * methods use the context it stores.
 */
package com.jaldavan.safepayplug;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class WXpay {
	private Context mContext;
	/**
	 * Each getWxpay call builds a new instance and overwrites this field, so it holds the most
	 * recent context.
	 */
	static  WXpay mWXpay;
	private WXpay(Context cxt){
		this.mContext = cxt;
	}
	public static WXpay getWxpay(Context context){
		mWXpay =  new WXpay(context);
		return mWXpay;
	}

	public void Start(String merchId, String orderId, String money, String notifyUrl, String goods, String nonceStr, String signature) {


		Intent mIntent = new Intent();

		ComponentName mCn = new ComponentName(
				SafePayConstans.pakeageName, "com.jaldavan.wechatpay.PayActivity");

		mIntent.setComponent(mCn);
		// NEW_TASK is needed when mContext is not an activity.
		if (!(mContext instanceof Activity)) {
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		mIntent.putExtra("package", mContext.getPackageName());
		mIntent.putExtra("merchantId", merchId);
		mIntent.putExtra("out_trade_no", orderId);
		mIntent.putExtra("total_fee", money);
		mIntent.putExtra("sub_mch_notify_url", notifyUrl);
		mIntent.putExtra("body", goods);
		mIntent.putExtra("nonce_str", nonceStr);
		mIntent.putExtra("sign", signature);

		mContext.startActivity(mIntent);
	}

	public void handlerMsg(Intent intent){
		String outid = intent.getStringExtra("out_trade_no");
		String return_code = intent.getStringExtra("return_code");
		String return_msg = intent.getStringExtra("return_msg");


		String wxString = "sy07073.mobile.game.sdk.wxpay.jaldavanWXEntryActivity";
		Intent mIntent = new Intent();
		mIntent.setClassName(mContext, wxString);
		// NEW_TASK is always added here, since mContext need not be an activity.
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.putExtra("out_trade_no", outid);
		mIntent.putExtra("return_code", return_code);
		mIntent.putExtra("return_msg", return_msg);

		mContext.startActivity(mIntent);

	}

}
