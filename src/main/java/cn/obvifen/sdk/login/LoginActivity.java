/*
 * Runs the SDK login flow as a stack of views in one container. start() stores the orientation,
 * the auto-login flag and the result callback in static fields, then launches the screen. onCreate
 * reads them, wires the title bar and pushes a LoginView. Views drive the screen through the
 * LoginCallback methods to push views, show loading and set titles, and onLoginSuccess hands the
 * result to the callback and closes the screen.
 */
package cn.obvifen.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import cn.obvifen.sdk.QdLoginCallback;
import cn.obvifen.sdk.QdLoginResult;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.login.view.LoginView;
import cn.obvifen.sdk.ui.BaseView;
import cn.obvifen.sdk.ui.DialogUtil;
import cn.obvifen.sdk.ui.LoginCallback;

/**
 * The login screen: shows one view at a time (login, register, modify password, ...) under its
 * title bar; back returns to the previous view, and from the first one closes the screen.
 */
public class LoginActivity extends Activity implements LoginCallback, View.OnClickListener {
	public static boolean skipAutoLogin = false;
	static boolean landscape = false;
	/**
	 * Static, so a later start() replaces the callback an earlier one set.
	 */
	static QdLoginCallback loginCallback;

	/**
	 * Every view shown, oldest first; the last one is the view on screen.
	 */
	private final ArrayList<BaseView> views = new ArrayList<BaseView>();
	private View titleBar;
	private Button backButton;
	private TextView titleText;
	private FrameLayout container;
	private Dialog loading;

	public static void start(Context context, boolean landscape, boolean skipAutoLogin,
			QdLoginCallback callback) {
		LoginActivity.landscape = landscape;
		LoginActivity.skipAutoLogin = skipAutoLogin;
		loginCallback = callback;
		Intent intent = new Intent(context, LoginActivity.class);
		// A non-Activity context needs a new task to start an activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Uses the value the latest start() set.
		if (landscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(ResUtil.getLayoutId(this, "obvifen_login_activity"));
		titleBar = findViewById(ResUtil.getId(this, "obvifen_title_bar"));
		backButton = findViewById(ResUtil.getId(this, "obvifen_back"));
		backButton.setOnClickListener(this);
		titleText = findViewById(ResUtil.getId(this, "obvifen_title_desc"));
		container = findViewById(ResUtil.getId(this, "obvifen_login_container"));
		showView(new LoginView(this, this));
	}

	public void onLoginSuccess(QdLoginResult result) {
		// The loading dialog is hidden first so that it does not outlive the activity window.
		hideLoading();
		showMessage(getString(ResUtil.getStringId(this, "obvifen_login_succeeded")));
		if (loginCallback != null) {
			loginCallback.onLoginFinish(result);
		}
		finish();
	}

	@Override
	public void showView(BaseView view) {
		views.add(view);
		container.removeAllViews();
		container.addView(view);
	}

	/** Back to the previous view; from the first one the screen closes. */
	public void back() {
		// With the views [login, register], back drops register and shows login again; with only
		// login left, it closes the screen.
		if (views.size() > 1) {
			views.remove(views.size() - 1);
			container.removeAllViews();
			container.addView(views.get(views.size() - 1));
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			back();
		}
	}

	@Override
	public void showLoading() {
		// Only one loading dialog exists at a time; hideLoading clears the field, so the next call
		// makes a new one.
		if (loading == null) {
			loading = DialogUtil.showLoading(this);
		}
	}

	@Override
	public void hideLoading() {
		DialogUtil.dismiss(loading);
		loading = null;
	}

	@Override
	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void setTitle(int visibility, String title) {
		titleText.setVisibility(visibility);
		titleText.setText(title);
	}

	@Override
	public void setTitleBarEnabled(boolean enabled) {
		// Only the back button is toggled; the title bar stays visible.
		backButton.setEnabled(enabled);
	}

	@Override
	public void setTitleBarVisibility(int visibility) {
		titleBar.setVisibility(visibility);
	}

	@Override
	protected void onDestroy() {
		// results that come back after the screen closed are dropped
		for (BaseView view : views) {
			view.setProgressVisible(true);
		}
		hideLoading();
		super.onDestroy();
	}
}
