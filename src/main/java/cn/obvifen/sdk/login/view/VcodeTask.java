/*
 * Fetches a verification-code image from the user host on a background thread and, on the UI side,
 * hides the progress bar and shows the image if one was decoded.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.obvifen.sdk.common.utils.BackgroundTask;
import cn.obvifen.sdk.login.remote.RemoteApi;

/**
 * Loads a new verification code image from the user center into LoginView.
 */
class VcodeTask extends BackgroundTask {
	private final LoginView view;

	VcodeTask(LoginView view) {
		this.view = view;
	}

	@Override
	public Activity getActivity() {
		return view.loginActivity;
	}

	@Override
	protected Object doInBackground() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(RemoteApi.userHost
					+ "/api/vcode.php").openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			InputStream in = conn.getInputStream();
			// decodeStream returns null when the bytes are not an image, which is handled like a
			// failed request.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onResult(Object result) {
		// The progress bar is hidden on both success and failure; on failure the previous image
		// stays in place.
		view.vcodeProgress.setVisibility(View.GONE);
		if (result != null) {
			view.vcodeImage.setImageBitmap((Bitmap) result);
		}
	}

	@Override
	protected void onCancelled() {
	}
}
