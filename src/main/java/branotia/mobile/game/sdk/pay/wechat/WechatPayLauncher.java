/*
 * Starts a payment through an external cashier app, or offers to install that app first. launchPay
 * searches the installed package list for the target package name. If it is found, launchPay hands
 * the order number and URL to ZqhyPayActivityLauncher. If not, it copies a bundled APK from assets
 * into the app's files directory and opens it with a view intent of the package-archive type. A
 * failed copy or any thrown exception shows a toast instead. The static copyAssetApk helper is
 * also called by WechatTendPayLauncher.
 */
package branotia.mobile.game.sdk.pay.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WechatPayLauncher {

    private static WechatPayLauncher instance;

    private WechatPayLauncher(){}

    /**
     * The instance is created on the first call, with no locking.
     */
    public static WechatPayLauncher getInstance(){
        if(instance==null){
            instance = new WechatPayLauncher();
        }
        return instance;
    }

    public void launchPay(Activity activity,String outTradeNo,String wxUrl){
        // Must be set before prepareApkFile runs, which reads it to find the files directory.
        this.context = activity;
        boolean isZqhyInstalled = isPackageInstalled(activity, "com.zqhy.safepay");
        if(isZqhyInstalled){
            ZqhyPayActivityLauncher.getInstance(activity).startPayActivity(outTradeNo, wxUrl);
        }else{
            try {
                if(prepareApkFile()){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // 如果用intent启动另一个Activity的话，需要设置如下
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // This path must match where prepareApkFile copied the file: apkDir plus the
                    // same asset name.
                    intent.setDataAndType(Uri.parse("file://"+apkDir+"/ZqhySafePay.apk"),
                            "application/vnd.android.package-archive");
                    activity.startActivity(intent);
                }else{
                    Toast.makeText(activity,"请安装指趣安全收银台",Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(activity,"请安装指趣安全收银台",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Set again on each launchPay. prepareApkFile and the install intent both read these, so they
     * hold the last call's values.
     */
    Context context;
    String storageRoot;
    String apkDir;

    private boolean prepareApkFile() throws Exception {
        //应用私有目录，其他应用无法替换安装包
        storageRoot= context.getFilesDir().getAbsolutePath();
        apkDir=storageRoot+"/zqhy_wx/saveApk";
        return copyAssetApk(context, "ZqhySafePay.apk",apkDir);
    }

    /**
     * function: copy assets目录下的资源文件到指定文件夹
     *
     * @param apkName 资源文件名字
     * @param toDir   输出文件的目标文件夹
     */
    static boolean copyAssetApk(Context context, String apkName, String toDir) {
        boolean result = false;
        try {
            File file = new File(toDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(toDir, apkName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening the file stream truncates any earlier copy, so each call writes a fresh APK.
            try (InputStream is = context.getAssets().open(apkName);
                 FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int readStatus = -1;
                // Reads until read returns -1 at end of stream. Each write uses only the count
                // actually read, so a short final chunk is not padded.
                while ((readStatus = is.read(buffer)) > 0) {
                    fos.write(buffer,0,readStatus);
                }
            }
            //安装程序只读此文件，目录仅可进入
            file.setReadable(true, false);
            file.getParentFile().setExecutable(true, false);
            // Only saveApk and its direct parent get opened up; directories higher up are left
            // unchanged.
            file.getParentFile().getParentFile().setExecutable(true, false);
            return true;
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    private boolean isPackageInstalled(Context context,String packageName){
        // Builds a list of every installed package name and returns true only on an exact match.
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
