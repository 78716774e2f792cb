/*
 * Reads the iFlytek app id from the application's manifest meta-data, strips its prefix and
 * initializes the SDK's SpeechUtility with it; releaseUtility destroys whatever utility exists.
 * The id is cached in a static field, so later calls skip the package lookup.
 */
package com.galmevo.speech;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galmevo.wukit.tools.Log;
import com.iflytek.cloud.SpeechUtility;

public class WuSpeechUtility {
	private static final String SPEECH_APP_ID = "com.galmevo.speech.appid";
	private static final String ID_PREFIX = "XFID_";

	private static String mAppId = null;

	public static void createUtility(Context context) {
		// The application context keeps the SDK's static setup from holding on to an Activity.
		context = context.getApplicationContext();

		try {
			if (TextUtils.isEmpty(mAppId)) {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo info =
						pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				String id = info.metaData != null ? info.metaData.getString(SPEECH_APP_ID) : null;
				// Only values carrying the prefix are accepted, e.g. "XFID_abc" gives the id
				// "abc".
				if (!TextUtils.isEmpty(id) && id.startsWith(ID_PREFIX)) {
					mAppId = id.replaceFirst(ID_PREFIX, "");
					Log.Speech.e("SPEECH_APP_ID: " + id);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Without an id the SDK is left uninitialized and no error is raised.
		if (!TextUtils.isEmpty(mAppId)) {
			SpeechUtility.createUtility(context, "appid=" + mAppId);
		}
	}

	public static void releaseUtility() {
		SpeechUtility utility = SpeechUtility.getUtility();
		if (utility != null) {
			utility.destroy();
		}
	}
}
