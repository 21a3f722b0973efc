package cn.obvifen.sdk.pay.view;

import android.view.View;
import android.widget.EditText;

import cn.obvifen.sdk.common.utils.ResUtil;

/**
 * Gives the focused card number or password field the hint for the chosen card type (移动 _yd,
 * 联通 _lt, others the plain hint).
 */
class FocusChangeHandler implements View.OnFocusChangeListener {
	final PayDetailView view;

	FocusChangeHandler(PayDetailView view) {
		this.view = view;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Acts only on gaining focus; losing focus leaves the hint as it was.
		if (!hasFocus) {
			return;
		}
		String type = view.getCardType();
		// Card type "0" gives for example obvifen_pay_cardnumhint_yd, "1" the _lt name, and any
		// other type the plain name.
		String name = (v == view.cardNumEt ? "obvifen_pay_cardnumhint" : "obvifen_pay_cardpwdhint")
				+ (type.equals("0") ? "_yd" : type.equals("1") ? "_lt" : "");
		((EditText) v).setHint(view.activity.getResources().getString(ResUtil.getStringId(view.activity, name)));
	}
}
