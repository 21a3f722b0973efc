/*
 * Builds the login screen, fills it with a remembered account and routes clicks to login, quick
 * registration or other views. The constructor inflates the layout through BaseView, binds widgets
 * in initViews, then initAccount picks credentials from accountStore first, AccountManager's saved
 * list second and a default account last, possibly starting AutoLoginTask. submitLogin validates
 * input and network before starting LoginRequestTask, and speedRegister starts SpeedRegisterTask;
 * both tasks read callback, accountStore and loginActivity back from this view. The account
 * dropdown is rebuilt by refreshAccountList on every arrow click, and AccountAdapter and
 * RemoveAccountListener edit the same accountItems list.
 */
package cn.obvifen.sdk.login.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.ui.BaseView;
import cn.obvifen.sdk.ui.LoginCallback;
import cn.obvifen.sdk.common.utils.BackgroundTask;
import cn.obvifen.sdk.common.utils.ClientFactory;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.TextUtil;
import cn.obvifen.sdk.api.DeviceInfo;
import cn.obvifen.sdk.api.RequestParams;
import cn.obvifen.sdk.api.SdkConfig;
import cn.obvifen.sdk.login.LoadingDialog;
import cn.obvifen.sdk.login.LoginActivity;
import cn.obvifen.sdk.login.remote.AccountManager;
import cn.obvifen.sdk.login.remote.AccountRecord;
import cn.obvifen.sdk.login.remote.AccountRecord2;
import cn.obvifen.sdk.login.remote.AccountStore;
import cn.obvifen.sdk.login.remote.InputValidator;
import cn.obvifen.sdk.thirdparty.ThirdPartyConfig;

import java.util.ArrayList;
import java.util.Map;

public class LoginView extends BaseView implements AdapterView.OnItemClickListener {
	/**
	 * Used for ResUtil lookups; getContext() is used for toasts, text and stores.
	 */
	Context context = null;

	LoginCallback callback;
	// 主界面UI section start
	public static final int POPUP_WIDTH = 440;
	/**
	 * Used as the popup height in refreshAccountList and as the vertical offset passed to
	 * showAsDropDown.
	 */
	public static final int WRAP_CONTENT = WindowManager.LayoutParams.WRAP_CONTENT;
	private PopupWindow accountPopup = null;
	/**
	 * Width of the username row, read on each refresh; the popup is only created with it the first
	 * time.
	 */
	private int dropDownWidth;
	private ListView accountList = null;
	AccountAdapter accountAdapter = null;
	private RelativeLayout dropDownContainer;

	private ImageView logoImage;
	private ImageView userIcon;

	private ImageView passwordIcon;

	EditText usernameEdit;
	EditText passwordEdit;
	Button eyeButton;
	Button submitButton;
	LayoutInflater inflater;

	Button oneKeyButton;
	Button registerButton;
	TextView modifyPasswordText;
	TextView findPasswordText;

	private RelativeLayout infoLayout;
	private RelativeLayout thirdPartyLayout;
	TextView contactText1;
	TextView contactText2;
	LinearLayout contactLayout;
	private TextView qqText;
	private TextView hotlineText;

	private Button qqButton;
	private Button sinaButton;

	ImageView dropDownArrow;

	// 主界面UI section end

	// logic section start
	ArrayList<AccountItem> accountItems = new ArrayList<AccountItem>();
	AccountStore accountStore;
	/**
	 * Entries from accountStore; index 0 is the one used to prefill the form.
	 */
	ArrayList<AccountRecord2> accounts = new ArrayList<AccountRecord2>();
	/**
	 * Entries from AccountManager; the last element is the one used to prefill the form.
	 */
	ArrayList<AccountRecord> savedAccounts = new ArrayList<AccountRecord>();
	private String lastInput = "";
	/**
	 * Shared by the submit and one-key buttons, so a click on either blocks both for two seconds.
	 */
	private long lastClickTime = 0;
	BackgroundTask loginTask;
	BackgroundTask speedRegisterTask;
	AsyncTask autoLoginTask;
	LoginActivity loginActivity;
	LoadingDialog loginDialog;
	/**
	 * Static flag cleared in initAccount just before auto-login starts.
	 */
	public static boolean loginIdle = false;

