/*
 * Stores app-level preferences under the "config_app" name through the inherited mSharedPrfHelper,
 * and all callers share one instance. Each setting is one constant key with a setter that saves
 * and a getter that takes with a default, which is returned while nothing has been saved. Some
 * keys are prefixes joined with an SSID, a serial number or a device id, so each network or device
 * gets its own entry. Device admin passwords are stored Base64-encoded and decoded on read. Every
 * other value is stored as given.
 */
package com.galmevo.wukit.storage.helper;

import android.util.Base64;

public class AppConfigHelper extends AbsConfigHelper {
    /**
     * The key strings are the stored names. Changing one leaves values saved under the old string
     * unreadable, and the getter then returns its default.
     */
    private static final String KEY_SMARTCONFIG_PWD_VISIBLE = "sp_view.key.scg_pwd_visible";
    private static final String KEY_SMARTCONFIG_PWD_REMEMBER = "sp_view.key.scg_pwd_remember";
    /**
     * This is only a prefix. Each call appends the SSID, so every network keeps its own password
     * entry.
     */
    private static final String KEY_SMARTCONFIG_PWD_SSID = "sp_view.key.scg_pwd_";
    private static final String KEY_HISTORY_RECORD_TERM = "sp_view.key.hisrecd_term";
    private static final String KEY_DEV_LIST_TYPE = "sp_view.key.dev_list_type";
    private static final String KEY_IS_LNKG_APP = "sp_config.support.lnkg";
    private static final String KEY_APP_TYPE = "sp_config.app_type";
    private static final String KEY_ADVERTISEMENT_ID = "sp_config.ad_id";
    private static final String KEY_SUPPORT_SPEECH_CTRL = "key.speech_ctrl";
    private static final String KEY_PRAISE_LAUNCH_COUNT = "sp_view.key.launch_count";
    private static final String KEY_PRAISE_VERSION_CODE = "sp_view.key.version_code";
    private static final String KEY_PRAISE_IGNORE_SHOW = "sp_view.key.ignore_show";
    private static final String KEY_DEV_ADMIN_PWD = "sp_view.key.admin_pwd_";
    private static final String KEY_GW_4G_SSID = "sp_view.key.gw_ssid_";
    private static final String KEY_GW_4G_PWD = "sp_view.key.gw_pwd_";
    private static final String KEY_WK_RC_FLOAT_SHOW = "sp_view.key.wk_rc_float_show";
    private static final String KEY_CHILD_LOCK_SUPPORT = "ap_child_lock_sup";
    private static final String KEY_AC_RC_SUPPORT = "ap_ac_rc_sup";
    private static final String KEY_LNKG_MODULE_SIMPLE = "k.lnkg.module.simple";
    private static final String KEY_SUPPORT_LNKG_SIMPLE = "k.support.lnkg.simple";
    private static final String KEY_SUPPORT_SHORT_MESSAGE = "k.support.sms";
    private static final String KEY_SHOW_POLICY_CONFIRM = "k.policy.confirmed";

    private static final String CONFIG_APP_NAME = "config_app";
    /**
     * The field is volatile so that a thread which sees a non-null reference in the unlocked check
     * also sees a fully constructed instance.
     */
    private static volatile AppConfigHelper sInstance;

    /**
     * The constructor is private, so getInstance is the only way to obtain the helper.
     */
    private AppConfigHelper() {
        super(CONFIG_APP_NAME);
    }

    /**
     * Double-checked locking. The outer null check skips the lock once the instance exists. The
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static AppConfigHelper getInstance() {
        if (sInstance == null) {
            synchronized (AppConfigHelper.class) {
                if (sInstance == null) {
                    sInstance = new AppConfigHelper();
                }
            }
        }
        return sInstance;
    }

    /* 是否可以显示配网密码 */
    public void setSmartConfigPwdVisible(boolean visible) {
        mSharedPrfHelper.save(KEY_SMARTCONFIG_PWD_VISIBLE, visible);
    }

    public boolean getSmartConfigPwdVisible() {
        // The default is true, so the password shows until false has been saved.
        return mSharedPrfHelper.take(KEY_SMARTCONFIG_PWD_VISIBLE, true);
    }

