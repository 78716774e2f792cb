/*
 * Stores, per lock serial number, the last admin password entered and when it was saved, in a
 * named preference store set up by the base class. Every key is a fixed prefix plus the decimal
 * serial (serial 123 appends "123"), and the singleton can be obtained only after the app context
 * is set.
 */
package com.galmevo.htllock.helper;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.helper.AbsConfigHelper;

/**
 * 常用配置存取类
 *
 */
public final class HtlLockConfigHelper extends AbsConfigHelper {

    private static final String CONFIG_HTL_LOCK_NAME = "config_htl_lock";

    /** 上次输入管理员的密码 */
    private static final String KEY_PWD_TEXT = "hlck.key.pwd_text_";
    private static final String KEY_PWD_TIME = "hlck.key.pwd_time_";

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile HtlLockConfigHelper sInstance;

    public static HtlLockConfigHelper getInstance() {
        // Checked on every call, even once the instance exists, so any access before the context
        // is set throws.
        if(ShareData.sAppContext == null) {
            throw new IllegalArgumentException("the app context is null,in create AppConfigHelper");
        }
        if (sInstance == null) {
            synchronized (HtlLockConfigHelper.class) {
                if (sInstance == null) {
                    sInstance = new HtlLockConfigHelper();
                }
            }
        }
        return sInstance;
    }

    private HtlLockConfigHelper() {
        super(CONFIG_HTL_LOCK_NAME);
    }

    public boolean saveAdminPwd(long sn, String pwd) {
        return mSharedPrfHelper.save(KEY_PWD_TEXT + sn, pwd);
    }

    public String takeAdminPwd(long sn) {
        // Returns an empty string when nothing is stored for this serial.
        return mSharedPrfHelper.take(KEY_PWD_TEXT + sn, "");
    }

    public boolean removeAdminPwd(long sn) {
        return mSharedPrfHelper.remove(KEY_PWD_TEXT + sn);
    }

    public boolean saveAdminTime(long sn, long time) {
        return mSharedPrfHelper.save(KEY_PWD_TIME + sn, time);
    }

    public long takeAdminTime(long sn) {
        // Returns 0 when no time is stored for this serial.
        return mSharedPrfHelper.take(KEY_PWD_TIME + sn, 0l);
    }

    public boolean removeAdminTime(long sn) {
        return mSharedPrfHelper.remove(KEY_PWD_TIME + sn);
    }
}
