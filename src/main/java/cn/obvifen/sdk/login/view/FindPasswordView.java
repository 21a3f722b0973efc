package cn.obvifen.sdk.login.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.obvifen.sdk.api.DeviceInfo;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.TextUtil;
import cn.obvifen.sdk.ui.BaseView;
import cn.obvifen.sdk.ui.LoginCallback;

/**
 * Find password: the user asks the service by QQ or hotline.
 */
public class FindPasswordView extends BaseView {
	final LoginCallback callback;

	public FindPasswordView(Context context, LoginCallback callback) {
		super(context, ResUtil.getLayoutId(context, "obvifen_find_password_view"));
		this.callback = callback;
		showContacts(this, "obvifen_find_apply_qq_tv", "obvifen_find_apply_hotline_tv");
	}

	/** Puts DeviceInfo's QQ and hotline into the two text views of the given ids. */
	static void showContacts(View root, String qqId, String hotlineId) {
		// Each "x" in the resource text becomes the number, so the text must hold no other "x".
		Context context = root.getContext();
		((TextView) root.findViewById(ResUtil.getId(context, qqId))).setText(TextUtil.getString(
				context, ResUtil.getStringId(context, "obvifen_qq")).replace("x",
				DeviceInfo.getQq(context)));
		((TextView) root.findViewById(ResUtil.getId(context, hotlineId))).setText(TextUtil
				.getString(context, ResUtil.getStringId(context, "obvifen_hotline")).replace("x",
				DeviceInfo.getHotline(context)));
	}

	/** Shows the title bar with the title of the given name and its back button. */
	static void showTitle(LoginCallback callback, Context context, String titleName) {
		// Visible, enabled and titled each time; views call this from onAttachedToWindow.
		callback.setTitleBarVisibility(View.VISIBLE);
		callback.setTitleBarEnabled(true);
		callback.setTitle(View.VISIBLE,
				TextUtil.getString(context, ResUtil.getStringId(context, titleName)));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs on every attach, so the title returns when this view is shown again.
		showTitle(callback, getContext(), "obvifen_find_password");
	}

	@Override
	public void onClick(View v) {
	}
}
