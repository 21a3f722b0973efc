/*
 * Builds the parameter maps the SDK sends to its server for login, registration, password change,
 * payment, card charge, status, log and statistics calls. Configuration and the current user live
 * in static fields shared by every instance: saveConfig sets the game, channel and signing key,
 * while setUser, clearUser and the login builder set the user. Each builder fills a HashMap with
 * an "ac" action plus device details from the private helpers. All but the user-info builder then
 * add a "ticket" from SignUtils.sign and return null when the signing key is null or empty. The
 * pay and statistics builders fall back to the first account held in AccountStore when no user
 * name is set.
 */
package cn.obvifen.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.obvifen.sdk.common.utils.SignUtils;
import cn.obvifen.sdk.login.remote.AccountRecord2;
import cn.obvifen.sdk.login.remote.AccountStore;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RequestParams {
	private static RequestParams sharedInstance;

	/**
	 * Shared by all instances and read by most builders; buildPayParams also overwrites it with a
	 * stored account's name when it is empty.
	 */
	private static String userName;
	/**
	 * Holds a SignUtils.hashPassword result after the login, register or change-password builders
	 * run, but whatever raw value setUser was given otherwise.
	 */
	private static String password;
	private static String gameId;
	private static String channelId;
	private static String userId;
	private static String action;
	private static String thirdParam;
	private static String userTag;
	private static String extraParam;
	/**
	 * Signing key for every "ticket"; saveConfig replaces and persists it, and a null or empty
	 * value makes each signing builder return null instead of a map.
	 */
	public static String ticketKey = "YOUR_TICKET_KEY";
	public static boolean enabled = true;
	public static boolean verbose = false;

	private RequestParams() {

	}

	/**
	 * Lazily creates the single instance; since all state is static, any instance sees the same
	 * values.
	 */
	public static RequestParams getInstance() {
		if (sharedInstance == null)
			sharedInstance = new RequestParams();
		return sharedInstance;
	}

	/**
	 * Static, so it can be called before getInstance; userId set here is what buildLogParams sends
	 * as "uid".
	 */
	public static void setUser(String userName, String userId, String password) {
		RequestParams.userName = userName;
		RequestParams.userId = userId;
		RequestParams.password = password;
	}

	/**
	 * Empty strings rather than null, so buildPayParams and buildStatisticsParams treat the user
	 * as absent and fall back to the stored account.
	 */
	public void clearUser() {
		RequestParams.userName = "";
		RequestParams.password = "";
		RequestParams.userId = "";
	}

	/**
	 * Returns the first interface that has a hardware address, as upper-case hex pairs joined by
	 * colons, for example "0A:1B:2C:3D:4E:5F". Returns "default" if none is found or an exception
	 * occurs, and "" if the only ones found are zero-length.
	 */
	public static String getMacAddress() {
		String macString = "default";
		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				byte[] mac = intf.getHardwareAddress();

				StringBuilder buf = new StringBuilder();
				if (mac == null) {
					continue;
				}
				for (int idx = 0; idx < mac.length; idx++)
					buf.append(String.format("%02X:", mac[idx]));
				// Removes the trailing colon. A zero-length address leaves "" and the scan goes on.
				if (buf.length() > 0)
					buf.deleteCharAt(buf.length() - 1);
				macString = buf.toString();
				Log.e("getMACAddress", macString);
				if (!macString.equals("")) {

					return macString;
				}
			}

		} catch (Exception ex) {
		}
		return macString;
	}

	/**
	 * Prefers the MAC reported by the Wi-Fi connection. If that is null or empty, it uses the
	 * interface scan, which returns "default" rather than null when nothing is found.
	 */
	private String getWifiMac(Context appContext) {
		String mac = "default";
		WifiManager wifiManager = (WifiManager) appContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo.getMacAddress() != null
				&& !wifiInfo.getMacAddress().equals(""))
			mac = wifiInfo.getMacAddress();
		else if (getMacAddress() != null && !getMacAddress().equals(""))
			mac = getMacAddress();
		return mac;
	}

	private String getImei(Context appContext) {
		String imei = "default";
		TelephonyManager tm = (TelephonyManager) appContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission; without it the call throws, and the id
		// stays "default" as a missing one does.
		try {
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
		}
		if (imei == null || imei.equals(""))
			imei = "default";

		return imei;
	}

	private String getSystemVersion() {
		String systemVersion = "default";
		if (Build.VERSION.RELEASE != null
				&& !Build.VERSION.RELEASE.equals("")) {
			systemVersion = Build.VERSION.RELEASE;
		}
		return systemVersion;
	}

	/**
	 * Always reports the fixed SDK version string, whatever the host package's version is. A
	 * failed package lookup only prints a stack trace.
	 */
	private String getSdkVersion(Context mContext) {
		PackageManager manager = mContext.getPackageManager();
		String name;
		try {
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(),
					0);
			name = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "1.0.0.3";
	}

	private String getDeviceModel() {
		String model = "default";
		if (Build.MODEL != null && !Build.MODEL.equals("")) {
			model = Build.MODEL;
		}
		return model;
	}

	/**
	 * Maps the active connection to "wifi", "2g", "3g" or "4g". It returns "default" when there is
	 * no active network or it is neither Wi-Fi nor mobile.
	 */
	private String getNetworkType(Context appContext) {
		ConnectivityManager mCM = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mCM.getActiveNetworkInfo();
		if (info == null) {
			return "default";
		} else {

			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return "wifi";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				int subType = info.getSubtype();
				if (subType == TelephonyManager.NETWORK_TYPE_CDMA
						|| subType == TelephonyManager.NETWORK_TYPE_GPRS
						|| subType == TelephonyManager.NETWORK_TYPE_EDGE
						|| subType == TelephonyManager.NETWORK_TYPE_1xRTT
						|| subType == TelephonyManager.NETWORK_TYPE_IDEN) {
					return "2g";
				}

				else if (subType == TelephonyManager.NETWORK_TYPE_EHRPD
						|| subType == TelephonyManager.NETWORK_TYPE_HSDPA
						|| subType == TelephonyManager.NETWORK_TYPE_HSPA
						|| subType == TelephonyManager.NETWORK_TYPE_HSPAP
						|| subType == TelephonyManager.NETWORK_TYPE_HSUPA
						|| subType == TelephonyManager.NETWORK_TYPE_UMTS
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
					return "3g";
				} else if (subType == TelephonyManager.NETWORK_TYPE_LTE) { // LTE是3g到4g的过渡,是3.9G的全球标准
					return "4g";
				} else {
					// Unlisted mobile subtypes are classified by name. The three names here give
					// upper-case "3G", unlike the "3g" above, and any other name is returned as
					// is.
					String type = info.getSubtypeName();
					if (type.equalsIgnoreCase("TD-SCDMA")
							|| type.equalsIgnoreCase("WCDMA")
							|| type.equalsIgnoreCase("CDMA2000")) {
						return "3G";
					} else {
						if (type.equals("") || type == null) {
							type = "default";
							return type;
						} else {
							return type;
						}
					}
				}

			} else {
				return "default";
			}
		}

	}

	/**
	 * Returns the first entry of the store's list, or null when it is empty; the pay and
	 * statistics builders use it as the fallback user.
	 */
	private AccountRecord2 getLocalUser(Context appContext) {
		final AccountStore store = new AccountStore(appContext);

		ArrayList<AccountRecord2> records = store.getAccounts();
		if (records.size() > 0) {
			return records.get(0);
		} else
			return null;
	}

	/**
	 * Reads the "ro.serialno" system property through reflection, with "unknown" as the property
	 * default. It returns "default" only when the lookup throws.
	 */
	private String getSerialNumber() {
		String serial = null;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			serial = (String) (get.invoke(c, "ro.serialno", "unknown"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (serial == null)
			return "default";
		else
			return serial;
	}

	/**
	 * Returns null when action is null or empty, or when there is neither a current user name nor
	 * a stored account. Using the stored account also sets the static userName, so later builders
	 * see that user.
	 */
	public Map buildPayParams(int money, String itemDesc, String ext,
			String action, Context appContext) {
		if (action != null && !"".equals(action)) {
			Map<String, String> map = new HashMap<String, String>();

			AccountRecord2 record = getLocalUser(appContext);
			map.put("ac", action);
			if (userName != null && !userName.equals(""))// 首先判断是否有登录过
			{
				map.put("plat_user_name", userName);
				AccountRecord2 stored = new AccountStore(appContext).getAccount(userName);
				map.put("uid", stored == null ? "" : stored.uid);
			} else { // 在判断 是否有记录 如果有 就登录上一次登录
				if (record != null) {
					userName = record.userName;
					map.put("plat_user_name", record.userName);
					map.put("uid", record.uid);
				} else { // 上一次登录也没有登录 那么直接 return空
					return null;
				}
			}
			map.put("game_id", gameId);
			map.put("channel_id", channelId);
			// Money is multiplied by 100, so 6 becomes "600". Int arithmetic wraps for money above
			// 21474836.
			map.put("money", String.valueOf(money * 100)); // 指定的计价单位为人民币 ‘分’
			map.put("mac", getWifiMac(appContext));
			map.put("item_desc", itemDesc);
			map.put("ext", ext);
			if (RequestParams.ticketKey != null
					&& !RequestParams.ticketKey.equals("")) {

				// Signs over every key added so far; anything put into the map after this line is
				// outside the signature.
				map.put("ticket", SignUtils.sign(map, RequestParams.ticketKey));
			} else {
				map = null;
			}
			return map;
		} else {
			return null;
		}
	}

    /**
     * Unsigned, unlike the other builders, and uses camel-case keys; "userId" comes from the
     * stored account matching userName, or "" if there is none.
     */
    public Map buildUserInfoParams(Context appContext){
        Map<String, String> map = new HashMap<>();
        map.put("game_id", gameId);
        map.put("channel_id", channelId);
        map.put("userName", userName);
        AccountRecord2 record = new AccountStore(appContext).getAccount(userName);
        map.put("userId", record == null ? "" : record.uid);
        return map;
    }

	public Map buildStatusParams(Context appContext, String uid) {
		Map<String, String> map = new HashMap<String, String>();
		// A missing uid is sent as the string "default" rather than being omitted.
		if (uid == null || uid.equals(""))
			uid = "default";
		map.put("ac", "getStatus");
		map.put("game_id", gameId);
		if (uid != null && !uid.equals(""))
			map.put("uid", uid);
		map.put("channel_id", channelId);
		map.put("mac", getWifiMac(appContext));
		map.put("device_type", getDeviceModel());
		map.put("system_version", getSystemVersion());
		map.put("network_type", getNetworkType(appContext));
		map.put("sdk_version", getSdkVersion(appContext));
		try {
			PackageInfo pi = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(), 0);
			// Sends the numeric versionCode here, whereas buildLogParams sends versionName under
			// the same key.
			map.put("app_ver", "" + pi.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ticketKey != null && !ticketKey.equals("")) {

			// The ticket is computed before imei, serialnumber and client_uid are added, so those
			// three keys are not part of the signed set. Moving them above this call changes what
			// is signed.
			map.put("ticket", SignUtils.sign(map, RequestParams.ticketKey));
			map.put("imei", getImei(appContext));
			map.put("serialnumber", getSerialNumber());
			map.put("client_uid", getClientUuid(appContext));
		} else {
			map = null;
		}
		return map;
	}

	/**
	 * Accepts a non-empty action with non-empty user name and password, or the "speed_register"
	 * action without credentials. It stores the action, name and hashed password statically before
	 * building the map.
	 */
	public Map buildLoginParams(Context appContext, String plat_user_name,
			String password, String action) {
		if (action != null
				&& !action.equals("")
				&& (plat_user_name != null && !plat_user_name.equals("") && password != null
						&& !password.equals(""))
				|| action.equals("speed_register")) {
			// Login or Register or Speed_Register
			/* Save plat_user_name for futher use */
			RequestParams.action = action;
			RequestParams.userName = plat_user_name;
			RequestParams.password = SignUtils.hashPassword(password);
			Map<String, String> map = new HashMap<String, String>();
			map.put("ac", action);
			// Speed registration sends no credentials; every other action sends the name and the
			// hashed password.
			if (!action.equals("speed_register")) {
				map.put("plat_user_name", RequestParams.userName);
				map.put("password", RequestParams.password);
			}
			map.put("game_id", gameId);
			map.put("channel_id", channelId);
			// Only actions ending in "login" send the address as "mac"; every other action,
			// including speed_register, sends it as "reg_mac".
			if (action.equals("register")) {
				map.put("reg_mac", getWifiMac(appContext));
			} else if (action.endsWith("login")) {
				map.put("mac", getWifiMac(appContext));
			} else if (action.equals("speed_register")) {
				map.put("reg_mac", getWifiMac(appContext));
			} else {
				map.put("reg_mac", getWifiMac(appContext));
			}
			map.put("device_type", getDeviceModel());
			map.put("system_version", getSystemVersion());
			map.put("network_type", getNetworkType(appContext));
			map.put("sdk_version", getSdkVersion(appContext));
			if (ticketKey != null && !"".equals(ticketKey)) {

				map.put("ticket", SignUtils.sign(map, RequestParams.ticketKey));
				map.put("imei", getImei(appContext));
				map.put("serialnumber", getSerialNumber());
				map.put("client_uid", getClientUuid(appContext));
			} else {
				map = null;
			}
			return map;
		} else {
			return null;
		}
	}

	/**
	 * Uses the static userName with no stored-account fallback; uid is "" when AccountStore has no
	 * record for that name.
	 */
	public Map buildCardChargeParams(Context appContext, String sn,
			String card_pwd, String cardMoney, String card_type, int money,
			String itemDesc, String ext) {
		Map<String, String> map = new HashMap<String, String>();

		map.put("ac", "szf_charge");
		map.put("plat_user_name", userName);
		AccountRecord2 stored = new AccountStore(appContext).getAccount(userName);
		map.put("uid", stored == null ? "" : stored.uid);
		map.put("game_id", gameId);
		map.put("channel_id", channelId);
		map.put("money", String.valueOf(money * 100)); // 指定的计价单位为人民币 ‘分’
		map.put("mac", getWifiMac(appContext));
		map.put("item_desc", itemDesc);
		map.put("ext", ext);
		map.put("cardMoney", cardMoney);
		map.put("sn", sn);
		map.put("card_pwd", card_pwd);
		map.put("card_type", card_type);

		if (ticketKey != null && !"".equals(ticketKey)) {

			map.put("ticket", SignUtils.sign(map, RequestParams.ticketKey));
		} else {
			map = null;
		}

		return map;
	}

	/**
	 * Unlike the login builder, it sends the name under "username" and does not change the static
	 * userName, only the stored password hash.
	 */
	public Map buildRegisterParams(String plat_user_name, String password,
			String email, String action) {
		if (action != null && !action.equals("")) {

			RequestParams.action = action;
			Map<String, String> map = new HashMap<String, String>();
			map.put("ac", action);
			RequestParams.password = SignUtils.hashPassword(password);
			map.put("username", plat_user_name);
			map.put("game_id", gameId);
			map.put("password", RequestParams.password);
			map.put("email", email);
			if (ticketKey != null && !"".equals(ticketKey)) {

				map.put("ticket", SignUtils.sign(map, RequestParams.ticketKey));
			} else {
				map = null;
			}
			return map;
		} else {
			return null;
		}

	}

	/**
	 * Both passwords are hashed the same way; the new hash also replaces the static password.
	 */
	public Map buildChangePasswordParams(String plat_user_name, String oldpwd,
			String newpwd, String action) {
		if (action != null && !action.equals("")) {

			RequestParams.action = action;
			Map<String, String> map = new HashMap<String, String>();
			map.put("ac", action);
			RequestParams.password = SignUtils.hashPassword(newpwd);
			map.put("username", plat_user_name);
			map.put("game_id", gameId);
			map.put("old_pwd", SignUtils.hashPassword(oldpwd));
			map.put("new_pwd", RequestParams.password);

			if (ticketKey != null && !"".equals(ticketKey)) {

				map.put("ticket", SignUtils.sign(map, RequestParams.ticketKey));
			} else {
				map = null;
			}
			return map;
		} else {
			return null;
		}

	}

	/**
	 * Must run before the builders: gameId and channelId stay null until it does. The signing key
	 * is written to the "qdz_sdk" preferences under "login_key" with commit, which writes
	 * synchronously, before the static fields are set.
	 */
	public void saveConfig(Context appContext, String gameId,
			String channelId, String ticketKey, String userTag,
			String thirdParam, String extraParam) {
		SharedPreferences pref = appContext.getSharedPreferences("qdz_sdk",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("login_key", ticketKey);

		editor.commit();

		RequestParams.ticketKey = ticketKey;
		RequestParams.gameId = gameId;
		RequestParams.channelId = channelId;

		RequestParams.extraParam = extraParam;
		RequestParams.thirdParam = thirdParam;
		RequestParams.userTag = userTag;

	}

	/**
	 * Derives a UUID string from the device id, SIM serial and ANDROID_ID, so the same three
	 * values always give the same string.
	 */
	public String getClientUuid(Context appContext) {
		final TelephonyManager tm = (TelephonyManager) appContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		String device = null, serial = null;
		try {
			device = tm.getDeviceId();
			serial = tm.getSimSerialNumber();
		} catch (SecurityException e) {
		}
		tmDevice = "" + device;
		tmSerial = "" + serial;
		androidId = ""
				+ android.provider.Settings.Secure.getString(
						appContext.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		// Mixes three hashes into 128 bits: the ANDROID_ID hash forms the high 64 bits, and the
		// device id hash shifted left 32 bits, ORed with the SIM serial hash, forms the low 64
		// bits. A missing or unreadable value becomes the string "null" before it is hashed.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		if (deviceId == null || deviceId.equals("")) {
			deviceId = "default";
		}
		return deviceId;
	}

	/**
	 * Sends the static userId, or "default" when it is empty. That replacement is stored back into
	 * the static field, so it persists for later calls.
	 */
	public Map buildLogParams(Context appContext, String msg, String retMsg,
			String interfaceType) {
		Map<String, String> map = new HashMap<String, String>();
		if (this.userId == null || this.userId.equals(""))
			this.userId = "default";
		map.put("ac", "send_sdk_log");
		map.put("game_id", gameId);
		if (this.userId != null && !this.userId.equals(""))
			map.put("uid", this.userId);
		map.put("channel_id", channelId);
		map.put("mac", getWifiMac(appContext));
		map.put("device_type", getDeviceModel());
		map.put("system_version", getSystemVersion());
		map.put("network_type", getNetworkType(appContext));
		map.put("sdk_version", getSdkVersion(appContext));
		map.put("interface_msg", msg);
		map.put("interface_retmsg", retMsg);
		map.put("interface_type", interfaceType);
		map.put("sdk_type", "qdazzlesdk");
		try {
			PackageInfo pi = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(), 0);

			map.put("app_ver", pi.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ticketKey != null && !ticketKey.equals("")) {

			map.put("ticket", SignUtils.sign(map, RequestParams.ticketKey));
			map.put("imei", getImei(appContext));
			map.put("serialnumber", getSerialNumber());
			map.put("client_uid", getClientUuid(appContext));
		} else {
			map = null;
		}
		return map;

	}

    /**
     * Never returns null for a missing user: it sends empty name and uid instead, and unlike
     * buildPayParams it does not set the static userName from the stored record.
     */
    public Map buildStatisticsParams(Context appContext, String process, String status,String remark) {
        final AccountRecord2 record = getLocalUser(appContext);
        Map<String, String> map = new HashMap<String, String>();
        map.put("ac", "statistics");// 统计
        if (userName != null && !userName.equals(""))// 首先判断是否有登录过
        {
            map.put("plat_user_name", userName);
            AccountRecord2 stored = new AccountStore(appContext).getAccount(userName);
            map.put("uid", stored == null ? "" : stored.uid);
        } else { // 在判断 是否有记录 如果有 就登录上一次登录
            if (record != null) {
                map.put("plat_user_name", record.userName);
                map.put("uid", record.uid);
            } else { // 上一次登录也没有登录 那么上传空用户
                map.put("plat_user_name", "");
                map.put("uid", "");
            }
        }
        map.put("game_id", gameId);
        map.put("channel_id", channelId);
        map.put("process", process);
        map.put("status", status);
        map.put("mac", getWifiMac(appContext));
        map.put("device_type", getDeviceModel());
        map.put("system_version", getSystemVersion());
        map.put("network_type", getNetworkType(appContext));
        map.put("sdk_version", getSdkVersion(appContext));

        if (ticketKey != null && !ticketKey.equals("")) {

            map.put("ticket", SignUtils.sign(map, RequestParams.ticketKey));
            map.put("imei", getImei(appContext));
            map.put("serialnumber", getSerialNumber());
            map.put("client_uid", getClientUuid(appContext));
            // remark is added after signing, so it is not covered by the ticket.
            map.put("remark", remark);
        } else {
            map = null;
        }
        return map;
    }

    public String getUserName(){
        return userName;
    }
}
