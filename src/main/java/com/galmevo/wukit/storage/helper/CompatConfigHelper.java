/*
 * Reads settings that an earlier app saved under the "iHome" store name, keeping the old key
 * strings so upgraded installs still find them. Many getters are one-shot: when they read a value
 * different from their default, they remove the key, so the next call returns the default. A value
 * equal to the default stays stored. Other getters read without removing anything. Three methods
 * scan every stored key for a prefix followed by a numeric serial and collect the values into maps
 * keyed by that number. No method here saves a value, so the class only reads and clears.
 */
package com.galmevo.wukit.storage.helper;

import android.text.TextUtils;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 以前的app使用的参数, 保持这些参数不变, 以处理升级的兼容性问题
 */
public class CompatConfigHelper extends AbsConfigHelper {

    /*
     * config_linkage_user                          ：用户名
     */
    private static final String KEY_LINKAGE_USER = "config_linkage_user";

    /** 气象站设置 */
    private static final String KEY_TEMP_UNIT = "temp_unit" ; /*温度单位*/
    /**
     * Each key string must stay exactly equal to the one the earlier app wrote. Otherwise the
     * lookup misses and the getter returns its default.
     */
    private static final String KEY_LANGUAGE = "language" ; /*气象站使用语言*/

    //-空气监测仪设置
    private static final String KEY_VIBRATE_ENABLE = "is_air_plug_vibrate" ;
    private static final String KEY_SOUND_ENABLE = "is_air_plug_sound" ;
    private static final String KEY_NOTIFY_ORG_NAME_ENABLE = "is_air_plug_notify_org_name" ;
    private static final String KEY_ORG_NAME_ENABLE = "is_air_plug_use_org_name" ;
    private static final String KEY_DAILY_TIP_ENABLE = "is_air_plug_notify_everyday" ;
    private static final String KEY_DAILY_TIP_IDX = "daily_tips_idx" ;
    private static final String KEY_DAILY_TIP_DAY = "daily_tips_day_str" ;
    private static final String KEY_DETECT_ENABLE = "is_air_plug_detect" ;

    //-其他设置
    private static final String KEY_WIDGET_ENABLE = "is_widget_enable" ;
    private static final String KEY_WIDGET_PAGE = "current_widget_page" ;
    // 桌面Widget定位到的场景Key
    private static final String KEY_WIDGET_KEY = "widget_key" ;
    //-该场景关联的情景模式
    private static final String KEY_WIDGET_DONAME = "widget_doname" ;
    /** 是否是直连 */
    private static final String KEY_HOME_SERVER_FIRST = "is_homeserver_first" ;
    /** 当前登陆的小区id */
    private static final String KEY_COMMUNITY_ID = "current_linkage_community_id" ;
    /** 再次登陆的小区名字 */
    private static final String KEY_LAST_COMMUNITY_NAME = "last_input_linkage_community_name" ;
    /** 手势设置 */
    private static final String KEY_GESTURE_STATUS = "gesture_state" ;
    private static final String KEY_GESTURE_PWD = "gesture_password" ;
    private static final String KEY_GESTURE_OVER_TIME = "gesture_is_over_time" ;
    private static final String KEY_GESTURE_USER_NAME = "gesture_fail_user_name" ;
    private static final String KEY_GESTURE_AUTH_TIME = "gesture_auth_time" ;
    /** 历史记录存储时间 */
    private static final String KEY_HISTORY_STORE_TERM = "history_store_term" ;

    /** 语音唤醒 */
    private static final String KEY_SPEECH_WAKE_UP = "speech_wake_up_enable" ;
    private static final String KEY_SPEECH_WAKE_UP_REMIND = "speech_wake_up_remind" ;
    /* 是否不需要显示开屏引导 */
    private static final String KEY_SHOW_GUIDE = "show_guide_versionname";
    /* 是否不需要显示主界面引导 */
    private static final String KEY_GUIDE_SLID = "guide_slid";

    /**
     * These are prefixes followed by a device serial number. The map getters below strip the
     * prefix to recover the serial as a Long.
     */
    private static final String HUTLON_ADMIN_PWD = "hutlon_pwd_";
    private static final String HUTLON_ADMIN_TIME = "hutlon_time_";
    private static final String HM_LOCK_PWD = "hm_lock_rem_pwd_";

    /**
     * This store name is passed to AbsConfigHelper. It differs from the "config_app" name used by
     * AppConfigHelper, so keys in the two stores do not collide.
     */
    private static final String CONFIG_NAME = "iHome";
    /**
     * The field is volatile so that a thread passing the unlocked null check sees a fully built
     * helper.
     */
    private static volatile CompatConfigHelper sHelper;

    private CompatConfigHelper() {
        super(CONFIG_NAME);
    }

