/*
 * Gives the host app's package name, icon, label, version name and code, manifest meta-data and
 * debuggable flag by querying PackageManager through the shared ShareData.sAppContext. It also
 * gives the native SDK's version data, which is read once from Clib and kept in the shared
 * ShareData.sClibInfo. createAppVersion joins both kinds into one display string by calling the
 * other getters through BsLogicUtils.Apk. Most getters return a fixed fallback ("1.0", 0, "" or
 * null) rather than throw when the package lookup fails.
 */
package com.galmevo.wukit.tools.bs_logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;

/**
 * 关于apk方面的辅助工具类
 */
public final class ApkUtil {
	/**
	 * Returned by getAppPackageName only when no app context has been set yet.
	 */
	private static final String DEF_PACKAGE_NAME = "com.galmevo.airplug";				// 默认包名

	private ApkUtil() {}

	/**
	 * The constructor is private, so instances come only from this package-private factory.
	 */
	static ApkUtil newInstance() {
		return new ApkUtil();
	}

    /**
     * 获取apk包名
     */
    public String getAppPackageName() {
        // Before ShareData.sAppContext is set, callers get the default package name instead of a
        // null.
        if (ShareData.sAppContext != null) {
            return ShareData.sAppContext.getPackageName();
        }
        return DEF_PACKAGE_NAME;
    }

    /**
     * 获取app图标
     */
    @Nullable
    public Drawable getAppLauncherIcon() {
        if (ShareData.sAppContext == null) {
            return null;
        }
        PackageManager pm = ShareData.sAppContext.getPackageManager();
        try {
            // Flags 0 is enough here because only the icon is loaded; it returns null if the
            // package is not found.
            ApplicationInfo info = pm.getApplicationInfo(getAppPackageName(), 0);
            return info.loadIcon(pm);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取APP的名字
     */
    public String getAppLabelName() {
        try {
            PackageManager pm = ShareData.sAppContext.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(getAppPackageName(), 0);
            // The label is cast to String, so it must come back as a plain String and not some
            // other CharSequence.
            return (String) pm.getApplicationLabel(info);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 构造app版本信息
     */
    public String createAppVersion() {
        StringBuilder info = new StringBuilder();
        // Builds "V" + version name + "." + the revision string; with name "2.1" and revision "r"
        // this is "V2.1.r".
        info.append("V").append(BsLogicUtils.Apk.getAppVersionName()).append(".")
                .append(BsLogicUtils.Apk.getGitRevision());

        // A positive SVN code is shown in brackets, for example "V2.1.r(1234)"; otherwise the
        // 7-character git prefix is shown, or "()" when none is available.
        int svnVersion = BsLogicUtils.Apk.getSdkSvnVersionCode();
        if (svnVersion > 0) {
            info.append("(").append(svnVersion).append(")");
        } else {
            info.append("(").append(BsLogicUtils.Apk.getSdkGitShortVersion()).append(")");
        }
        return info.toString();
    }

	/**
	 * 获取SDK版本号
	 */
    public int getSdkSvnVersionCode() {
        // Loads the native info lazily into shared state, so getSdkGitVersion reuses it; if the
        // native call gives null, the next call tries again.
        if (ShareData.sClibInfo == null) {
            ShareData.sClibInfo = Clib.jniGetClibInfo();
        }
        if (ShareData.sClibInfo != null) {
            return ShareData.sClibInfo.mSvn;
        }
        return 0;
    }

	/**
	 * 获取SDK GIT返回
	 */
	public String getSdkGitVersion() {
		if (ShareData.sClibInfo == null) {
			ShareData.sClibInfo = Clib.jniGetClibInfo();
		}
		if (ShareData.sClibInfo != null) {
			return ShareData.sClibInfo.mGit;
		}
		return "";
	}

    /**
     * 获取短GIT信息
     */
    public String getSdkGitShortVersion() {
        String git = getSdkGitVersion();
        // A git string shorter than 7 characters gives "" and not a shorter prefix; for
        // "abcdef123456" the result is "abcdef1".
        if (!TextUtils.isEmpty(git) && git.length() >= 7) {
            return git.substring(0, 7);
        }
        return "";
    }

    /**
     * 获取APP的版本名
     */
    public String getAppVersionName() {
        try {
            // Uses the app's own package name and not getAppPackageName, so the default-name
            // fallback does not apply here.
            Context context = ShareData.sAppContext;
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returned only when PackageManager cannot find the package.
        return "1.0";
    }

    /**
     * 获取APP版本号
     */
    public int getAppVersionCode() {
        try {
            Context context = ShareData.sAppContext;
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取配置的元数据
     * @param key   AndroidManifest中配置的元数据key
     * @return  元数据值，取不到时为空字符串
     */
    @NonNull
    public String getAppMetaData(String key) {
        return getAppMetaData(ShareData.sAppContext, key);
    }

    /**
     * 获取配置的元数据
     * @param context   当前上下文
     * @param key   AndroidManifest中配置的元数据key
     * @return  元数据值，取不到时为空字符串
     */
    @NonNull
    public String getAppMetaData(Context context, String key) {
        String value = null;
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            // GET_META_DATA is required; without it ApplicationInfo.metaData is not filled in.
            ApplicationInfo appInfo =
                    pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            // A missing key, or a value that is not a String, makes Bundle.getString give null,
            // which is turned into "" to keep the @NonNull contract.
            value = appInfo.metaData != null ? appInfo.metaData.getString(key) : null;
            return value == null ? "" : value;

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return value == null ? "" : value;
    }

    /**
     * 判断当前app是否是debugable的
     */
    public boolean isApkDebuggable() {
        return isApkDebuggable(ShareData.sAppContext);
    }

    /**
     * 判断当前app是否是debugable的
     */
    public boolean isApkDebuggable(@NonNull Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit of the manifest flags; any exception while reading
            // them gives false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取GIT版本号（Apk）
     */
    public String getGitRevision() {
        // Returns a fixed string held in this class; nothing is read at run time.
        return "e8557b8e8";
    }
}
