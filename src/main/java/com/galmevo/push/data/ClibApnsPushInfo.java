/*
 * Describes one phone's APNS push registration (token, phone type, OS version, message prefix,
 * package name and language) and sends it to the native SDK together with an operation code. Each
 * operation sets mAction, and add and delete also set mNeedPush, and then passes the whole object
 * and a JNI class name to a native function that reads the fields in memberSequence order. Add and
 * query address a WiFi module by handle through jniConfigPushApns, while delete targets a device
 * SN through jniConfigPushApnsBySn. The static natives are also the entry points that
 * ClibApnsMultiConfig and ClibApnsMultiResult call.
 */
package com.galmevo.push.data;

import android.os.Build;

import com.galmevo.alarm.R;
import com.galmevo.base.app.BaseApplication;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;

/**
 * Apns推送相关信息，下发给SDK内部进行处理
 *
 */
public class ClibApnsPushInfo implements Cloneable {
    // 操作码
    /** 查询APNS推送信息 */
    public static final byte ACTION_QUERY = 0x00;
    /** 添加APNS推送信息 */
    public static final byte ACTION_ADD = 0x01;
    /** 修改APNS推送信息 */
    public static final byte ACTION_MODIFY = 0x02;
    /** 删除APNS推送信息 */
    public static final byte ACTION_DELETE = 0x03;

    /** 操作码 */
    public byte mAction    = ACTION_ADD;
    /** 设备类型, 比如ios, android */
    public byte mPhoneType;
    /** 是否需要向手机推送 */
    public boolean mNeedPush = true;
    /** 手机的token */
    public String mToken;
    /** 设备的系统版本 */
    public String mPhoneVer;
    /** 设备的名称前缀 */
    public String mMsgPrefix;
    /** APP包名 */
    public String mApkName;
    /** 语言 */
    public String mLanguage;

    /**
     * The remaining fields come from the platform: mPhoneVer is the API level as a string,
     * mMsgPrefix inserts the alarm title resource into the format resource, and mApkName is the
     * app package name. BaseApplication's global context and ThemeManager must therefore be
     * available before construction.
     */
    public ClibApnsPushInfo(String language, byte phoneType, String token) {
        this.mPhoneType = phoneType;
        this.mToken     = token;
        mPhoneVer       = String.valueOf(Build.VERSION.SDK_INT);
        mMsgPrefix      = String.format(ThemeManager.getString(R.string.bsvw_notification_alarm_format_title), ThemeManager.getString(R.string.bsvw_notification_alarm_title));
        mApkName        = BaseApplication.getGlobalContext().getPackageName();
        mLanguage       = language;
    }
    // 此方法用于Jni只读函数获取成员参数的顺序
    public static String[] memberSequence() {
        // The order and spelling must match the fields the native functions read;
        // ClibApnsMultiConfig repeats this list and extends it with its own fields.
        return new String[]{
                "mAction", "mPhoneType", "mNeedPush",
                "mToken", "mPhoneVer", "mMsgPrefix",
                "mApkName", "mLanguage",
        };
    }

    /**
     * Handle-based entry point shared by addConfigPush and queryConfigPush; the two calls differ
     * only in the mAction set on the object passed in.
     */
    public static native int jniConfigPushApns(int wifiModuleId, String clsName, ClibApnsPushInfo pushInfo);
    public static native int jniUpdatePushApns(int wifiModuleId, String clsName, ClibApnsPushInfo pushInfo);
    public static native int jniConfigPushApnsBySn(long sn, String clsName, ClibApnsPushInfo pushInfo);
    /**
     * Batch entry points: ClibApnsMultiConfig calls the config function once per SN pack, and
     * ClibApnsMultiResult calls the update function to receive per-SN results.
     */
    public static native int jniConfigMultiPushApns(String clsName, ClibApnsMultiConfig pushInfo);
    public static native int jniUpdateMultiPushResult(String clsName, ClibApnsMultiResult pushInfo);
    public static native int jniResetPushApns(String clsName);

    /**
     * 向指定wifi模块添加一条推送配置
     *
     * @param handle wifi模块句柄
     */
    public int addConfigPush(int handle) {
        Log.Tools.d( "Push      addConfigPush       handle : " + handle + ", PhoneType : " + mPhoneType);
        // mNeedPush is set back to true here because an earlier delete on the same object leaves
        // it false.
        this.mAction = ACTION_ADD;
        this.mNeedPush  = true;
        String clsName  = JniUtil.toJniClassName(ClibApnsPushInfo.class);
        return KitRs.clibRsMap(jniConfigPushApns(handle, clsName, this));
    }

    /**
     * 查询当前的APNS推送配置信息
     *
     * @param handle wifi模块句柄
     */
    public int queryConfigPush(int handle) {
        Log.Tools.d( "Push      queryConfigPush       handle : " + handle + ", PhoneType : " + mPhoneType);
        // Only the action changes, so mNeedPush keeps whatever value the previous operation left.
        this.mAction = ACTION_QUERY;
        String clsName = JniUtil.toJniClassName(ClibApnsPushInfo.class);
        return KitRs.clibRsMap(jniConfigPushApns(handle, clsName, this));
    }

    /**
     * 删除当前{@link #mToken}对应的APNS推送配置信息
     *
     * @param sn 删除APNS推送配置指定的设备SN码
     */
    public int deleteConfigPush(long sn) {
        Log.Tools.d( "Push      deleteConfigPush       sn : " + sn + ", PhoneType : " + mPhoneType);
        // Unlike add and query, this call addresses a device SN rather than a module handle, and
        // it clears mNeedPush so the entry is sent as not needing push.
        this.mAction = ACTION_DELETE;
        this.mNeedPush  = false;

        String clsName = JniUtil.toJniClassName(ClibApnsPushInfo.class);
        return KitRs.clibRsMap(jniConfigPushApnsBySn(sn, clsName, this));
    }

    // ********************************* 成员变量get/set方法 *************************************

    public byte getAction() {
        // Plain accessors. A value stored through setAction is overwritten by each operation
        // method before its native call.
        return mAction;
    }
    public void setAction(byte action) {
        this.mAction = action;
    }
    public byte getPhoneType() {
        return mPhoneType;
    }
    public void setPhoneType(byte mPhoneType) {
        this.mPhoneType = mPhoneType;
    }
    public boolean isNeedPush() {
        return mNeedPush;
    }
    public void setNeedPush(boolean isNeedPush) {
        this.mNeedPush = isNeedPush;
    }
    public String getToken() {
        return mToken;
    }
    public void setToken(String mToken) {
        this.mToken = mToken;
    }
    public String getPhoneVer() {
        return mPhoneVer;
    }
    public void setPhoneVer(String mPhoneVer) {
        this.mPhoneVer = mPhoneVer;
    }
    public String getMsgPrefix() {
        return mMsgPrefix;
    }

    public void setMsgPrefix(String mMsgPrefix) {
        this.mMsgPrefix = mMsgPrefix;
    }

    public String getApkName() {
        return mApkName;
    }

    public void setApkName(String mApkName) {
        this.mApkName = mApkName;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String mLanguage) {
        this.mLanguage = mLanguage;
    }

    // **************************************** end ****************************************************

    @Override
    protected ClibApnsPushInfo clone() throws CloneNotSupportedException {
        // Protected shallow copy; ClibApnsMultiConfig overrides it as public with a narrower
        // return type.
        return (ClibApnsPushInfo) super.clone();
    }

}
