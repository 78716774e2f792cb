package com.galmevo.wukit.storage.helper;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.LanguageManager;

/**
 * Stores user preferences under the config name "config_user" through mSharedPrfHelper. Each key
 * string below is the stored identifier, so renaming one makes values saved earlier unreadable.
 */
public class UserConfigHelper extends AbsConfigHelper {
    // 用户配置的名称
    private static final String USER_CONFIG_NAME        = "config_user";
    private static final String KEY_LANGUAGE            = "sp_user.key.language";
    private static final String KEY_VOICE               = "sp_user.key.voice";
    private static final String KEY_VIBRATE             = "sp_user.key.vibrate";
    private static final String KEY_TEMPERATURE         = "sp_user.key.temperature";
    private static final String KEY_DETECT_SWITCH       = "sp_user.key.detect_switch";
    private static final String KEY_APP_VERSION         = "sp_user.key.app_version";
    /**
     * This is a prefix, not a full key. The permission string is appended, so each permission gets
     * its own flag.
     */
    private static final String KEY_REQ_PERMIISON       = "sp_user.key.req_pm_";
    // 关联组织相关
    private static final String KEY_ORG_NAME_ENABLE     = "sp_user.key.org_name";          // 关联组织功能是否启用
    private static final String KEY_NOTIFY_ORG_NAME     = "sp_user.key.notify_org_name";   // 是否通知显示组织
    private static final String KEY_NOTIFY_DAILY_ENABLE = "sp_user.key.daily";             // 是否通知显示"每日贴士"
    // 每日贴士相关
    private static final String KEY_DAILY_TIPS_DAY_STR  = "daily_tips_day_str";            // 日期字符串
    private static final String KEY_DAILY_TIPS_IDX      = "daily_tips_idx";                // 当前日期对应的每日提示的序号
    private static final String KEY_APP_THEME           = "sp_user.key.theme";             // app主题

    // 默认版本号
    private static final String DEF_APP_VERSION = "0.0";

    /**
     * volatile is required for the double-checked locking in getInstance() to publish a fully
     * constructed instance.
     */
    private static volatile UserConfigHelper sInstance = null;

    private UserConfigHelper() {
        super(USER_CONFIG_NAME);
    }

