/*
 * Shows a web page inside the SDK and bridges it to native code through a JavaScript interface
 * that receives the caller's callback. A caller starts it with goToWebActivity, which stores the
 * callback in a static field and then launches the activity for a result. onCreate adds the
 * current screen orientation to the URL, and webViewSetting configures the WebView and loads the
 * page when a network is available. Pages on the launch URL's host stay in this WebView, and other
 * links go to external apps. Special exit and close_buoy URLs close the activity.
 */
package branotia.mobile.game.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import branotia.mobile.game.sdk.callback.KeyBackSDKCallBack;
import branotia.mobile.game.sdk.callback.SDKCallBack;
import branotia.mobile.game.sdk.utils.NetworkUtils;
import branotia.mobile.game.sdk.utils.ResourceUtils;
import branotia.mobile.game.sdk.utils.logger.Logger;
import branotia.mobile.game.sdk.view.FloatWindow;
import branotia.mobile.game.sdk.web.JavaScriptinterface;

public class H5WebActivity extends Activity {

    /**
     * Holds the live instance from onCreate until finish or onDestroy clears it; onPageStarted
     * finishes through it when it is set.
     */
    public static Activity activity;

    private WebView webView;
    /**
     * Passed to startActivityForResult so the launching activity can pick out this screen's
     * result; the result codes that follow are consecutive values after the same base.
     */
    public static final int requestCode = 36864 + 1;
    public static final int resultCode_login = 36864 + 2;
    public static final int resultCode_pay = 36864 + 3;
    public static final int resultCode_wechat_pay = 36864 + 4;
    public static final int resultCode_exit = 36864 + 5;
    private String url;
    /**
     * Any other value, including the default 0, makes onCreate append the orientation as a path
     * segment instead.
     */
    private int type = 0;// 1 表示 url 以查询参数形式追加屏幕方向

    private ProgressBar progressBar;
    /**
     * Static so goToWebActivity can set it before the activity exists; webViewSetting hands it to
     * the JavaScript interface, and onDestroy sets it back to null.
     */
    public static SDKCallBack sdkCallBack = null;// 回调接口
    JavaScriptinterface jsInterface;
    private String currentUrl = "";


    /**
     * Uses type 0, so the orientation is appended as "/orientation/N".
     */
    public static void goToWebActivity(Activity activity, String url, SDKCallBack mCallBack) {
        H5WebActivity.goToWebActivity(activity, url, 0,mCallBack);
    }

