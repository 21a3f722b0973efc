package cn.obvifen.sdk;

import android.view.View;

/**
 * The demo's login callback: shows the user and opens the pay section.
 */
class LoginCallbackImpl implements QdLoginCallback {
	final QdSdkDemo demo;

	LoginCallbackImpl(QdSdkDemo demo) {
		this.demo = demo;
	}

	@Override
	public void onLoginFinish(QdLoginResult result) {
		demo.showMessage("登录成功: " + result);
		// The pay section becomes visible only after a login.
		demo.layout.setVisibility(View.VISIBLE);
	}
}
