package branotia.mobile.game.sdk.pay.wechat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import com.jaldavan.safepayplug.SafePayConstans;
import com.jaldavan.safepayplug.WXpay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WechatTendPayLauncher {

    private static WechatTendPayLauncher instance;

    private WechatTendPayLauncher(){}

    public static WechatTendPayLauncher getInstance(){
        if(instance==null){
            instance = new WechatTendPayLauncher();
        }
        return instance;
    }

    public void launchPay(Context context, String merchantId,String outTradeNo, String totalFee,String notifyUrl,String body, String nonceStr,String sign){
        this.context = context;
        boolean isJaldavanInstalled = isPackageInstalled(context, SafePayConstans.pakeageName);
        if(isJaldavanInstalled){
            WXpay.getWxpay(context).Start(merchantId,outTradeNo,totalFee,notifyUrl,body,nonceStr,sign);
        }else{
            try {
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

    Context context;
    String storageRoot;
    String apkDir;

    private boolean prepareApkFile() throws Exception {
        //应用私有目录，其他应用无法替换安装包
        storageRoot= context.getFilesDir().getAbsolutePath();
        apkDir=storageRoot+"/jaldavan_wx/saveApk";
        return copyAssetApk(context, "JaldavanSafePay.apk", apkDir);
    }

    /**
     * function: copy assets目录下的资源文件到指定文件夹
     *
     * @param apkName 资源文件名字
     * @param toDir   输出文件的目标文件夹
     */
    private boolean copyAssetApk(Context context, String apkName, String toDir) {
        boolean result = false;
        try {
            File file = new File(apkDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(apkDir, "JaldavanSafePay.apk");
            if (!file.exists()) {
                file.createNewFile();
            }
            try (InputStream is = context.getAssets().open(apkName);
                 FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int readStatus = -1;
                while ((readStatus = is.read(buffer)) > 0) {
                    fos.write(buffer,0,readStatus);
                }
            }
            //安装程序只读此文件，目录仅可进入
            file.setReadable(true, false);
            file.getParentFile().setExecutable(true, false);
            file.getParentFile().getParentFile().setExecutable(true, false);
            return true;
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    private boolean isPackageInstalled(Context context,String packageName){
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
