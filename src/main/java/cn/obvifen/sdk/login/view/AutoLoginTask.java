package cn.obvifen.sdk.login.view;

import android.os.AsyncTask;

/**
 * Counts down the given seconds in the LoadingDialog, then logs in with the account LoginView
 * filled in, unless the dialog's cancel button set LoginView.loginIdle.
 */
class AutoLoginTask extends AsyncTask<Integer, Integer, Boolean> {
	private final LoginView view;

	AutoLoginTask(LoginView view) {
		this.view = view;
	}

	@Override
	protected Boolean doInBackground(Integer... seconds) {
		// Stops early once loginIdle is set. Each tick shows the seconds left, e.g. 3, 2, 1.
		for (int i = seconds[0]; i > 0 && !LoginView.loginIdle; i--) {
			publishProgress(i);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt counts as a cancel: no login.
				return false;
			}
		}
		// Checked again after the last sleep, so a cancel in the final second still stops the
		// login.
		return !LoginView.loginIdle;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		view.loginDialog.setSeconds(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean login) {
		view.loginDialog.dismiss();
		if (login) {
			view.submitLogin();
		}
	}
}