    /* 是否记住上次配网密码 */
    public void setSmartConfigPwdRemember(boolean remember) {
        mSharedPrfHelper.save(KEY_SMARTCONFIG_PWD_REMEMBER, remember);
    }

    public boolean getSmartConfigPwdRemember() {
        // The default is true, so remembering is on until the user turns it off.
        return mSharedPrfHelper.take(KEY_SMARTCONFIG_PWD_REMEMBER, true);
    }

    /* 注意SSID是否和界面显示的SSID是相同的 */
    public void setSmartConfigPwdSSID(String ssid, String pwd) {
        // The key is built by plain concatenation. A null ssid becomes the text "null" and gets
        // its own entry, and an SSID spelled differently at read time finds nothing.
        mSharedPrfHelper.save(KEY_SMARTCONFIG_PWD_SSID + ssid, pwd);
    }

    public String getSmartConfigPwdSSID(String ssid) {
        // Returns an empty string when no password was saved for exactly this SSID text.
        return mSharedPrfHelper.take(KEY_SMARTCONFIG_PWD_SSID + ssid, "");
    }

    public void setHistoryRecordTerm(int term) {
        mSharedPrfHelper.save(KEY_HISTORY_RECORD_TERM, term);
    }

    public void setDevListType(int type) {
        mSharedPrfHelper.save(KEY_DEV_LIST_TYPE, type);
    }

    public int getDevListType() {
        // Returns 0 when no list type has been saved.
        return mSharedPrfHelper.take(KEY_DEV_LIST_TYPE, 0);
    }

    public int getHistoryRecordTerm() {
        return mSharedPrfHelper.take(KEY_HISTORY_RECORD_TERM, 90); /* 三个月 */
    }

    public boolean isLnkgApp() {
        return mSharedPrfHelper.take(KEY_IS_LNKG_APP, false);
    }

    /**
     * There is no argument, so the flag can only be set to true. No method in this class saves
     * false for this key.
     */
    public void setLnkgApp() {
        mSharedPrfHelper.save(KEY_IS_LNKG_APP, true);
    }

    public void setAppType(String appType) {
        mSharedPrfHelper.save(KEY_APP_TYPE, appType);
    }

    public String getAppType() {
        return mSharedPrfHelper.take(KEY_APP_TYPE, "808");
    }

    public void setAdvertisementId(String adId) {
        mSharedPrfHelper.save(KEY_ADVERTISEMENT_ID, adId);
    }

    public String getAdvertisementId() {
        return mSharedPrfHelper.take(KEY_ADVERTISEMENT_ID, "");
    }

    public boolean isSupportSpeech() {
        return mSharedPrfHelper.take(KEY_SUPPORT_SPEECH_CTRL, false);
    }

    /**
     * Follows the same one-way pattern as setLnkgApp: speech support can be switched on here but
     * never back off.
     */
    public void setSupportSpeech() {
        mSharedPrfHelper.save(KEY_SUPPORT_SPEECH_CTRL, true);
    }

    /**
     * The class only stores the count it is given. Nothing here increments it.
     */
    public void setPraiseLaunchCount(int count) {
        mSharedPrfHelper.save(KEY_PRAISE_LAUNCH_COUNT, count);
    }

    public int getPraiseLaunchCount() {
        return mSharedPrfHelper.take(KEY_PRAISE_LAUNCH_COUNT, 0);
    }

    public void setPraiseVersionCode(int versionCode) {
        mSharedPrfHelper.save(KEY_PRAISE_VERSION_CODE, versionCode);
    }

    public int getPraiseVersionCode() {
        return mSharedPrfHelper.take(KEY_PRAISE_VERSION_CODE, 0);
    }

    public void setPraiseIgnoreShow(boolean ignore) {
        mSharedPrfHelper.save(KEY_PRAISE_IGNORE_SHOW, ignore);
    }

    public boolean isPraiseIgnoreShow() {
        return mSharedPrfHelper.take(KEY_PRAISE_IGNORE_SHOW, false);
    }

