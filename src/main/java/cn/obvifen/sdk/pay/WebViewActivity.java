/*
 * Opens a payment page in a web view and ends the activity with RESULT_OK and a PAY_RESULT extra.
 * The first page load whose address carries a pay_result value supplies that value, and the back
 * key supplies "cancel". start launches it for a result, and onCreate wires the progress bar and
 * the page watcher. Both endings go through finishWith.
 */
package cn.obvifen.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.obvifen.sdk.common.utils.ResUtil;

/**
 * Shows a web payment page. When the page goes to an address carrying pay_result, that value is
 * handed back to the opening activity as the result; leaving the page answers "cancel".
 */
public class WebViewActivity extends Activity {
	public static final String PAY_RESULT = "pay_result";

	public static void start(Activity activity, String orderNo, int type, String url, String desc) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("order_no", orderNo);
		intent.putExtra("url", url);
		intent.putExtra("desc", desc);
		// The pay type doubles as the request code, so the opener's onActivityResult can tell
		// which channel answered.
		activity.startActivityForResult(intent, type);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutId(this, "obvifen_pay_web_activity"));
		setTitle(getIntent().getStringExtra("desc"));
		final ProgressBar bar = findViewById(ResUtil.getId(this, "obvifen_pay_web_bar"));
		WebView webView = findViewById(ResUtil.getId(this, "obvifen_pay_wv"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				bar.setProgress(progress);
				// The bar stays shown while loading and is hidden once progress reaches 100.
				bar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// getQueryParameter gives null when the value is absent, so such pages keep
				// loading. An address ending in ?pay_result=success finishes with "success".
				String result = Uri.parse(url).getQueryParameter(PAY_RESULT);
				if (result != null) {
					finishWith(result);
				}
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		// Back gives "cancel" under RESULT_OK rather than RESULT_CANCELED, so the opener reads the
		// outcome from the extra.
		finishWith("cancel");
	}

	private void finishWith(String result) {
		setResult(RESULT_OK, new Intent().putExtra(PAY_RESULT, result));
		finish();
	}
}
