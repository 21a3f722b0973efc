/*
 * Sample Activity showing how a host app drives QdSdkManager. onCreate initialises the SDK with
 * the constants below and wires buttons that are looked up by resource name through ResUtil.
 * onClick resolves those ids again on each click and compares them with the clicked view to choose
 * login, pay or account change. Each of these passes a callback implementation that holds this
 * activity, and showMessage gives callbacks a way to update the UI. Back press asks for
 * confirmation through a dialog whose listeners also hold the activity.
 */
package cn.obvifen.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obvifen.sdk.common.utils.ResUtil;

/**
 * SDK客户端接入demo
 *
 */

public class QdSdkDemo extends Activity implements View.OnClickListener {

    public static final String GAME_ID = "1017";
    public static final String PARAM_B = "YOUR_TICKET_KEY";
    public static final String PARAM_C = "";
    public static final String PARAM_F = "";
    public static final String PARAM_G = "";
    public static final String PARAM_H = "";
    public static final String CHANNEL_ID = "1255";
    public static final String APP_TYPE = "1";

    Button loginButton;
    private Button payButton, payFButton, payTwoButton, openMButton, bindMButton;
    private EditText amountInput, propsIdInput;
    LinearLayout layout;
    TextView messageView;

    /**
     * runOnUiThread lets this be called from any thread, including SDK worker threads.
     */
    public void showMessage(String msg) {
        this.runOnUiThread(new ShowMessageTask(this, msg));
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The dialog's cancel, confirm and dismiss behaviour comes entirely from the three
        // listener classes, each of which receives this activity.
        new AlertDialog.Builder(this)
                .setMessage("")
                .setOnCancelListener(new CancelListener(this))
                .setPositiveButton("退出", new PositiveClickListener(this))
                .setNegativeButton("取消", new NegativeClickListener(this))
                .show();
    }


    @Override
    public void onClick(View v) {
        // Ids are resolved by name at each click, so the names used here must match the layout's
        // view ids.
        int vID = v.getId();
        if (vID == ResUtil.getId(getBaseContext(), "testLoginModuleBtn")) {
            // 登录
            QdSdkManager.getInstance()
                    .login(getBaseContext(), new LoginCallbackImpl(this));

        } else if (vID == ResUtil.getId(getBaseContext(), "paymentBtnOne") || vID == ResUtil.getId(getBaseContext(), "paymentBtnOneF")) {

            String propsId = propsIdInput.getText().toString();
            String amount = amountInput.getText().toString();
            if ("".equals(propsId)) {
            }
            // An empty amount stays 0; otherwise parseInt converts it, so "12" gives 12, while
            // non-numeric text throws NumberFormatException.
            int money = 0;
            if (!"".equals(amount)) {
                money = Integer.parseInt(amount);
            }
            if (vID == ResUtil.getId(getBaseContext(), "paymentBtnOne")) {
                // Uses product id "0" and passes the entered amount as the quantity argument.
                QdSdkManager.getInstance().pay(this,"0",
                        "",  money,  "", "", "", new PayCallbackImpl(this));
            } else if (vID == ResUtil.getId(getBaseContext(), "paymentBtnOneF")) {

            }


        } else if (vID == ResUtil.getId(getBaseContext(), "paymentBtnTwo")) {
            // ChangeAccount clears the stored user before opening the login screen.
            QdSdkManager.getInstance().ChangeAccount(this,
                    new ChangeAccountCallbackImpl(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name, so "obvifen_demo" must exist among the app's resources.
        setContentView(ResUtil.getLayoutId(getBaseContext(), "obvifen_demo"));

        // Saves the configuration through RequestParams and starts the switch query; this is the
        // first SDK call the demo makes.
        QdSdkManager.getInstance().init(getBaseContext(), GAME_ID, CHANNEL_ID, PARAM_B, PARAM_C, PARAM_F, PARAM_G);
        messageView = findViewById(ResUtil.getId(getBaseContext(), "DemoMsg"));

        loginButton = findViewById(ResUtil.getId(getBaseContext(), "testLoginModuleBtn"));
        loginButton.setOnClickListener(this);
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setText("登录");
        //登录
        layout = findViewById(ResUtil.getId(getBaseContext(), "obvifen_demo_pay"));
        // The pay section starts hidden.
        layout.setVisibility(View.GONE);
        //充值部分
        amountInput = findViewById(ResUtil.getId(getBaseContext(), "obvifen_demo_money"));
        propsIdInput = findViewById(ResUtil.getId(getBaseContext(), "obvifen_demo_propsid"));

        payButton = findViewById(ResUtil.getId(getBaseContext(), "paymentBtnOne"));
        payButton.setOnClickListener(this);

        payFButton = findViewById(ResUtil.getId(getBaseContext(), "paymentBtnOneF"));
        payFButton.setOnClickListener(this);

        payTwoButton = findViewById(ResUtil.getId(getBaseContext(), "paymentBtnTwo"));
        payTwoButton.setOnClickListener(this);

        openMButton = findViewById(
                ResUtil.getId(getBaseContext(), "openMBtn"));
        openMButton.setOnClickListener(this);

        bindMButton = findViewById(
                ResUtil.getId(getBaseContext(), "bindMBtn"));
        bindMButton.setOnClickListener(this);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        Log.e("onPause", "onPause onPause");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        Log.e("onRestart", "onRestart onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.e("resume", "resume resume");
        super.onResume();
    }
}
