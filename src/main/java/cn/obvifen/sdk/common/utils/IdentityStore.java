package cn.obvifen.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Pair;

import cn.obvifen.sdk.api.ContactInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class IdentityStore {

    private static final String DQ_PREFS_NAME = "dq";
    private static final String DQ_PREFS_ALIAS = "dq";
    private static final String IMSI_KEY = "imsi";
    private static final String PROJECT_ID_KEY = "projectID";

    private static final String DI_KEY = "di";

    private static final String DQ_FILE_PATH = "/Android/data/code/DQ.DAT";

    private static final Pattern DIGITS_PATTERN = Pattern.compile("\\d+");

    public static long lastCallTime = 0;

    public static final String ZM_FILE_PATH = "/Android/data/code/brightco/ZM.DAT";
    private static final String ENCODE_KEY = "www.acme.example";

    /**
     * Returns true at most once every two seconds.
     *
     * @return
     */
    public static boolean shouldProceed() {
        long ts = System.currentTimeMillis();
        Logger.log("ts=" + lastCallTime + ",cts=" + ts);
        // Strictly greater than 2000 ms: calls at 1000 and 3000 give false, at 3001 true. The
        // first call always passes because lastCallTime starts at 0.
        if (ts - lastCallTime > 2000) {
            lastCallTime = ts;
            return true;
        }

        return false;
    }

    /**
     * Reads the two "||"-separated values stored in the ZM file.
     *
     * @return
     */
    public static Pair<String, String> readZmFilePair() {
        Pair<String, String> pair = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Splits ZM_FILE_PATH at its last "/" into the directory under external storage and
            // the file name.
            File dir = new File(Environment.getExternalStorageDirectory(),
                    ZM_FILE_PATH.substring(0, ZM_FILE_PATH.lastIndexOf("/")));
            File file = new File(dir,
                    ZM_FILE_PATH.substring(ZM_FILE_PATH.lastIndexOf("/") + 1, ZM_FILE_PATH.length()));
            if (file.exists()) {
                InputStream stream = null;
                try {
                    stream = new FileInputStream(file);
                    int length = (int) file.length();
                    if (length != 0) {
                        byte[] data = new byte[length];
                        stream.read(data);
                        // The separator is regex-escaped because split takes a pattern. Anything
                        // but exactly two parts gives null.
                        String[] parts = decodeDigits(new String(data)).split("\\|\\|");
                        if (parts != null && parts.length == 2) {
                            pair = new Pair<>(parts[0], parts[1]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return pair;
    }

   /**
    * Encodes each byte as "%" followed by its value plus the matching key byte.
    *
    * @param src
    * @return
    */
    public static String obfuscateString(String src) {
        try {
            byte[] bytes = src.getBytes("utf-8");
            byte[] encodeBytes = ENCODE_KEY.getBytes();
            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < bytes.length; i++) {
                // Sums range 0..510, so each byte becomes a decimal run such as "%165" for byte 65
                // and key byte 100. The key repeats every ENCODE_KEY.length bytes, and
                // decodeDigits reverses this.
                int b = (bytes[i] & 0xFF) + (encodeBytes[(i % encodeBytes.length)] & 0xFF);
                builder.append("%" + b);
            }
            src = builder.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return src;
    }


    public static void saveContacts(Context ctx, ContactInfo cinfo) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String sdRoot = Environment.getExternalStorageDirectory() + "/Android/data/code/" + ctx.getPackageName() + "/PQE.DAT";
            IdentityStore.writeEncryptedFile(cinfo.toString(), sdRoot);

            Logger.log("save contacts info - " + cinfo.toString());
        }
    }

    /**
     * Lookup order: per-package NDID.DAT, then legacy DID.DAT, then the "ndq" prefs, then the
     * legacy "dq" prefs. The assets or manifest value is kept only when none of these holds an id.
     * Whatever wins is written back to the prefs and to NDID.DAT, so later calls stop at the first
     * step.
     */
    public static String resolveProjectId(Context ctx) {
        String id = readProjectIdFromAssets(ctx);
        if (id == null || "".equals(id)) {
            id = readProjectIdFromManifest(ctx);
            if (id == null || "".equals(id)) {
                id = "";
            }
        }

        String path = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory() + "/Android/data/code/" + ctx.getPackageName() + "/NDID.DAT";
        }

        //判断缓存中是否有数据
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File f = new File(path);
            if (f.exists() && f.length() > 0) {
                String sid = readEncryptedFile(path);
                if (null != sid) {
                    Logger.log("Get Project Id From new sdcard File - project id = " + sid);
                    IdentityStore.savePref(ctx, PROJECT_ID_KEY, sid);
                    return sid;
                }
            }
        
            //job 1. get old did.dat file
            String sid = readDidFile(ctx);
            if (null != sid && !sid.equals("")) {
                // Ids migrated from the legacy stores get a "-" prefix, so they never equal an id
                // read from assets or the manifest.
                id = "-" + sid.trim();
                Logger.log("Get Project Id From Acme old sdcard File -> project id = " + id);
                IdentityStore.savePref(ctx, PROJECT_ID_KEY, id);
                IdentityStore.writeEncryptedFile(id, path);
                return id;
            }
        }

        //job 2: read from new xml fileName.
        String projectId = readPref(ctx, PROJECT_ID_KEY);
        // "".endsWith(x) is true only for an empty x, so this tests for a non-empty stored value.
        if(null != projectId && !"".endsWith(projectId)){
            Logger.log("Get Project Id From new XML File -> project id = " + projectId);
            id = projectId;
        }else {

            //job 2. get old xmL data.
            projectId = readDiPref(ctx);

            if(null != projectId && !"".endsWith(projectId)){

                id = "-" + projectId.trim();

                Logger.log("Get Project Id From old XML File -> project id = " + id);
            }

            // Also re-saves the value read from assets or the manifest. Empty values are skipped
            // by savePref.
            IdentityStore.savePref(ctx, PROJECT_ID_KEY, id);
        }

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            IdentityStore.writeEncryptedFile(id, path);
        }
        return id;
    }

    /**
     * Same layered lookup as resolveProjectId, with the live subscriber id as the last resort.
     * Returns null when no store has a value and the id cannot be read, including when permission
     * is missing.
     */
    public static String loadImsi(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = null;
        try {
            imsi = tm.getSubscriberId();
        } catch (SecurityException e) {
        }
        String path = "";

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            path = Environment.getExternalStorageDirectory() + "/Android/data/code/" + "NDQ.DAT";

        // step 1: try to read from external storage
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File f = new File(path);

            if(f.exists() && f.length() > 0){
                String sid = readEncryptedFile(path);
                if (null != sid) {
                    Logger.log("Get imsi From sdcard new file -> imsi = " + sid);
                    IdentityStore.savePref(ctx, IMSI_KEY, sid);
                    return sid;
                }
            }

            //job 1. get old DQ.DAT file
            String sid = IdentityStore.readLegacyImsi();
            if (null != sid && !sid.equals("")) {
                IdentityStore.savePref(ctx, IMSI_KEY, sid);
                imsi = sid;
                IdentityStore.writeEncryptedFile(imsi, path);
                Logger.log("Get imsi From Acme old file -> imsi = " + sid);
                return imsi;
            }
        }

        // step 2: fallback to read from shared prefs
        String storedImsi = IdentityStore.readPref(ctx, IMSI_KEY);
        if(null != storedImsi && !"".endsWith(storedImsi)){
            Logger.log("Get imsi From new xml file -> imsi = " + imsi);
            imsi = storedImsi;
        }else{

            //job 1:get imsi from old prefs.
            storedImsi = readIPref(ctx);
            if(null != storedImsi && !"".endsWith(storedImsi)){

                IdentityStore.savePref(ctx, IMSI_KEY, storedImsi);
                Logger.log("Get imsi From Acme old xml file -> imsi = " + storedImsi);
                imsi = storedImsi;
            }else {
                // The live subscriber id is stored only when it is non-empty.
                if(null != imsi && !"".equals(imsi)){
                    IdentityStore.savePref(ctx, IMSI_KEY, imsi);
                }
            }
        }

         // step 3: save the imsi to external storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if(null != imsi && !"".equals(imsi)){
                IdentityStore.writeEncryptedFile(imsi, path);
            }
        }

        return imsi;
    }

    public static void saveImsiFile(String imsi) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && imsi != null && !"".equals(imsi)) {
            String path = Environment.getExternalStorageDirectory() + "/Android/data/code/NDQ.DAT";
            IdentityStore.writeEncryptedFile(imsi, path);
        }
    }

    /**
     * Returns false when the text is empty, storage is not mounted or writing fails. Any existing
     * file is deleted first, so the new content replaces it entirely.
     */
    public static boolean writeEncryptedFile(String text, String filePath) {
        boolean written = false;
        if(!StringUtil.isEmpty(text)) {
            File file = new File(filePath);
            try {
                byte[] decryptedBytes = text.getBytes("utf-8");
                byte[] encryptedBytes = IDQEncrypter.getInstance().encrypt(decryptedBytes);
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    File parent = file.getParentFile();
                    if (!parent.exists())
                        parent.mkdirs();
                    if (file.exists())
                        file.delete();

                    file.createNewFile();
                    FileOutputStream outStream = new FileOutputStream(file);
                    outStream.write(encryptedBytes);
                    outStream.flush();
                    outStream.close();
                    written = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed write removes the file so readers never decrypt partial ciphertext.
                if (file != null && file.exists())
                    file.delete();
            }
        }

        return written;
    }

    /**
     * Returns null when storage is unmounted, the file is missing or empty, or decryption fails.
     * Callers then fall through to their next source.
     */
    public static String readEncryptedFile(String filePath) {

        String content = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            File f = new File(filePath);
            if (f.exists()) {
                // Only the first 2048 bytes are read in a single read, so larger files are
                // decrypted truncated.
                byte[] data = new byte[2048];
                try {
                    FileInputStream inStream = new FileInputStream(f);
                    int size = inStream.read(data, 0, data.length);
                    String sid = null;
                    if (size != -1 && size > 0) {
                        byte[] td = IDQEncrypter.getInstance().decrypt(data, 0, size);
                        sid = new String(td, "utf-8");
                    }
                    inStream.close();
                    content = sid;
                } catch (Exception e) {

                    Logger.logError("getContentFromFile(...) - ", e.getLocalizedMessage());
                }
            }
        }

        return content;
    }

    /**
     * Encrypts the given value and saves it into shared prefs under the given key
     *
     * @param ctx
     * @param key
     * @param value
     */
    public static void savePref(Context ctx, String key, String value) {
        if(!StringUtil.isEmpty(value)) {
            // "ndq" holds the encrypted values. The legacy "dq" file is only read, in readIPref
            // and readDiPref.
            SharedPreferences prefs = ctx.getSharedPreferences("ndq", Context.MODE_PRIVATE);
            try {
                byte[] decryptedBytes = value.getBytes("utf-8");
                byte[] encryptedBytes = IDQEncrypter.getInstance().encrypt(decryptedBytes);
                // Base64 turns the ciphertext into a string for prefs. readPref decodes it with
                // the same DEFAULT flags.
                String xmlStr = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
                prefs.edit().putString(key, xmlStr).commit();
            } catch (Exception e) {
                Logger.logError("saveContentToXML(...) - ",e.getLocalizedMessage());
            }
        }
    }

    /**
     * Retrieve the decrypted value for the given key from shared preferences
     *
     * @param ctx
     * @param key
     * @return
     */
    public static String readPref(Context ctx, String key) {

        SharedPreferences prefs = ctx.getSharedPreferences("ndq", Context.MODE_PRIVATE);

        String value = prefs.getString(key, null);

        if(null != value){
            try {
                byte[] encryptedBytes = Base64.decode(value, Base64.DEFAULT);
                byte[] td = IDQEncrypter.getInstance().decrypt(encryptedBytes, 0, encryptedBytes.length);
                value = new String(td, "utf-8");
            } catch (Exception e) {
                Logger.logError("getContentFromXML(...) - ", e.getLocalizedMessage());
                // A corrupt or undecryptable entry reads as missing, never as ciphertext.
                value = null;
            }
        }

        return value;
    }

    /**
     * Load contact info
     *
     * @param ctx
     * @return
     */
    public static ContactInfo loadContacts(Context ctx) {

        // Starts as an empty ContactInfo, so callers get a non-null object even when the file is
        // absent.
        ContactInfo cinfo = new ContactInfo();
        String encodedStr = null;
        Logger.log("getting contacts info");
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            String sdRoot = Environment.getExternalStorageDirectory() + "/Android/data/code/" + ctx.getPackageName() + "/PQE.DAT";
            encodedStr = IdentityStore.readEncryptedFile(sdRoot);
            if (null != encodedStr && !"".equals(encodedStr)) {
                cinfo = ContactInfo.parse(encodedStr);
            }
        }

        Logger.log("get contacts info - " + cinfo.toString());
        return cinfo;
    }

    public static String decodeDigits(String src) {
        if (src == null || src.length() == 0){
            return src;
        }
        // Each run of digits is one encoded byte, whatever separates the runs. A string with no
        // digits comes back unchanged.
        Matcher matcher = IdentityStore.DIGITS_PATTERN.matcher(src);
        List<Integer> list = new ArrayList<Integer>();
        while (matcher.find()) {
            try {
                list.add(Integer.valueOf(matcher.group()));
            } catch (Exception ignored) {
                ignored.printStackTrace();
                // A run too long for an int makes the whole input come back undecoded rather than
                // partly decoded.
                return src;
            }
        }
        if (list.size() > 0) {
            try {
                byte[] out = new byte[list.size()];
                byte[] keys = ENCODE_KEY.getBytes();
                for (int i = 0; i < out.length; i++) {
                    out[i] = (byte) (list.get(i) - (keys[i%keys.length] & 0xFF));
                }
                src = new String(out, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return src;
    }


    public static String md5Hex(String src) {
        String hex = "";
        // Null, empty input and any digest failure all give "", never null.
        if (src == null || "".equals(src)) {
            return hex;
        }

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bs = md5.digest(src.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder();
            // Every byte becomes two hex digits (0x0a gives "0a"), so the result is always 32
            // characters or "".
            for (int offset = 0, b; offset < bs.length; offset++) {
                b = bs[offset];
                if ((b & 0xFF) < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b & 0xFF));
            }

            hex = sb.toString();
        } catch (Exception e) {
        }
        return hex;
    }

    public static String readProjectIdFromAssets(Context ctx) {
        String projectId = "";
        try {
            InputStream is = ctx.getAssets().open("cpid.t");

            if (is != null) {
                byte[]buff = new byte[2048];
                // One read of up to 2048 bytes is taken as the whole asset.
                int size = is.read(buff);
                if (size>0) {
                    projectId = decryptAes(buff, 0, size);
                    if (projectId==null || "".equals(projectId))
                        projectId = "";
                    is.close();

                    Logger.log("Find Project Id in Assets File = " + projectId);
                }
                else
                    projectId = "";
            }
        } catch (Exception e) {
            // A missing asset or failed decryption yields "", which makes resolveProjectId try the
            // manifest.
            projectId = "";
            e.printStackTrace();
        }
        return projectId;
    }

    /**
     * AES解密
     * @param data
     * */
    public static String decryptAes(byte[] data, int offset, int size) {
        // Never returns null: any failure, including bad padding or a wrong key, gives "".
        String result = "";
        if (data==null || data.length<=0)
            return result;

        try {
            byte[] raw = "AES_KEY_PLACEHLD".getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] decrypted = cipher.doFinal(data, offset, size);
            result = new String(decrypted,"utf-8");
            if (result==null || "".equals(result))
                result = "";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = "";
        }
        return result;
    }

    public static String readProjectIdFromManifest(Context ctx) {
        PackageManager pm;
        ApplicationInfo info;
        Bundle metaData;
        String projectId = "";
        pm = ctx.getPackageManager();
        try {
            info = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
            projectId = metaData.getString("PROJECT_ID");
            // A numeric meta-data value is stored as an Integer, and getString returns null for
            // it, so it is read again with getInt.
            if ((projectId==null || "".equals(projectId)) && metaData.containsKey("PROJECT_ID"))
                projectId = metaData.getInt("PROJECT_ID") + "";

            Logger.log("Find Project Id in Manifest File = " + projectId);
        } catch (Exception e) {
            Logger.log("metadata exception");
            // Also covers a null metaData bundle when the application has no meta-data at all.
            projectId = "";
        }
        return projectId;
    }

    /****************************Old Methods******************************************/

    public static String readIPref(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(DQ_PREFS_ALIAS, Context.MODE_PRIVATE);
        String s = prefs.getString("i", null);
        // decodeDigits passes null through, so a missing key returns null.
        return decodeDigits(s);
    }

    public static String readDiPref(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(DQ_PREFS_ALIAS, Context.MODE_PRIVATE);
        String s = prefs.getString(DI_KEY, null);
        if (s ==null || "".equals(s))
            return null;

        return decodeDigits(s);
    }

    /**
     * Read douId from didFile
     *
     * @param ctx context
     * @return String douId
     */
    public static String readDidFile(Context ctx) {

        String f = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File filePath = new File(Environment.getExternalStorageDirectory(), "/Android/data/code/" + ctx.getPackageName() + "/DID.DAT");
            if (filePath.exists()) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
                    // Only the first line of the file is used.
                    f = reader.readLine();
                    if (null != f) {
                        f = decodeDigits(f);
                    }

                } catch (Exception e) {
                    Logger.logError(" getDouIdFromFile(...) - ", e.getLocalizedMessage());
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return f;
    }

    /**
     * Read IMSI-Data from IMSIFile
     *
     * @return String imsi
     */
    public static String readLegacyImsi() {

        String f = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File filePath = new File(Environment.getExternalStorageDirectory(), DQ_FILE_PATH);
            if (filePath.exists()) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
                    // Only the first line of the file is used. It is passed through decodeDigits
                    // the same way as DID.DAT.
                    f = reader.readLine();
                    if (null != f) {
                        //用正则表达式判断是否兼容老数据，如果是老数据，进行解码，新数据不变
                        f = IdentityStore.decodeDigits(f);
                    }

                } catch (Exception e) {
                    Logger.logError(" getIMSIFromFile(...) - ", e.getLocalizedMessage());
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return f;
    }
}
