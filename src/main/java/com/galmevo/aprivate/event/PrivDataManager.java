/*
 * Keeps this module's user data as a lazily created singleton backed by the "priv.wukit" config
 * store. Misc info (email, username, password, domain) is pulled from native code into mMiscInfo,
 * and the email is mirrored into shared preferences so getEmail still has a value before the first
 * fetch. The last typed email name and the last verification-code timestamp are stored under keys
 * suffixed with the current username. Other methods call straight into native email-binding and
 * access-server functions and map their results through KitRs.
 */
package com.galmevo.aprivate.event;

import android.support.annotation.NonNull;

import com.galmevo.aprivate.PrivateModule;
import com.galmevo.aprivate.R;
import com.galmevo.aprivate.data.ClibLaServerInfo;
import com.galmevo.aprivate.data.ClibMiscInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.storage.helper.AbsConfigHelper;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 内部组件数据管理
 */
public class PrivDataManager extends AbsConfigHelper {
    private static final String CONFIG_FILE_NAME = "priv.wukit";
    private static final String SHPR_KEY_LOCAL_EMAIL = "user_bind_email." + CONFIG_FILE_NAME;
    private static final String KEY_EMAIL_LAST_INPUT_NAME = "email_last_input_name";
    private static final String KEY_EMAIL_LAST_GET_VERI_CODE_TIMESTAMP = "email_last_get_veri_code_timestamp";

    private static volatile PrivDataManager sManager;
    private ClibMiscInfo mMiscInfo;
    private ClibLaServerInfo mLaServerInfo = new ClibLaServerInfo();

    /**
     * Double-checked locking on a volatile field, so only one instance is ever built even if
     * several threads make the first call together.
     */
    public static PrivDataManager getManager() {
        if (null == sManager) {
            synchronized (PrivDataManager.class) {
                if (null == sManager) {
                    sManager = new PrivDataManager();
                }
            }
        }

        return sManager;
    }

    private PrivDataManager() {
        super(CONFIG_FILE_NAME);
    }

    /**
     * The fresh object replaces mMiscInfo even when the native call returns an error; the
     * preference copy is saved or removed to match the new email, so the two stay in step.
     */
    int updateMisc() {
        ClibMiscInfo miscInfo = new ClibMiscInfo();
        int ret = PrivateModule.jniGetMiscInfo(JniUtil.toJniClassName(ClibMiscInfo.class), miscInfo);
        if (null != miscInfo.mEmail) {
            mSharedPrfHelper.save(SHPR_KEY_LOCAL_EMAIL, miscInfo.mEmail);
        } else {
            mSharedPrfHelper.remove(SHPR_KEY_LOCAL_EMAIL);
        }
        this.mMiscInfo = miscInfo;
        return ret;
    }

    /**
     * Clears both the in-memory email and the stored copy; it always returns 0.
     */
    public int cleanUserEmail() {
        if (null != mMiscInfo) {
            mMiscInfo.mEmail = null;
        }
        //移除
        mSharedPrfHelper.remove(SHPR_KEY_LOCAL_EMAIL);
        return 0;
    }

    int queryUserEmail() {
        return KitRs.clibRsMap(PrivateModule.jniUserBoundInfoQuery((byte) 0));
    }

    /**
     * Returns "" before any misc fetch, so per-user keys then end in a bare "_"; for username
     * "bob" the key becomes "email_last_input_name_bob", and a null username concatenates as
     * "null".
     */
    private String getUserName() {
        return mMiscInfo == null ? "" : mMiscInfo.mUsername;
    }

    @NonNull
    public String getEmailLastInputName() {
        String userName = getUserName();
        return mSharedPrfHelper.take(KEY_EMAIL_LAST_INPUT_NAME + "_" + userName, "");
    }

    public boolean setEmailLastInputName(String emailName) {
        String userName = getUserName();
        return mSharedPrfHelper.save(KEY_EMAIL_LAST_INPUT_NAME + "_" + userName, emailName);
    }

    public int getEmailLastGetVerCodeTimestamp() {
        String userName = getUserName();
        return mSharedPrfHelper.take(KEY_EMAIL_LAST_GET_VERI_CODE_TIMESTAMP + "_" + userName, 0);
    }

    public boolean setEmailLastGetVerCodeTimestamp(int timestamp) {
        String userName = getUserName();
        return mSharedPrfHelper.save(KEY_EMAIL_LAST_GET_VERI_CODE_TIMESTAMP + "_" + userName, timestamp);
    }

    /**
     * Fetches misc info only on first use; later calls return the cached domain without refreshing
     * it.
     */
    public String getDoName() {
        if (null == mMiscInfo) {
            updateMisc();
        }

        return null == mMiscInfo ? null : mMiscInfo.mDoname;
    }

    /**
     * An in-memory misc object wins even if its email is null; the stored copy is used only when
     * no fetch has happened yet.
     */
    public String getEmail() {
        String cached = mSharedPrfHelper.take(SHPR_KEY_LOCAL_EMAIL, "");
        return mMiscInfo != null ? mMiscInfo.mEmail : cached;
    }

    /**
     * Refreshes from native code on every call, unlike getDoName.
     */
    public String getUserPassword() {
        updateMisc();
        return mMiscInfo != null ? mMiscInfo.mPasswd : null;
    }

    public int unboundEmail() {
        return KitRs.clibRsMap(PrivateModule.jniUnboundUserInfo((byte) 0));
    }

    /**
     * Sends the current language, mapped by ClibMiscInfo, and the app's display name alongside the
     * address.
     */
    public int requestBoundEmailVcode(String email) {
        return KitRs.clibRsMap(PrivateModule.jniUserBoundVcodeRequest((byte) 0,
                ClibMiscInfo.LanguageMap(ShareData.sLanguageManager.getCurLanguage()),
                ThemeManager.getString(R.string.app_name), email));
    }

    public int validateEmailVcode(int vcode) {
        return KitRs.clibRsMap(PrivateModule.jniUserBoundVcodeValidate(vcode));
    }

    public int resetLaServerDoname(String doname) {
        return KitRs.clibRsMap(PrivateModule.jniResetLaServerDoname(doname));
    }

    public @NonNull String getLaServerDoName() {
        int ret = KitRs.clibRsMap(PrivateModule.jniUpdateLaServerInfo(
                JniUtil.toJniClassName(ClibLaServerInfo.class), mLaServerInfo));
        Log.Tools.d("update la server info = %s, ret = %d.", mLaServerInfo, ret);
        return SysUtils.Text.stringNotNull(mLaServerInfo.mServerName);
    }

    public int getLaServerIp() {
        int ret = KitRs.clibRsMap(PrivateModule.jniUpdateLaServerInfo(
                JniUtil.toJniClassName(ClibLaServerInfo.class), mLaServerInfo));
        Log.Tools.d("update la server info = %s, ret = %d.", mLaServerInfo, ret);
        // Returns the IP as it stands after the refill, whatever the native result was.
        return mLaServerInfo.mServerIp;
    }
}