    public static UserConfigHelper getInstance() {
        if (sInstance == null) {
            synchronized (UserConfigHelper.class) {
                if (sInstance == null) {
                    sInstance = new UserConfigHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 设置语言
     *
     * @param lang 语言
     */
    public void setLanguage(LanguageManager.LanguageId lang) {
        // The ordinal is stored, not the name. Reordering or inserting LanguageId constants
        // changes which language an existing stored value maps to.
        mSharedPrfHelper.save(KEY_LANGUAGE, lang.ordinal());
    }

    /**
     * 获取语言
     */
    public LanguageManager.LanguageId getLanguage() {
        // When nothing is stored, LANG_MAX is returned as the "not set" value. values()[lang]
        // throws if a stored ordinal is not below the current number of constants.
        int lang = mSharedPrfHelper.take(KEY_LANGUAGE, LanguageManager.LanguageId.LANG_MAX.ordinal());
        return LanguageManager.LanguageId.values()[lang];
    }

    /**
     * 设置语音开关状态
     * <p>默认开启状态</p>
     *
     * @param isEnable true 打开；false 关闭
     */
    public void setVoiceEnable(boolean isEnable) {
        mSharedPrfHelper.save(KEY_VOICE, isEnable);
    }

    /**
     * 获取语音开关状态
     * <p>默认开启状态</p>
     *
     * @return true 打开；false 关闭
     */
    public boolean getVoiceEnable() {
        return mSharedPrfHelper.take(KEY_VOICE, true);
    }

    /**
     * 设置振动开关状态
     * <p>默认开启状态</p>
     *
     * @param isEnable true 打开；false 关闭
     */
    public void setVibrateEnable(boolean isEnable) {
        mSharedPrfHelper.save(KEY_VIBRATE, isEnable);
    }

    /**
     * 获取振动开关状态
     * <p>默认开启状态</p>
     *
     * @return true 打开；false 关闭
     */
    public boolean getVibrateEnable() {
        return mSharedPrfHelper.take(KEY_VIBRATE, true);
    }

    /**
     * 获取温度单位
     *
     * @return {@link TempUnit}
     */
    public TempUnit getTempUnit() {
        // TEMP_UNIT_NONE means "not chosen yet". Only in that case is the unit derived from the
        // current language, and the derived unit is not saved.
        TempUnit tempUnit = mSharedPrfHelper.take(KEY_TEMPERATURE, TempUnit.TEMP_UNIT_NONE);

        // 默认根据语言选择单位
        if (tempUnit == TempUnit.TEMP_UNIT_NONE) {
            // 中文默认为摄氏度
            if (ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                tempUnit = TempUnit.TEMP_UNIT_CEN;
            } else {
                // 其它默认为华氏度
                tempUnit = TempUnit.TEMP_UNIT_FAH;
            }
        }

        return tempUnit;
    }

    /**
     * 设置温度单位
     *
     * @param tempUnit {@link TempUnit}
     */
    public void setTempUnit(TempUnit tempUnit) {
        // Saving TEMP_UNIT_NONE makes getTempUnit() fall back to the language-based default again.
        mSharedPrfHelper.save(KEY_TEMPERATURE, tempUnit);
    }

    /**
     * 设置侦测功能状态
     * <p>默认关闭状态</p>
     *
     * @param isEnable true 打开；false 关闭
     */
    public void setDetectEnable(boolean isEnable) {
        mSharedPrfHelper.save(KEY_DETECT_SWITCH, isEnable);
    }

    /**
     * 获取侦测功能状态
     * <p>默认关闭状态</p>
     *
     * @return true 打开；false 关闭
     */
    public boolean getDetectEnable() {
        return mSharedPrfHelper.take(KEY_DETECT_SWITCH, false);
    }

    /**
     * 获取app版本号
     *
     * @return app版本号
     */
    public String getAppVersion() {
        // Returns "0.0" when no version has ever been saved.
        return mSharedPrfHelper.take(KEY_APP_VERSION, DEF_APP_VERSION);
    }

    /**
     * 设置app版本号
     *
     * @param fileName app版本号
     */
    public void setAppVersion(String fileName) {
        // Despite its name, fileName is stored as the app version.
        mSharedPrfHelper.save(KEY_APP_VERSION, fileName);
    }

    /**
     * 检查是否已请求了权限
     *
     * @param permission 权限的字面量
     * @return true 已请求；false 未请求
     */
    public boolean hasReqPermission(String permission) {
        /*
         * 标志位：
         * false 未请求
         * true 已请求
         */
        return mSharedPrfHelper.take(KEY_REQ_PERMIISON + permission, false);
    }

    /**
     * 设置已请求权限标志
     *
     * @param permission 权限的字面量
     */
    public void setHasReqPermission(String permission, boolean hasRequest) {
        // Passing false clears the flag, so hasReqPermission() reports "not requested" again.
        mSharedPrfHelper.save(KEY_REQ_PERMIISON + permission, hasRequest);
    }

    /**
     * 是否启用组织功能
     *
     * @return true 已启用；false 未启用
     */
    public boolean getOrgNameEnable() {
        return mSharedPrfHelper.take(KEY_ORG_NAME_ENABLE, false);
    }

    /**
     * 设置是否启用组织功能
     *
     * @param enable true 已启用；false 未启用
     */
    public void setOrgNameEnable(boolean enable) {
        mSharedPrfHelper.save(KEY_ORG_NAME_ENABLE, enable);
    }

    /**
     * 是否通知组织名称
     *
     * @return true 通知；false 不通知
     */
    public boolean getNotifyOrgName() {
        // Defaults to true, unlike the org-feature and daily-tip flags, which default to false.
        return mSharedPrfHelper.take(KEY_NOTIFY_ORG_NAME, true);
    }

    /**
     * 设置是否通知组织名称
     *
     * @param enable true 通知；false 不通知
     */
    public void setNotifyOrgName(boolean enable) {
        mSharedPrfHelper.save(KEY_NOTIFY_ORG_NAME, enable);
    }

    /**
     * 是否通知每日贴士
     *
     * @return true 通知；false 不通知
     */
    public boolean getNotifyDailyEnable() {
        return mSharedPrfHelper.take(KEY_NOTIFY_DAILY_ENABLE, false);
    }

    /**
     * 设置是否通知每日贴士
     *
     * @param enable true 通知；false 不通知
     */
    public void setNotifyDailyEnable(boolean enable) {
        mSharedPrfHelper.save(KEY_NOTIFY_DAILY_ENABLE, enable);
    }

    /**
     * 设置每日贴士的序号
     *
     * @param idx 序号
     * @return true 保存成功；false 保存失败
     */
    public boolean setDailyTipIdx(int idx) {
        // Returns the save result so callers can tell whether the index was persisted.
        return mSharedPrfHelper.save(KEY_DAILY_TIPS_IDX, idx);
    }

    /**
     * 获取每日贴士的序号
     *
     * @return 序号
     */
    public int getDailyTipsIdx() {
        return mSharedPrfHelper.take(KEY_DAILY_TIPS_IDX, 0);
    }

    /**
     * 设置每日贴士的日期
     *
     * @param dateStr 字符串格式的日期
     * @return true 保存成功；false 保存失败
     */
    public boolean setDailyTipDay(String dateStr) {
        return mSharedPrfHelper.save(KEY_DAILY_TIPS_DAY_STR, dateStr);
    }

    /**
     * 获取每日贴士的日期
     *
     * @return 日期字符串
     */
    public String getDailyTipsDay() {
        return mSharedPrfHelper.take(KEY_DAILY_TIPS_DAY_STR, "");
    }

    /**
     * 获取app主题
     */
    public int getAppTheme() {
        // Returns -1 when no theme has been saved. Callers must treat -1 as "no theme chosen".
        return mSharedPrfHelper.take(KEY_APP_THEME, -1);
    }

    /**
     * 设置app主题
     * @param appTheme 主题码
     */
    public void setAppTheme(int appTheme) {
        mSharedPrfHelper.save(KEY_APP_THEME, appTheme);
    }

    /**
     * 温度单位
     */
    public enum TempUnit {
        /**
         * 未设置的状态
         */
        TEMP_UNIT_NONE,
        /**
         * 摄氏度
         */
        TEMP_UNIT_CEN,
        /**
         * 华氏度
         */
        TEMP_UNIT_FAH
    }
}