    /**
     * Double-checked locking, the same pattern as AppConfigHelper.getInstance: no lock after the
     * first creation, and only one instance even when threads race.
     */
    public static CompatConfigHelper getHelper() {
        if (sHelper == null) {
            synchronized (CompatConfigHelper.class) {
                if (sHelper == null) {
                    sHelper = new CompatConfigHelper();
                }
            }
        }
        return sHelper;
    }

    /**
     * One-shot read. For example, a stored "user1" is returned and then removed, so a second call
     * returns an empty string. Callers must keep the first result.
     */
    public String getLinkageUserName() {
        String name = mSharedPrfHelper.take(KEY_LINKAGE_USER, "");
        if (!TextUtils.isEmpty(name)) {
            mSharedPrfHelper.remove(KEY_LINKAGE_USER);
        }
        return name;
    }

    /**
     * A non-zero unit is returned and then removed. For example, a stored 2 yields 2, and the next
     * call yields 0. A stored 0 is never removed, but it reads the same as an absent key.
     */
    public int getTempUnit() {
        int unit = mSharedPrfHelper.take(KEY_TEMP_UNIT, 0);
        if (unit != 0) {
            mSharedPrfHelper.remove(KEY_TEMP_UNIT);
        }
        return unit;
    }

    /**
     * This is a one-shot read like getLinkageUserName. A non-empty language is cleared after the
     * first call.
     */
    public String getLanguage() {
        String language = mSharedPrfHelper.take(KEY_LANGUAGE, "");
        if (!TextUtils.isEmpty(language)) {
            mSharedPrfHelper.remove(KEY_LANGUAGE);
        }
        return language;
    }

    /**
     * From here through isDetectEnable, the getters only read and never remove, so repeated calls
     * return the same value.
     */
    public boolean isSoundEnable() {
        return mSharedPrfHelper.take(KEY_SOUND_ENABLE, true);
    }

    public boolean isVibrateEnable() {
        return mSharedPrfHelper.take(KEY_VIBRATE_ENABLE, true);
    }

    public boolean isOrgNameNotifyEnable() {
        return mSharedPrfHelper.take(KEY_NOTIFY_ORG_NAME_ENABLE, true);
    }

    public boolean isOrgNameEnable() {
        return mSharedPrfHelper.take(KEY_ORG_NAME_ENABLE, false);
    }

    public boolean isDailyTipEnable() {
        return mSharedPrfHelper.take(KEY_DAILY_TIP_ENABLE, true);
    }

    /**
     * The index and day string are separate keys. Each falls back to its own default, 0 or an
     * empty string, on its own.
     */
    public int getDailyTipIdx() {
        return mSharedPrfHelper.take(KEY_DAILY_TIP_IDX, 0);
    }

    public String getDailyTipDay() {
        return mSharedPrfHelper.take(KEY_DAILY_TIP_DAY, "");
    }

    public boolean isDetectEnable() {
        return mSharedPrfHelper.take(KEY_DETECT_ENABLE, false);
    }

    public boolean isWidgetEnable(){
        return mSharedPrfHelper.take(KEY_WIDGET_ENABLE, false);
    }

    public int getWidgetPage(){
        return mSharedPrfHelper.take(KEY_WIDGET_PAGE, 0);
    }

    public String getWidgetKey() {
        return mSharedPrfHelper.take(KEY_WIDGET_KEY, "");
    }

    public String getWidgetDoname() {
        return mSharedPrfHelper.take(KEY_WIDGET_DONAME, "");
    }

    public boolean isHomeServerFirst() {
        return mSharedPrfHelper.take(KEY_HOME_SERVER_FIRST, false);
    }

    /**
     * This value is read without removal. A missing id gives 0.
     */
    public int getCurCommunityId() {
        return mSharedPrfHelper.take(KEY_COMMUNITY_ID, 0);
    }

    /**
     * The name is removed after the first non-empty read, so a later call returns an empty string.
     */
    public String getLastCommunityName() {
        String name = mSharedPrfHelper.take(KEY_LAST_COMMUNITY_NAME, "");
        if (!TextUtils.isEmpty(name)) {
            mSharedPrfHelper.remove(KEY_LAST_COMMUNITY_NAME);
        }
        return name;
    }

    /**
     * Only a stored true is removed. A stored false stays but reads the same as an absent key.
     */
    public boolean isGestureEnable() {
        boolean isOpen = mSharedPrfHelper.take(KEY_GESTURE_STATUS, false);
        if (isOpen) {
            mSharedPrfHelper.remove(KEY_GESTURE_STATUS);
        }
        return isOpen;
    }

    /**
     * The password is removed as soon as it is read non-empty. The caller must move it elsewhere
     * before calling again.
     */
    public String getGesturePwd() {
        String pwd = mSharedPrfHelper.take(KEY_GESTURE_PWD, "");
        if (!TextUtils.isEmpty(pwd)) {
            mSharedPrfHelper.remove(KEY_GESTURE_PWD);
        }
        return pwd;
    }

