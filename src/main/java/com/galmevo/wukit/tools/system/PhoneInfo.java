/*
 * Gathers device, build, network, time-zone and app details for the running phone, and keeps a
 * persistent phone identifier. Static fields copy Build and process values once, at class load.
 * Instances come from the package-private factory; the constructor checks telephony support and
 * opens the inner file store. getPhoneUUID returns the stored identifier, and derives and saves
 * one from Build strings only when the store has none. Each map getter builds a new HashMap on
 * every call.
 */
package com.galmevo.wukit.tools.system;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 手机相关信息
 */
public class PhoneInfo {
	private static final String PHONE_DESC_DEFAULT = "Android";
	public final static String Manufacturer = Build.MANUFACTURER;
	public final static String Product = Build.PRODUCT;
	public final static String Hardware = Build.HARDWARE;
	public final static String Software = Build.DISPLAY;
	public final static int    AndroidSDK = android.os.Build.VERSION.SDK_INT;
	public final static String Brand = android.os.Build.BRAND;
	public final static String VersionOS = android.os.Build.VERSION.RELEASE;
	public final static String FingerPrint = Build.FINGERPRINT;
	public final static int UID = android.os.Process.myUid();
	public final static int PID = android.os.Process.myPid();
	public static boolean CallPhone = false;
	private static final String FILE_NAME_UUID = "ihome_p_uuid.txt";
	private IFileStore mFileStore;

