/*
 * Contact screen: it fills the QQ and hotline texts once, when constructed, and sets the title bar
 * when attached to a window.
 */
package cn.obvifen.sdk.login.view;

import android.content.Context;
import android.view.View;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.login.LoginActivity;
import cn.obvifen.sdk.ui.BaseView;

/**
 * Contact us: the service's QQ and hotline.
 */
public class ContactDialog extends BaseView {
	final LoginActivity activity;

	public ContactDialog(Context context, LoginActivity activity) {
		super(context, ResUtil.getLayoutId(context, "obvifen_customer_services_view"));
		this.activity = activity;
		// The texts are set only here, so a change in DeviceInfo afterwards is not shown until the
		// view is built again.
		FindPasswordView.showContacts(this, "obvifen_s_qq_tv", "obvifen_s_hotline_tv");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		FindPasswordView.showTitle(activity, getContext(), "obvifen_login_contactus_tv1");
	}

	@Override
	public void onClick(View v) {
	}
}