    /**
     * Decodes the Base64 text saved by setDevAdminPwd for this serial using the default charset.
     * Stored text that is not valid Base64 makes Base64.decode throw IllegalArgumentException, and
     * this method does not catch it.
     */
    public String getDevAdminPwd(long sn) {
        String base64Pwd = mSharedPrfHelper.take(KEY_DEV_ADMIN_PWD + sn, "");
        return new String(Base64.decode(base64Pwd.getBytes(), Base64.DEFAULT));
    }

    public void setDevAdminPwd(long sn, String pwd) {
        // pwd must not be null because getBytes is called on it. The Base64.DEFAULT output may end
        // in a line break, which Base64.decode accepts, so the value reads back through
        // getDevAdminPwd.
        mSharedPrfHelper.save(KEY_DEV_ADMIN_PWD + sn, new String(Base64.encode(pwd.getBytes(), Base64.DEFAULT)));
    }

    public String getGw4GSSID(long devId) {
        return mSharedPrfHelper.take(KEY_GW_4G_SSID + devId, "");
    }

    /**
     * Saves the string passed as pwd under the SSID key for this device id, and getGw4GSSID reads
     * it back.
     */
    public void setGw4GSSID(long devId, String pwd) {
        mSharedPrfHelper.save(KEY_GW_4G_SSID + devId, pwd);
    }

    public String getGw4GPwd(long devId) {
        return mSharedPrfHelper.take(KEY_GW_4G_PWD + devId, "");
    }

    public void setGw4GPwd(long devId, String pwd) {
        mSharedPrfHelper.save(KEY_GW_4G_PWD + devId, pwd);
    }

    public boolean isShowFloatTip() {
        // The default is false, so the tip stays hidden until true is saved.
        return mSharedPrfHelper.take(KEY_WK_RC_FLOAT_SHOW, false);
    }

    public void setShowFloatTip(boolean show) {
        mSharedPrfHelper.save(KEY_WK_RC_FLOAT_SHOW, show);
    }

    // 是否支持儿童锁
    public void setChildLockSupport(boolean support) {
        mSharedPrfHelper.save(KEY_CHILD_LOCK_SUPPORT, support);
    }

    public boolean getChildLockSupport() {
        // The default is true, so child lock is treated as supported until false is saved.
        return mSharedPrfHelper.take(KEY_CHILD_LOCK_SUPPORT, true);
    }

    // 空调遥控器支持格式
    public void setAcRcSupport(boolean support) {
        mSharedPrfHelper.save(KEY_AC_RC_SUPPORT, support);
    }

    public boolean getAcRcSupport() {
        // The default is true, the same as child lock support.
        return mSharedPrfHelper.take(KEY_AC_RC_SUPPORT, true);
    }

    // 云对讲模块是否提供简化版功能
    public boolean isLnkgModuleSimple() {
        return mSharedPrfHelper.take(KEY_LNKG_MODULE_SIMPLE, false);
    }

    public void setLnkgModuleSimple(boolean support) {
        mSharedPrfHelper.save(KEY_LNKG_MODULE_SIMPLE, support);
    }
    // app是否支持云对讲简化版
    public boolean isSupportLnkgLite() {
        return mSharedPrfHelper.take(KEY_SUPPORT_LNKG_SIMPLE, false);
    }

    public void setSupportLnkgLite(boolean support) {
        mSharedPrfHelper.save(KEY_SUPPORT_LNKG_SIMPLE, support);
    }
    // 是否支持短信控制
    public boolean isSupportSMS(){
        return mSharedPrfHelper.take(KEY_SUPPORT_SHORT_MESSAGE, false);
    }

    public void setSupportSMS(boolean support) {
        mSharedPrfHelper.save(KEY_SUPPORT_SHORT_MESSAGE, support);
    }

    // 用户是否已经同意隐私权政策
    public boolean hasConfirmPolicy(){
        // Returns false until setPolicyConfirm(true) has been saved.
        return mSharedPrfHelper.take(KEY_SHOW_POLICY_CONFIRM, false);
    }

    public void setPolicyConfirm(boolean confirmed) {
        mSharedPrfHelper.save(KEY_SHOW_POLICY_CONFIRM, confirmed);
    }
}