	// logic section end
	@SuppressWarnings("deprecation")
	public LoginView(Context context, LoginCallback callback) {
		super(context, ResUtil.getLayoutId(context, "obvifen_login_view"));
		this.context = context;
		this.callback = callback;
		// The callback must be a LoginActivity, otherwise this cast throws ClassCastException.
		loginActivity = (LoginActivity) callback;
		inflater = LayoutInflater.from(getContext());

		accountStore = new AccountStore(getContext());
		this.context = context;
		initViews();
		// Failures while loading accounts are printed and swallowed so the view is still built.
		try {
			initAccount();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		logoImage = findViewById(ResUtil.getId(context,
				"obvifen_login_logo_img"));

		userIcon = findViewById(ResUtil.getId(context,
				"obvifen_login_user_img"));
		usernameEdit = findViewById(ResUtil.getId(context,
				"obvifen_login_username_et"));
		usernameEdit.setOnFocusChangeListener(new FocusIconListener(userIcon));
		usernameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		passwordIcon = findViewById(ResUtil.getId(context,
				"obvifen_login_pass_img"));
		passwordEdit = findViewById(ResUtil.getId(context,
				"obvifen_login_password_et"));
		passwordEdit.setOnFocusChangeListener(new FocusIconListener(
				passwordIcon));
		passwordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		eyeButton = findViewById(ResUtil.getId(context,
				"obvifen_login_eye_img"));
		// The eye button starts unselected and its listener receives this view so it can change
		// the password field.
		eyeButton.setSelected(false);
		passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		eyeButton.setOnClickListener(new EyeToggleListener(this));
		infoLayout = findViewById(ResUtil.getId(context,
				"obvifen_login_info_layout"));

		submitButton = findViewById(ResUtil.getId(context,
				"obvifen_login_submit_bt"));
		submitButton.setOnClickListener(this);
		registerButton = findViewById(ResUtil.getId(context,
				"obvifen_register_btn"));
		registerButton.setOnClickListener(this);
		modifyPasswordText = findViewById(ResUtil.getId(context,
				"obvifen_modify_password_tv"));
		modifyPasswordText.setOnClickListener(this);

		contactLayout = findViewById(ResUtil.getId(context,
				"obvifen_login_contactus_tv1_layout"));
		contactText1 = findViewById(ResUtil.getId(context,
				"obvifen_login_contactus_tv1"));
		contactText1.setOnClickListener(this);
		contactText2 = findViewById(ResUtil.getId(context,
				"obvifen_login_contactus_tv2"));
		contactText2.setOnClickListener(this);
		findPasswordText = findViewById(ResUtil.getId(context,
				"obvifen_find_password_tv"));
		findPasswordText.setOnClickListener(this);
		thirdPartyLayout = findViewById(ResUtil.getId(context,
				"obvifen_login_thirdparty_layout"));
		qqText = findViewById(ResUtil.getId(context,
				"obvifen_login_qq_tv"));
		// Both texts are cleared first so they stay empty when DeviceInfo returns null or "".
		qqText.setText("");
		hotlineText = findViewById(ResUtil.getId(context,
				"obvifen_login_hotline_tv"));
		hotlineText.setText("");

		String qq = DeviceInfo.getQq(context);
		String hotline = DeviceInfo.getHotline(context);
		if (qq != null && !qq.equals("")) {
			// String.replace swaps every "x" in the resource text, e.g. "QQ: x" with qq "123"
			// becomes "QQ: 123".
			qqText.setText(TextUtil.getString(getContext(), ResUtil
					.getStringId(context, "obvifen_qq")).replace("x", qq));
		}
		if (hotline != null && !hotline.equals("")) {
			hotlineText.setText(TextUtil.getString(getContext(), ResUtil
					.getStringId(context, "obvifen_hotline")).replace("x",
					hotline));
		}

		oneKeyButton = findViewById(ResUtil.getId(context,
				"obvifen_onekey_bt"));
		oneKeyButton.setOnClickListener(this);
		dropDownContainer = findViewById(ResUtil.getId(
				context, "obvifen_login_down_container"));
		dropDownContainer.setOnClickListener(this);
		dropDownArrow = findViewById(ResUtil.getId(context,
				"obvifen_login_down"));

		qqButton = findViewById(ResUtil.getId(context,
				"obvifen_qq_btn"));
		qqButton.setOnClickListener(this);

		sinaButton = findViewById(ResUtil.getId(context,
				"obvifen_sina_btn"));
		sinaButton.setOnClickListener(this);

		// The captcha row and its progress bar start hidden; only getVocde shows the progress bar.
		vcodeLayout = findViewById(ResUtil.getId(context,
				"obvifen_login_vcode_layout"));
		vcodeLayout.setVisibility(View.GONE);
		vcodeImage = findViewById(ResUtil.getId(context,
				"obvifen_login_vcode_img"));
		vcodeImage.setOnClickListener(this);
		vcodeIcon = findViewById(ResUtil.getId(context,
				"obvifen_login_vcode_icon_img"));
		vcodeEdit = findViewById(ResUtil.getId(context,
				"obvifen_login_vcode_et"));
		vcodeEdit.setOnFocusChangeListener(new FocusIconListener(vcodeIcon));
		vcodeEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		vcodeProgress = findViewById(ResUtil.getId(context,
				"obvifen_login_vcode_progress"));
		vcodeProgress.setVisibility(View.GONE);
		bindEmailText = findViewById(ResUtil.getId(context,
				"obvifen_bind_email_tv"));
		bindEmailText.setClickable(true);
		bindEmailText.setOnClickListener(this);

	}

	private RelativeLayout vcodeLayout;
	ImageView vcodeImage;
	private ImageView vcodeIcon;
	private EditText vcodeEdit;
	ProgressBar vcodeProgress;
	TextView bindEmailText;

	/**
	 * Same lookup order as initAccount but without auto-login or the default account; it runs on
	 * every attach, so returning to this view overwrites whatever was typed.
	 */
	private void fillLastAccount() {
		accounts = accountStore.getAccounts();
		if (accounts.size() > 0) {
			AccountRecord2 lastLoginAccount = accounts.get(0);
			usernameEdit.setText(lastLoginAccount.userName);
			passwordEdit.setText(lastLoginAccount.password);
		}else {
			savedAccounts = AccountManager.getAccounts(true);
			if (savedAccounts.size() > 0) {
				AccountRecord lastRecord = savedAccounts.get(savedAccounts.size() - 1);
				usernameEdit.setText(lastRecord.userName);
				passwordEdit.setText(lastRecord.password);
			}
		}
	}

	private void initAccount() {
		accounts = accountStore.getAccounts();
		if (accounts.size() > 0) {
			AccountRecord2 lastLoginAccount = accounts.get(0);
			usernameEdit.setText(lastLoginAccount.userName);
			passwordEdit.setText(lastLoginAccount.password);
			// Auto-login needs autoLogin 1, a non-blank password and LoginActivity.skipAutoLogin
			// false; a null password makes trim throw, which the constructor's catch absorbs.
			if (lastLoginAccount.autoLogin == 1
					&& !"".equals(lastLoginAccount.password.trim())) {
				if (!LoginActivity.skipAutoLogin) {
					loginIdle = false;
					loginDialog = new LoadingDialog((LoginActivity) callback);
					autoLoginTask = new AutoLoginTask(this);
					loginDialog.show();
					// The loading dialog is shown before the task executes, and the value 3 is
					// passed to AutoLoginTask.
					autoLoginTask.execute(new Integer[] { 3 });
				}
			}
		} else {
			savedAccounts = AccountManager.getAccounts(true);
			if (savedAccounts.size() > 0) {
				AccountRecord lastRecord = savedAccounts.get(savedAccounts.size() - 1);
				usernameEdit.setText(lastRecord.userName);
				passwordEdit.setText(lastRecord.password);
			} else {
				// The default account is used only when both its name and password are non-empty;
				// it is stamped with the current time and STATE_VALID and saved, so later launches
				// find it in AccountManager's list.
				AccountRecord accountRecord = AccountManager.loadDefaultAccount();
				if(accountRecord.userName != null && !"".equals(accountRecord.userName) && accountRecord.password != null && !"".equals(accountRecord.password)){
					accountRecord.time = System.currentTimeMillis();
					accountRecord.state = AccountManager.STATE_VALID;
					AccountManager.save(accountRecord);
					usernameEdit.setText(accountRecord.userName);
					passwordEdit.setText(accountRecord.password);
				}else{
					// With no account at all, the fields are emptied and focus moves to the
					// one-key registration button.
					usernameEdit.setText("");
					passwordEdit.setText("");
					oneKeyButton.setOnClickListener(this);
					oneKeyButton.setFocusable(true);
					oneKeyButton.setFocusableInTouchMode(true);
					oneKeyButton.requestFocus();
					oneKeyButton.requestFocusFromTouch();
				}
			}
		}
	}

	final void submitLogin() {
		String userName = usernameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();

		// Checks run in order: username, password, network, parameters; the first failure is shown
		// and no task starts, and a validator returns either RESULT_OK or the text to show.
		String usernameVerfyResult = InputValidator.checkUserName(userName, getContext());
		if (usernameVerfyResult.equals(InputValidator.RESULT_OK)) {
			String passwordVerifyResult = InputValidator.checkPassword(password, getContext());

			if (passwordVerifyResult.equals(InputValidator.RESULT_OK)) {
				if (ClientFactory.isNetworkConnected(getContext())) {
					Map accountMap = RequestParams.getInstance().buildLoginParams(getContext(),userName, password, "login");
					if (accountMap != null) {

						loginTask = new LoginRequestTask(this, accountMap,
								userName, password);
						// The task is started before the loading indicator appears;
						// handleLoginResponse hides it again.
						loginTask.start();
						callback.showLoading();
					}else{
						Toast.makeText(getContext(), "传入参数有误...", Toast.LENGTH_LONG).show();
					}
				} else {
					callback.showMessage(TextUtil.getString(getContext(),
							ResUtil.getStringId(context,"obvifen_no_netwrok_connected")));
				}
			} else {
				callback.showMessage(passwordVerifyResult);
			}

		} else {
			callback.showMessage(usernameVerfyResult);
		}

	}

	private void speedRegister() {
		// Quick registration sends empty credentials with the "speed_register" action; when the
		// parameters are null nothing happens and no message is shown.
		Map accountMap = RequestParams.getInstance().buildLoginParams(getContext(), "", "", "speed_register");
		if(accountMap != null){
			speedRegisterTask = new SpeedRegisterTask(this, accountMap);
			speedRegisterTask.start();
			callback.showLoading();
		}
	}

	private void getVocde() {
		Logger.debug("vcode img clicked");
		vcodeProgress.setVisibility(View.VISIBLE);
		new VcodeTask(this).start();
	}

	private void refreshAccountList() {
		// Called from a click, after layout, so the measured width is available.
		dropDownWidth = findViewById(
				ResUtil.getId(context, "obvifen_login_user_layout"))
				.getWidth();
		accountItems.clear();

		accounts = accountStore.getAccounts();
		savedAccounts = AccountManager.getAccounts(true);
		boolean hasStoredAccounts = false;
		// Merge rule: every accountStore entry comes first, then each AccountManager entry whose
		// userName isn't already there; e.g. store [a,b] and saved [b,c] give items a, b, c, and
		// the arrow stays clickable while either list is non-empty.
		if (accounts.size() > 0) {
			dropDownContainer.setClickable(true);
			for (int i = 0; i < accounts.size(); i++) {
				AccountRecord2 record = accounts.get(i);
				accountItems.add(new AccountItem(this, record.userName, record.password, 1));
			}
			hasStoredAccounts = true;
		} else {
			dropDownContainer.setClickable(false);
		}

		if (savedAccounts.size() > 0) {
			dropDownContainer.setClickable(true);
			for (int i = 0; i < savedAccounts.size(); i++) {
				AccountRecord record = savedAccounts.get(i);
				int j = 0;
				for (; j < accounts.size(); j++) {
					if (accounts.get(j).userName
							.equals(record.userName)) {
						break;
					}
				}
				// j only reaches accounts.size() when the inner loop found no matching userName.
				if (j == accounts.size()) {
					accountItems.add(new AccountItem(this, record.userName, record.password, 1));
				}
			}
		} else if (!hasStoredAccounts) {
			dropDownContainer.setClickable(false);
		}

		// Adapter, list and popup are created once and reused; later refreshes only hand the
		// adapter the same accountItems list.
		if (accountAdapter == null) {
			accountAdapter = new AccountAdapter(this, accountItems);
		} else {
			accountAdapter.setItems(accountItems);
		}
		if (accountList == null) {
			accountList = new ListView(context);
		}
		accountList.setDivider(getResources().getDrawable(
				ResUtil.getDrawableId(context, "obvifen_img_line")));
		accountList.setCacheColorHint(0xffefeee8);
		accountList.setOnItemClickListener(this);
		accountList.setAdapter(accountAdapter);
		if (accountPopup == null) {
			accountPopup = new PopupWindow(accountList, dropDownWidth,
					WRAP_CONTENT, true);
		}
		accountPopup.setFocusable(true);
		accountPopup.setOutsideTouchable(true);
		accountPopup.setBackgroundDrawable(getResources().getDrawable(
				ResUtil.getDrawableId(context, "obvifen_input_down")));
		accountPopup.setOnDismissListener(new DismissListener(this));
	}

	public void showAccountDropDown() {
		RelativeLayout userLayout = findViewById(ResUtil.getId(context,
				"obvifen_login_user_layout"));
		if (dropDownArrow != null) {
			dropDownArrow.setBackgroundResource(ResUtil.getDrawableId(context,
					"obvifen_arrow_down_sel"));
		}
		// accountPopup is null until refreshAccountList has run, so callers must refresh first, as
		// onClick does.
		accountPopup.showAsDropDown(userLayout, 0, WRAP_CONTENT);
	}

	@Override
	public void setProgressVisible(boolean show) {
		// Forwards the flag as the cancelled state to whichever of the two tasks has been created.
		if (loginTask != null) {
			loginTask.setCancelled(show);
		}
		if (speedRegisterTask != null) {
			speedRegisterTask.setCancelled(show);
		}
	}

	public void dismissAccountDropDown() {
		accountPopup.dismiss();
	}

	@Override
	protected void onAttachedToWindow() {
		// Refills the fields and hides the title bar by default before the config switches decide
		// the final layout.
		fillLastAccount();
		callback.setTitleBarEnabled(false);
		callback.setTitleBarVisibility(View.GONE);

		// logoDisplay 0 hides the logo and lets catchBar decide: 1 shows the titled, enabled bar,
		// 0 hides it, any other value keeps the hidden default; any non-zero logoDisplay shows the
		// logo.
		switch (SdkConfig.logoDisplay) {
		case 0:
			logoImage.setVisibility(View.GONE);

			switch (SdkConfig.catchBar) {
			// catchBar显示 -> 1
			case 1:
				callback.setTitleBarVisibility(View.VISIBLE);
				callback.setTitleBarEnabled(true);
				callback.setTitle(
						View.VISIBLE,
						TextUtil.getString(getContext(), ResUtil.getStringId(context,
								"obvifen_login_title")));
				break;

			// catchBar隐藏 -> 0
			case 0:
				callback.setTitleBarVisibility(View.GONE);
				callback.setTitleBarEnabled(false);
				break;
			}
			break;

		default:
			logoImage.setVisibility(View.VISIBLE);
			break;
		}

		// With neither third-party login enabled the info layout is shown; otherwise the
		// third-party row is shown with one button per enabled provider, and contactLayout is
		// hidden in both cases.
		if (!ThirdPartyConfig.qqLoginEnabled && !ThirdPartyConfig.sinaLoginEnabled) {
			thirdPartyLayout.setVisibility(GONE);
			contactLayout.setVisibility(GONE);
			contactText2.setVisibility(GONE);
			infoLayout.setVisibility(VISIBLE);
		} else {
			thirdPartyLayout.setVisibility(VISIBLE);
			contactLayout.setVisibility(GONE);
			contactText2.setVisibility(VISIBLE);
			infoLayout.setVisibility(GONE);
			if (ThirdPartyConfig.qqLoginEnabled) {
				qqButton.setVisibility(VISIBLE);
			} else {
				qqButton.setVisibility(GONE);
			}
			if (ThirdPartyConfig.sinaLoginEnabled) {
				sinaButton.setVisibility(VISIBLE);
			} else {
				sinaButton.setVisibility(GONE);
			}
		}

		// phone 1 also hides the second contact text that the third-party branch may have shown.
		switch (SdkConfig.phone) {
		case 1:
			contactLayout.setVisibility(View.GONE);
			contactText2.setVisibility(View.GONE);
			break;
		}
		postInvalidate();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// On detach the title bar is made visible again but left disabled.
		callback.setTitleBarEnabled(false);
		callback.setTitleBarVisibility(View.VISIBLE);
		super.onDetachedFromWindow();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		// The position indexes accountItems directly, which holds because the adapter is given
		// this same list.
		AccountItem item = accountItems.get(position);
		String account = item.account;
		String password = item.password;

		usernameEdit.setText(account);
		passwordEdit.setText(password);

		dismissAccountDropDown();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		long time = System.currentTimeMillis();
		// Each ID is looked up by name through ResUtil on every click and compared in turn.
		if (viewId == ResUtil.getId(context, "obvifen_login_submit_bt")) {
			// ignore repeated clicks within two seconds
			if (time - lastClickTime > 2000L) {
				lastClickTime = time;
				submitLogin();
			}

		} else if (viewId == ResUtil.getId(context, "obvifen_onekey_bt")) {
			if (time - lastClickTime > 2000L) {
				lastClickTime = time;
				speedRegister();
			}

		} else if (viewId == ResUtil.getId(context, "obvifen_register_btn")) {
			// The register view is given mainView's current size.
			callback.showView(new RegisterView(getContext(), callback, mainView.getWidth(), mainView.getHeight()));

		} else if (viewId == ResUtil.getId(context, "obvifen_modify_password_tv")) {
			// Passes the current trimmed username to the password-change view.
			callback.showView(new ModifyPasswordView(getContext(), callback, usernameEdit.getText()
					.toString().trim(),true));

		} else if (viewId == ResUtil.getId(context, "obvifen_find_password_tv")) {
			callback.showView(new FindPasswordView(getContext(), callback));

		} else if (viewId == ResUtil.getId(context, "obvifen_login_contactus_tv1")
				|| viewId == ResUtil.getId(context,
						"obvifen_login_contactus_tv2")) {
			callback.showView(new ContactDialog(getContext(), loginActivity));
		} else if (viewId == ResUtil.getId(context, "obvifen_login_down_container")) {
			// Rebuilt before toggling so added or removed accounts appear; the popup closes when
			// it is already showing or the list is empty.
			refreshAccountList();
			if (accountPopup.isShowing() || accountItems.size() == 0) {
				dismissAccountDropDown();
			} else {
				showAccountDropDown();
			}

		} else if (viewId == ResUtil.getId(context, "obvifen_bind_email_tv")) {
			callback.showView(new BindEmailView(getContext(), callback));
		} else if (viewId == ResUtil.getId(context, "obvifen_login_vcode_img")) {
			getVocde();
		}

	}

}
