package cn.obvifen.sdk;

/**
 * The demo's callback for a change of account: shows the new user.
 */
class ChangeAccountCallbackImpl implements QdLoginCallback {
	final QdSdkDemo demo;

	ChangeAccountCallbackImpl(QdSdkDemo demo) {
		this.demo = demo;
	}

	@Override
	public void onLoginFinish(QdLoginResult result) {
		// The text comes from QdLoginResult.toString.
		demo.showMessage("切换账号: " + result);
	}
}
