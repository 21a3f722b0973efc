package cn.obvifen.sdk;

/**
 * Puts a message into the demo's message line (on the UI thread).
 */
class ShowMessageTask implements Runnable {
	final QdSdkDemo demo;
	final String message;

	ShowMessageTask(QdSdkDemo demo, String message) {
		this.demo = demo;
		this.message = message;
	}

	@Override
	public void run() {
		// This touches a view, so it must run on the UI thread.
		demo.messageView.setText(message);
	}
}