	private PhoneInfo() {
		// Writes the static CallPhone, so each new instance overwrites the value every caller
		// sees; it stays false until a first instance exists. ShareData.sAppContext must be
		// non-null here, because isCallPhoneDevice calls getSystemService on it.
		CallPhone = isCallPhoneDevice(ShareData.sAppContext);

		mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.INNER);
	}
	
	static PhoneInfo newInstance() {
		return new PhoneInfo();
	}

	/**
	 * 手机描述
	 */
	public String getPhoneDesc() {
		final StringBuilder resDesc = new StringBuilder();
		if (!TextUtils.isEmpty(Brand)) {
			resDesc.append(Brand);
		}
		
		if (!TextUtils.isEmpty(Product)) {
			// A hyphen is added only when the brand was appended, so a missing brand never leaves
			// a leading separator.
			if (resDesc.length() > 0) {
				resDesc.append("-");
			}
			
			resDesc.append(Product);
		}
		
		if (resDesc.length() == 0) {
			return PHONE_DESC_DEFAULT;
		}
		
		// For example, brand "Google" and product "sdk gphone" give "Google-sdk-gphone", since
		// spaces become hyphens.
		return resDesc.toString().replace(" ", "-");
	}
	
	/**
	 * 手机描述(完整)，各字段以'#'分隔
	 */
	public String getFullPhoneDesc() {
		return Build.MANUFACTURER + "#" + Build.DISPLAY + "#" + Build.MODEL + 
				"#" + Build.VERSION.SDK_INT + "#" + Build.HOST + "#" + Build.TIME + 
				"#" + Build.FINGERPRINT;
	}
	
	/**
	 * 手机UUID
	 */
	public @NonNull byte[] getPhoneUUID() {
		// 先从本地文件中获取
		byte[] uuidBytes = null;
		try {
			uuidBytes = mFileStore.takeBytes(FILE_NAME_UUID);
			// Stored bytes that are not empty are returned as they are, so the identifier stays
			// fixed once saved.
			if (!SysUtils.Arrays.isEmpty(uuidBytes)) {
				return uuidBytes;
			}
			// 本地没有则尝试创建新的
			uuidBytes = getDefaultUUID().getBytes();
			// Saving makes later calls read this same value back instead of deriving it again.
			mFileStore.saveBytes(FILE_NAME_UUID, uuidBytes);
		} catch (Exception e) {
			e.printStackTrace();
			// The fallback is not saved; because getDefaultUUID depends only on Build fields, it
			// gives the same value that would have been saved.
			uuidBytes = getDefaultUUID().getBytes();
		}

		return uuidBytes;
	}
		
	/**
	 * 手机UUID(最多32个字符)
	 * @param context Context
	 */
	public String getPhoneUUID(Context context) {
		// Decodes with the platform default charset. A derived UUID string is 36 characters with
		// hyphens, so the cut keeps the first 32, hyphens included, and drops the last four
		// characters.
		String res = new String(getPhoneUUID());
		if (res.length() > 32) {
			res = res.substring(0, 32);
		}
		return res;
	}
	
	private String getDefaultUUID() {
		// 由各Build字段的第一个和第二个字符分别拼接，再取哈希生成UUID
		StringBuilder dev = new StringBuilder("91");
        StringBuilder app = new StringBuilder("91");
        final String[] INF = {
                Build.BOARD, Build.BRAND,
                Build.CPU_ABI, Build.DEVICE, Build.DISPLAY,
                Build.HOST, Build.ID, Build.MANUFACTURER,
                Build.MODEL, Build.PRODUCT, Build.TAGS, Build.TYPE, Build.USER
        };
        for (String s : INF) {
        	if (s.length() > 0) {
        		dev.append(s.charAt(0));
        	} else {
        		// An empty field appends the digit 0, so the string length stays fixed.
        		dev.append(0);
        	}
        	if (s.length() > 1) {
        		app.append(s.charAt(1));
        	} else {
        		app.append(0);
        	}
        }

        // The int hash codes are sign-extended to long and become the two 64-bit halves of the
        // UUID.
        UUID uuid = new UUID(dev.hashCode(), app.hashCode());
        
        return uuid.toString();
	}
	
	/**
	 * 本机是否能打电话
	 */
	public boolean isCallPhoneDevice(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service counts as PHONE_TYPE_NONE, which reports the device as
		// unable to call.
		return ((tm != null) ? tm.getPhoneType() : TelephonyManager.PHONE_TYPE_NONE) != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	public @NonNull Map<String, Object> getTimeZoneInfo() {
		Map<String, Object> timeZone = new HashMap<String, Object>();
		TimeZone tz = TimeZone.getDefault();
		timeZone.put("TIME_STAMP", SysUtils.Time.getCurrentTime());
		// Epoch milliseconds as a string, next to the formatted TIME_STAMP.
		timeZone.put("TIME_UTC", String.valueOf(System.currentTimeMillis()));
		timeZone.put("TIME_ZONE", tz.getDisplayName());
		timeZone.put("USE_DAY_LIGHT_TIME", tz.useDaylightTime());
		timeZone.put("IN_DAY_LIGHT_TIME", tz.inDaylightTime(new Date()));
		return timeZone;
	}

	public @NonNull Map<String, Object> getNetInfo() {
		Map<String, Object> netInfo = new HashMap<String, Object>();
		netInfo.put("NET_TYPE", SysUtils.Net.getNetState());
		netInfo.put("NET_IP", SysUtils.Net.getIPAddress(true));
		return netInfo;
	}

	public @NonNull Map<String, Object> getAppInfo() {
		Map<String, Object> appInfo = new HashMap<String, Object>();
		appInfo.put("AppVersionName", BsLogicUtils.Apk.getAppVersionName());
		appInfo.put("AppVersionCode", BsLogicUtils.Apk.getAppVersionCode());
		appInfo.put("AppGitRevision", BsLogicUtils.Apk.getGitRevision());
		appInfo.put("SdkSvnVersionCode", BsLogicUtils.Apk.getSdkSvnVersionCode());
		appInfo.put("SdkGitVersionCode", BsLogicUtils.Apk.getSdkGitVersion());
		appInfo.put("AppLabelName", BsLogicUtils.Apk.getAppLabelName());
		appInfo.put("AppPackageName", BsLogicUtils.Apk.getAppPackageName());
		return appInfo;
	}

	public @NonNull Map<String, Object> getBuildInfo() {
		Map<String, Object> buildInfo = new HashMap<String, Object>();
		for (Field field : Build.class.getDeclaredFields()) {
			try {
				field.setAccessible(true);
				Object value = field.get(null);
				// Array fields such as supported ABIs become text like "[arm64-v8a, armeabi-v7a]".
				// Null values are skipped, and a field that cannot be read is logged and skipped.
				if (value instanceof Object[]) {
					buildInfo.put(field.getName(), Arrays.toString((Object[]) value));
				} else if (value != null) {
					buildInfo.put(field.getName(), value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The reflection loop reads only fields declared directly on Build, so it does not reach
		// the nested VERSION class; the SDK level is added here by hand.
		buildInfo.put("Android-Sdk", Build.VERSION.SDK_INT);
		return buildInfo;
	}
}
