/*
 * Builds the shared payment-detail screen for one pay type and reports the outcome of a payment.
 * createView inflates the layout, picks the first ChargeItem in activity.chargeLists whose pay
 * type matches, takes the payment from activity.cppayment, binds the shared views, then calls
 * initPayViews. Pay type 4 shows the card-entry block; any other type shows the amount block
 * instead. showPayResult posts success or failure to the server and, on success, hands a
 * PayCallbackInfo to the activity. getCardType and getCardMoney read the card fields.
 */
package cn.obvifen.sdk.pay.view;

import android.app.Dialog;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obvifen.sdk.api.DeviceInfo;
import cn.obvifen.sdk.api.RequestParams;
import cn.obvifen.sdk.api.SdkConfig;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.login.remote.RemoteApi;
import cn.obvifen.sdk.pay.BasePayView;
import cn.obvifen.sdk.pay.PayActivity;
import cn.obvifen.sdk.pay.helper.TipDisplayer;
import cn.obvifen.sdk.pay.entity.ChargeItem;
import cn.obvifen.sdk.pay.entity.PayCallbackInfo;
import cn.obvifen.sdk.pay.entity.PaymentInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class PayDetailView extends BasePayView {
	public PayActivity activity;

	/**
	 * The pay type this view was built for; createView matches it against chargeLists to pick
	 * chargeItem.
	 */
	protected int payType;

	protected View contentView;
	protected LinearLayout baseInfoLayout, smsChannelLayout, smsPayInfoLayout,
			confirmLayout;
	protected LinearLayout cardLayout;
	protected RelativeLayout moneyLayout;
	protected TextView usernameTv;
	protected TextView usernameDetailTv;
	protected TextView moneyTv;
	protected EditText cardTypeEt;
	protected TextView cardTypeLabel;
	protected EditText cardMoneyEt;
	protected TextView cardMoneyTv;
	protected ImageView cardTypeIcon;
	protected ImageView cardMoneyIcon;
	protected TextView cardNumTv;
	protected EditText cardNumEt;
	protected TextView cardPwdTv;
	protected EditText cardPwdEt;
	protected Button confirmButton;

	/**
	 * Both listeners are created with this view: the focus one is shared by the card number and
	 * password fields, the click one is used by the user-service text.
	 */
	private View.OnFocusChangeListener focusListener = new FocusChangeHandler(this);
	private View.OnClickListener clickListener = new ClickHandler(this);

	/**
	 * Set in createView; initViews calls getPayType on it, so chargeLists must hold an item with
	 * this view's payType.
	 */
	public ChargeItem chargeItem;
	public PaymentInfo payment;

	protected LinearLayout userServiceLayout;
	protected TextView userServiceTv;
	protected TextView helpTv;

	public Dialog dialog;

	public PayDetailView(PayActivity activity, int payType) {
		super();
		this.activity = activity;
		this.payType = payType;
	}


	/**
	 * Must run after contentView is inflated and both chargeItem and payment are set, which is the
	 * order createView keeps.
	 */
	private void initViews() {
		baseInfoLayout = contentView
				.findViewById(ResUtil.getId(activity, "obvifen_pay_baseInfo"));
		moneyLayout = contentView
				.findViewById(ResUtil.getId(activity, "obvifen_pay_money_layout"));
		cardLayout = contentView
				.findViewById(ResUtil.getId(activity, "obvifen_pay_card_layout"));
		smsChannelLayout = contentView
				.findViewById(ResUtil.getId(activity, "obvifen_sms_channel_layout"));
		smsPayInfoLayout = contentView
				.findViewById(ResUtil.getId(activity, "obvifen_sms_pay_info_layout"));
		confirmLayout = contentView
				.findViewById(ResUtil.getId(activity, "obvifen_paydetail_confirm_layout"));
		usernameTv = contentView
				.findViewById(ResUtil.getId(activity, "obvifen_pay_usernameTex"));
		usernameDetailTv = contentView
				.findViewById(ResUtil.getId(activity, "obvifen_paydetail_username"));
		// Shows the user name held by the RequestParams singleton.
		usernameDetailTv.setText(RequestParams.getInstance().getUserName());
		moneyTv = contentView
				.findViewById(ResUtil.getId(activity, "obvifen_paydetail_money"));

		cardTypeEt = contentView
				.findViewById(ResUtil.getId(activity, "obvifen_paydetail_cardtype"));
		// The card type and amount fields are disabled, so they cannot be typed into and show
		// their hint until code sets their text.
		cardTypeEt.setEnabled(false);
		cardTypeIcon = contentView
				.findViewById(ResUtil.getId(activity, "obvifen_chargecard"));
		cardTypeEt.setHint(activity.getResources().getString(
				ResUtil.getStringId(activity, "obvifen_pay_cardtype")));
		cardMoneyEt = contentView
				.findViewById(ResUtil.getId(activity, "obvifen_paydetail_cardmoney"));
		cardMoneyIcon = contentView
				.findViewById(ResUtil.getId(activity, "obvifen_cardmoney"));
		cardMoneyEt.setEnabled(false);
		cardMoneyEt.setHint(activity.getResources().getString(
				ResUtil.getStringId(activity, "obvifen_pay_cardmoneytype")));
		cardNumTv = contentView
				.findViewById(ResUtil.getId(activity, "obvifen_pay_cardnum"));
		cardNumEt = contentView
				.findViewById(ResUtil.getId(activity, "obvifen_pay_cardnumEt"));
		cardNumEt.setOnFocusChangeListener(focusListener);
		cardPwdTv = contentView
				.findViewById(ResUtil.getId(activity, "obvifen_pay_cardpwd"));
		cardPwdEt = contentView
				.findViewById(ResUtil.getId(activity, "obvifen_pay_cardpwdEt"));
		cardPwdEt.setOnFocusChangeListener(focusListener);
		confirmButton = contentView
				.findViewById(ResUtil.getId(activity, "obvifen_paydetail_confirm"));

		userServiceLayout = contentView
				.findViewById(ResUtil.getId(activity, "obvifen_paydetail_userservice_ll"));
		userServiceTv = contentView
				.findViewById(ResUtil.getId(activity, "obvifen_paydetail_userservice_tv"));
		// Underlines the user-service link text.
		userServiceTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		helpTv = contentView
				.findViewById(ResUtil.getId(activity, "obvifen_paydetail_help"));


		// pay type 4 is the card payment
		if (chargeItem.getPayType() == 4) {
			smsChannelLayout.setVisibility(View.GONE);
			smsPayInfoLayout.setVisibility(View.GONE);
			cardLayout.setVisibility(View.VISIBLE);
			confirmLayout.setVisibility(View.VISIBLE);
		} else {
			smsChannelLayout.setVisibility(View.GONE);
			smsPayInfoLayout.setVisibility(View.GONE);
			cardLayout.setVisibility(View.GONE);
			moneyLayout.setVisibility(View.VISIBLE);
			confirmLayout.setVisibility(View.VISIBLE);
		}
		// The amount is shown as String.valueOf of the payment's money with the currency unit
		// character appended.
		moneyTv.setText(String.valueOf(payment.getMoney()) + "元");


		// The user-service row is hidden when SdkConfig.userServiceMode is 0 or no local user is
		// stored.
		String localUser = DeviceInfo.getLocalUser(activity.getBaseContext());
		if (SdkConfig.userServiceMode == 0 || localUser == null
				|| localUser.length() == 0) {
			userServiceLayout.setVisibility(View.GONE);
		}
		userServiceTv.setOnClickListener(clickListener);
		userServiceLayout.setVisibility(View.GONE);
	}

	@Override
	public View createView() {
		contentView = LayoutInflater.from(activity).inflate(
				ResUtil.getLayoutId(activity, "obvifen_pay_paydetail_view"), null);
		// The loop stops at the first match, so later items with the same pay type are ignored.
		for (ChargeItem item :activity.chargeLists) {
			if (item.getPayType() == payType) {
				chargeItem = item;
				break;
			}
		}
		// payment must be set before initViews, which reads its amount.
		this.payment = activity.cppayment;
		initViews();
		// Runs after every shared view is bound, so it can use or change them.
		initPayViews();
		return contentView;
	}

	public void showToast(String text) {
		TipDisplayer.show(activity, text);
	}

	/**
	 * A payment app's answer for this channel: only "success", in any letter case, counts as paid
	 * and reaches the game; any other answer shows the fail tip. Either is reported to the server.
	 */
	public void showPayResult(String result, String channel) {
		if ("success".equalsIgnoreCase(result)) {
			RemoteApi.postAsync(activity, "charge", "success", channel);
			// Status code 0, the paid amount and the localized success text are what the
			// activity's callback receives.
			PayCallbackInfo info = new PayCallbackInfo();
			info.statusCode = 0;
			info.money = payment.getMoney();
			info.desc = activity.getResources().getString(ResUtil.getStringId(activity, "obvifen_pay_success_des"));
			activity.callback(info);
		} else {
			showToast(activity.getResources().getString(ResUtil.getStringId(activity, "obvifen_pay_fail")));
			RemoteApi.postAsync(activity, "charge", "fail", channel);
		}
	}

	protected void showAmountDialog() {
		List<String> items = new ArrayList<String>();
		if (items.size() == 0) {
			showToast(activity.getResources().getString(
					ResUtil.getStringId(activity, "obvifen_pay_amount_not_select")));
		} else {
			new AmountDialog(activity, items, moneyTv).show();
		}
	}

	/**
	 * Maps the card type field's text to a code: the first label gives "0", the second "1", and
	 * any other text, including an empty field, gives "2".
	 */
	protected String getCardType() {
		String s = cardTypeEt.getText().toString();
		return s.equals("移动") ? "0" : s.equals("联通") ? "1" : "2";
	}

	/**
	 * Returns the raw text, possibly empty; no number check is done here.
	 */
	protected String getCardMoney() {
		return cardMoneyEt.getText().toString();
	}
}