    /**
     * The callback must be stored before the intent is sent, because onCreate reads the static
     * field when it builds the JavaScript interface.
     */
    public static void goToWebActivity(Activity activity, String url, int type, SDKCallBack mCallBack) {
        sdkCallBack = mCallBack;
        Intent intent = new Intent(activity, H5WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 获取setContentView()方法传入的identifier 的对应的对象 ,这里是id
        int lay_id = ResourceUtils.getResourceId(this, "layout", "cy_load_page_activity");
        this.setContentView(lay_id);
        // Published before any page loads so that onPageStarted can reach this instance through
        // the static field.
        activity = this;
        // Landscape gives "0" and portrait gives "1"; any other orientation keeps the default "0".
        String orientation = "0";
        Configuration mConfiguration = this.getResources().getConfiguration();
        int ori = mConfiguration.orientation; //获取屏幕方向

        if (ori == Configuration.ORIENTATION_LANDSCAPE) {

            orientation = "0";

        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {

            orientation = "1";
        }
        type = this.getIntent().getIntExtra("type", 0);
        if(type == 1){
            url = this.getIntent().getStringExtra("url")+"&orientation="+orientation;
        }else {
            url = this.getIntent().getStringExtra("url")+"/orientation/"+orientation;
        }
        Logger.log("web_url--------->" +url);
        // 通过setContent(View)的view获取findViewById()方法中的id的对象
        int webview_id = ResourceUtils.getResourceId(this, "id", "cy_wv_load_page");
        webView = this.findViewById(webview_id);// 在setContentView()后才可以执行findViewById
        int pbview_id = ResourceUtils.getResourceId(this, "id", "cy_pb_load_page");
        progressBar = this.findViewById(pbview_id);
        progressBar.setMax(100);
        // Created here because the loading methods below call it without a null check, so they
        // only work after onCreate.
        progressDialog = new ProgressDialog(this);
        webViewSetting();
    }

    /**
     * Reloads the last page with its orientation value swapped for the new one; nothing happens
     * before any URL has been recorded in currentUrl.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {// 重写此方法
        super.onConfigurationChanged(newConfig);
        if (!TextUtils.isEmpty(currentUrl)){
            // "orientation" has 11 characters, so the cut keeps one separator and skips exactly
            // one digit: for ".../orientation/0", index+12 ends after "/" and index+13 resumes
            // after "0", giving ".../orientation/1" in portrait.
            int index = currentUrl.lastIndexOf("orientation");
            if (index == -1){
                webView.loadUrl(currentUrl);
            }else {
                // 替换 url 中 orientation 后的方向值
                String strNew1 = currentUrl.substring(0, index + 12);
                String strNew2 = currentUrl.substring(index + 13, currentUrl.length());
                // Defaults to "1" here, unlike onCreate, so an undefined orientation is treated as
                // portrait on reload.
                String ori = "1";
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ori = "0";
                } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //显示竖屏
                    ori = "1";
                }
                String newUrl = strNew1 + ori + strNew2;
                webView.loadUrl(newUrl);
                if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
                    //键盘没显示
                } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
                    //键盘显示了
                }
            }
        }
    }

    /**
     * Created in onCreate; shared by all the loading and loadingComplete methods.
     */
    private ProgressDialog progressDialog;


    /**
     * Resolves the string resource id to text, then shows it like the message overload.
     */
    public void loading(int id) {
        loading(this.getResources().getString(id));
    }

    /**
     * Updates the message every time, but shows the dialog only when it is hidden, so repeated
     * calls never stack dialogs.
     */
    public void loading(String message) {
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void loading() {
        loading("加载中...");
    }

    /**
     * Safe to call when nothing is showing; it dismisses only a visible dialog.
     */
    public void loadingComplete() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sets up the page clients, download handling and storage, then either loads the URL or asks
     * the user to open network settings. Both dialog buttons finish the activity.
     */
    @JavascriptInterface
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void webViewSetting() {

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebChromeClient(new ChromeViewClient());
        webView.setWebViewClient(new PageViewClient());

        // 下载链接时自动启动外部浏览器下载
        webView.setDownloadListener(new DownloadHandler());

        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setDefaultTextEncodingName("utf-8");

        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // Without a network the URL is never loaded, yet the JavaScript interface below is still
        // attached.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示").setMessage("当前无网络连接").setPositiveButton("设置", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    NetworkUtils.openNetworkSettings(H5WebActivity.this);
                    H5WebActivity.this.finish();
                }
            }).setNegativeButton("取消", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    H5WebActivity.this.finish();
                }
            }).create().show();
        } else {
            webView.loadUrl(url);
        }

        // The interface is bound to the name the object reports itself, so removal in onDestroy
        // must use that same name.
        jsInterface = new JavaScriptinterface(this);

        jsInterface.setCallBack(sdkCallBack);
        // 用于与接口交互，依据不同接口可能需要交互的可能性,所以需要jsInterface
        webView.addJavascriptInterface(jsInterface, jsInterface.getInterface());

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * A KeyBackSDKCallBack is told about the back press first, and the default handling then
     * closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (sdkCallBack instanceof KeyBackSDKCallBack) {
            ((KeyBackSDKCallBack) sdkCallBack).onKeydownBack();
        }
        super.onBackPressed();
    }

    /**
     * Asks the FloatWindow singleton to show again, detaches the JavaScript interface and drops
     * the static callback and instance so they do not outlive this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FloatWindow.getInstance(this.getApplicationContext()).show();
        webView.removeJavascriptInterface(jsInterface.getInterface());
        sdkCallBack = null;
        webView.clearCache(true);
        activity = null;

    }

    /**
     * Clears the static instance as soon as finishing starts, ahead of onDestroy.
     */
    @Override
    public void finish() {
        super.finish();
        activity = null;
    }

    /**
     * Hands each download URL to any app that can view it through an ACTION_VIEW intent, with no
     * handler for a missing app.
     */
    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Shows the bar with the current percentage while loading, and hides it once progress reaches
     * 100.
     */
    class ChromeViewClient extends WebChromeClient {
        public void onProgressChanged(WebView view, int progress) {
            if (progress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            }
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, progress);

        }
    }

    /**
     * Decides which URLs stay in this WebView and records the current URL, which
     * onConfigurationChanged later rewrites.
     */
    class PageViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log("shouldOverrideUrlLoading---> url:" + url);
            String host = Uri.parse(url).getHost();
            // 只有SDK自己的页面（及 exit、close_buoy 指令）在带JS接口的WebView中打开，其他链接交给外部应用
            boolean own = TextUtils.equals(host, Uri.parse(H5WebActivity.this.url).getHost()) || "exit".equals(host) || "close_buoy".equals(host);
            if (url.startsWith("app://") || url.startsWith("weixin://wap/pay?") || !own) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                try {
                    H5WebActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(H5WebActivity.this, "未安装可打开此链接的应用", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Loads own pages directly and records them, so a rotation can reload the same
                // page.
                currentUrl = url;
                view.loadUrl(url);
            }
            // Returning true for every URL means the WebView never navigates on its own; each load
            // goes through the branches above.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            currentUrl = url;
            Logger.log("onPageStarted---> url:" + url);
            if (url.contains("http://exit/")) {
                if (H5WebActivity.activity != null) {
                    H5WebActivity.activity.finish();
                } else {
                    H5WebActivity.this.finish();
                }

                return;
            } else if (url.contains("http://close_buoy")) {
                // Destroys the floating window before closing, unlike the exit case.
                FloatWindow.getInstance(H5WebActivity.this).destroy();
                if (H5WebActivity.activity != null) {
                    H5WebActivity.activity.finish();
                } else {
                    H5WebActivity.this.finish();
                }

            } else if (url.startsWith("weixin://wap/pay?")) {
                // Opens the WeChat pay URL externally; this branch has no
                // ActivityNotFoundException handler.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                H5WebActivity.this.startActivity(intent);
            }

        }

    }

    /**
     * Clears all cookies, sets a single JSESSIONID cookie with domain and path for the given URL,
     * and logs the cookie before and after; any exception is logged and swallowed.
     */
    private void syncCookie(Context context, String url) {
        try {
            Logger.log("Nat: webView.syncCookie.url:" + url);
            final String newValue = String.format("JSESSIONID=%s", "INPUT YOUR JSESSIONID STRING") + String.format(";domain=%s", "INPUT YOUR DOMAIN STRING") + String.format(";path=%s", "INPUT YOUR PATH STRING");

            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            String oldCookie = cookieManager.getCookie(url);
            if (oldCookie != null) {
                Logger.log("Nat: webView.syncCookieOutter.oldCookie" + oldCookie);
            }
            cookieManager.setCookie(url, newValue);

            // Flushes the cookie store so the new cookie is written before it is read back below.
            CookieSyncManager.getInstance().sync();

            String newCookie = cookieManager.getCookie(url);
            if (newCookie != null) {
                Logger.log("Nat: webView.syncCookie.newCookie" + newCookie);

            }
        } catch (Exception e) {
            Logger.log("Nat: webView.syncCookie failed" + e.toString());
        }
    }

}
