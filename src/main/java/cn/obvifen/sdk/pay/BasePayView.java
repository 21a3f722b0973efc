package cn.obvifen.sdk.pay;

import android.view.View;

/**
 * A screen of PayActivity. createView builds it; initPayViews runs once the common views are
 * bound and hands over to the channel's init.
 */
public abstract class BasePayView {

	public abstract View createView();

	public void init() {
	}

	/**
	 * Subclasses put their own setup in init; this runs it.
	 */
	protected void initPayViews() {
		init();
	}

	/** The answer of the payment page (WebViewActivity) for the channel that opened it. */
	public void onPayResult(String result) {
	}
}
