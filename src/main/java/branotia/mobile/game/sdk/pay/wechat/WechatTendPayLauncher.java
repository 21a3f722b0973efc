/*
 * Starts a payment through the WXpay plugin when the package named by SafePayConstans is
 * installed. It passes merchant id, order number, fee, notify URL, body, nonce and sign in that
 * order. When the package is absent, it copies its own bundled APK into a separate folder under
 * the files directory with WechatPayLauncher.copyAssetApk, then opens the APK for install. Any
 * failure shows a toast.
 */
package branotia.mobile.game.sdk.pay.wechat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import com.jaldavan.safepayplug.SafePayConstans;
import com.jaldavan.safepayplug.WXpay;

import java.util.ArrayList;
import java.util.List;

public class WechatTendPayLauncher {

    private static WechatTendPayLauncher instance;

    private WechatTendPayLauncher(){}

    /**
     * The instance is created lazily, with no locking, on first use.
     */
    public static WechatTendPayLauncher getInstance(){
        if(instance==null){
            instance = new WechatTendPayLauncher();
        }
        return instance;
    }

    public void launchPay(Context context, String merchantId,String outTradeNo, String totalFee,String notifyUrl,String body, String nonceStr,String sign){
        // Saved first because prepareApkFile finds the files directory through it.
        this.context = context;
        boolean isJaldavanInstalled = isPackageInstalled(context, SafePayConstans.pakeageName);
        if(isJaldavanInstalled){
            // Passes launchPay's string arguments straight through in their received order.
            WXpay.getWxpay(context).Start(merchantId,outTradeNo,totalFee,notifyUrl,body,nonceStr,sign);
        }else{
            try {
                // A false result comes only from an IOException during the copy, and it leads to
                // the toast below.
                if(prepareApkFile()){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // 如果用intent启动另一个Activity的话，需要设置如下
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse("file://"+apkDir+"/JaldavanSafePay.apk"),
                            "application/vnd.android.package-archive");
                    context.startActivity(intent);
                }else{
                    Toast.makeText(context,"请安装财付通安全支付",Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(context,"请安装财付通安全支付",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * These are overwritten on each launchPay and read later by prepareApkFile and the install
     * intent.
     */
    Context context;
    String storageRoot;
    String apkDir;

    private boolean prepareApkFile() throws Exception {
        //应用私有目录，其他应用无法替换安装包
        storageRoot= context.getFilesDir().getAbsolutePath();
        // This folder differs from WechatPayLauncher's, so the two bundled APKs never overwrite
        // each other.
        apkDir=storageRoot+"/jaldavan_wx/saveApk";
        return WechatPayLauncher.copyAssetApk(context, "JaldavanSafePay.apk", apkDir);
    }

    private boolean isPackageInstalled(Context context,String packageName){
        // The same exact-name scan over all installed packages that WechatPayLauncher uses.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        List packageNames = new ArrayList();
        if(packages != null){
            for(int i=0;i<packages.size();i++){
                packageNames.add(packages.get(i).packageName);
            }
        }
        if(packageNames.contains(packageName)){
            return true;
        }else{
            return false;
        }
    }
}