    /**
     * This follows the same one-shot rule as isGestureEnable. A true value is cleared on the first
     * read.
     */
    public boolean isGestureOverTime() {
        boolean ret = mSharedPrfHelper.take(KEY_GESTURE_OVER_TIME, false);
        if (ret) {
            mSharedPrfHelper.remove(KEY_GESTURE_OVER_TIME);
        }
        return ret;
    }

    public String getGestureUserName() {
        String userName = mSharedPrfHelper.take(KEY_GESTURE_USER_NAME, "");
        if (!TextUtils.isEmpty(userName)) {
            mSharedPrfHelper.remove(KEY_GESTURE_USER_NAME);
        }
        return userName;
    }

    /**
     * A non-zero time is removed after the first read, and later calls return 0.
     */
    public int getGestureAuthTime(){
        int authTime = mSharedPrfHelper.take(KEY_GESTURE_AUTH_TIME, 0);
        if (authTime != 0) {
            mSharedPrfHelper.remove(KEY_GESTURE_AUTH_TIME);
        }
        return authTime;
    }

    //int类型存的是天
    public int getHisStoreTerm(){
        return mSharedPrfHelper.take(KEY_HISTORY_STORE_TERM, 90); /*默认3个月*/
    }

    /**
     * This is a plain read with no removal. The wake-up flag defaults to false, and the remind
     * flag below defaults to true.
     */
    public boolean isSpeechWakeUp(){
        return mSharedPrfHelper.take(KEY_SPEECH_WAKE_UP, false);
    }

    public boolean isSpeechWakeUpRemind(){
        return mSharedPrfHelper.take(KEY_SPEECH_WAKE_UP_REMIND, true);
    }

    /**
     * Once the recorded version has been removed, every later call finds nothing and returns true.
     */
    public boolean isShowSplashGuide(){
        // 已记录过引导版本则不再显示, 同时清除旧记录
        if (!TextUtils.isEmpty(mSharedPrfHelper.take(KEY_SHOW_GUIDE, ""))) {
            mSharedPrfHelper.remove(KEY_SHOW_GUIDE);
            return false;
        }
        return true;
    }

    /**
     * A stored true is returned once and then removed, so the next call returns false.
     */
    public boolean isMainGuideSlide(){
        boolean isSlide = mSharedPrfHelper.take(KEY_GUIDE_SLID, false);
        if (isSlide) {
            mSharedPrfHelper.remove(KEY_GUIDE_SLID);
        }
        return isSlide;
    }


    /**
     * Walks every stored key. For a key such as "hutlon_pwd_42" with a non-empty value, it puts 42
     * mapped to that value. Keys are not removed. An empty value is skipped.
     */
    public Map<Long, String> getHutlonAdminPwd() {
        Map<Long, String> pwdMap = new HashMap<>();
        Set<String> allKeys = mSharedPrfHelper.takeAllKeys();
        for (String sn : allKeys) {
            try {
                if (sn.startsWith(HUTLON_ADMIN_PWD)) {
                    String pwd =  mSharedPrfHelper.take(sn, "");
                    if (!TextUtils.isEmpty(pwd)) {
                        // A suffix that is not a whole number makes Long.valueOf throw
                        // NumberFormatException. The catch below logs it and the scan moves on to
                        // the next key. The prefix has no regex metacharacters, so replaceAll
                        // matches it literally, but it removes every occurrence and not only the
                        // leading one.
                        pwdMap.put(Long.valueOf(sn.replaceAll(HUTLON_ADMIN_PWD, "")), pwd);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pwdMap;
    }

    public Map<Long, Long> getHutlonAdminTime() {
        Map<Long, Long> timeMap = new HashMap<>();
        Set<String> allKeys = mSharedPrfHelper.takeAllKeys();
        for (String sn : allKeys) {
            try {
                if (sn.startsWith(HUTLON_ADMIN_TIME)) {
                    // The value is read as a long with 0L as the default, and a result of 0 is
                    // treated as no entry.
                    long time =  mSharedPrfHelper.take(sn, 0L);
                    if (time != 0) {
                        timeMap.put(Long.valueOf(sn.replaceAll(HUTLON_ADMIN_TIME, "")), time);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return timeMap;
    }

    /**
     * Collects passwords keyed by serial. The local names timeMap and time hold passwords here.
     */
    public Map<Long, String> getHmLockPwd() {
        Map<Long, String> timeMap = new HashMap<>();
        Set<String> allKeys = mSharedPrfHelper.takeAllKeys();
        for (String sn : allKeys) {
            try {
                if (sn.startsWith(HM_LOCK_PWD)) {
                    String time =  mSharedPrfHelper.take(sn, "");
                    if (!TextUtils.isEmpty(time)) {
                        // Decodes the stored Base64 text with the default charset. Invalid Base64
                        // throws, and the catch skips only that entry.
                        String pwd = new String(Base64.decode(time, Base64.DEFAULT));
                        timeMap.put(Long.valueOf(sn.replaceAll(HM_LOCK_PWD, "")), pwd);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return timeMap;
    }
}
