/*
 * Keeps the alarm configuration for one device. The constructor loads five integer settings from a
 * private SharedPreferences file named after the device serial number. The setters change only the
 * in-memory copies, and nothing reaches storage until saveConfigData is called. A caller reads or
 * edits values through the getters and setters, then calls saveConfigData so that a later instance
 * for the same serial number loads the edits.
 */
package com.galmevo.acoustoopticalarm.impl;

import android.content.Context;
import android.content.SharedPreferences;

public class AcoustoopticAlarmConfigLocHelper {

    /**
     * The serial number is appended to this prefix to form the file name, so sn 12 gives
     * "config_12" and each device keeps separate settings.
     */
    private static final String DF_CONFIG_FILE_NAME = "config_";
    private static final String DF_CONFIG_KEY_MODE = "alarm.config.mode";
    private static final String DF_CONFIG_KEY_ONCE_TIME = "alarm.config.once_time";
    private static final String DF_CONFIG_KEY_TOTAL_TIME = "alarm.config.total_time";
    private static final String DF_CONFIG_KEY_ON_TIME = "alarm.config.on_time";
    private static final String DF_CONFIG_KEY_OFF_TIME = "alarm.config.off_time";

    /**
     * Default for the four time settings when their key has never been written; the mode defaults
     * to 0 instead.
     */
    private static final int DF_TIME = 5;

    private SharedPreferences mSharedPf = null;
    // 报警提供配置
    private int mAlarmMode;         //报警模式
    private int mOnceTime;          //单次时长
    private int mTotalTime;         //总时长
    private int mOnTime;            //开启时长
    private int mOffTime;           //关闭时长

    public AcoustoopticAlarmConfigLocHelper(Context context, long sn) {
        // MODE_PRIVATE keeps the file readable only by this app. The reads below run once here, so
        // later changes to the file are not picked up by this instance.
        mSharedPf = context.getSharedPreferences(DF_CONFIG_FILE_NAME + sn, Context.MODE_PRIVATE);
        mAlarmMode = mSharedPf.getInt(DF_CONFIG_KEY_MODE, 0);
        mOnceTime = mSharedPf.getInt(DF_CONFIG_KEY_ONCE_TIME, DF_TIME);
        mTotalTime = mSharedPf.getInt(DF_CONFIG_KEY_TOTAL_TIME, DF_TIME);
        mOnTime = mSharedPf.getInt(DF_CONFIG_KEY_ON_TIME, DF_TIME);
        mOffTime = mSharedPf.getInt(DF_CONFIG_KEY_OFF_TIME, DF_TIME);
    }

    /**
     * Writes all five fields with apply, which commits asynchronously. Unchanged fields are
     * written too, so saving without edits stores the loaded or default values explicitly.
     */
    public void saveConfigData() {
        mSharedPf.edit().putInt(DF_CONFIG_KEY_MODE, mAlarmMode).apply();
        mSharedPf.edit().putInt(DF_CONFIG_KEY_ONCE_TIME, mOnceTime).apply();
        mSharedPf.edit().putInt(DF_CONFIG_KEY_TOTAL_TIME, mTotalTime).apply();
        mSharedPf.edit().putInt(DF_CONFIG_KEY_ON_TIME, mOnTime).apply();
        mSharedPf.edit().putInt(DF_CONFIG_KEY_OFF_TIME, mOffTime).apply();
    }

    public int getAlarmMode() {
        return mAlarmMode;
    }

    public void setAlarmMode(int mAlarmMode) {
        this.mAlarmMode = mAlarmMode;
    }

    public int getAlarmOnceTime() {
        return mOnceTime;
    }

    public void setAlarmOnceTime(int mOnceTime) {
        this.mOnceTime = mOnceTime;
    }

    public int getAlarmTotalTime() {
        return mTotalTime;
    }

    public void setAlarmTotalTime(int mTotalTime) {
        this.mTotalTime = mTotalTime;
    }

    public int getAlarmOnTime() {
        return mOnTime;
    }

    public void setAlarmOnTime(int mOnTime) {
        this.mOnTime = mOnTime;
    }

    public int getAlarmOffTime() {
        return mOffTime;
    }

    public void setAlarmOffTime(int mOffTime) {
        this.mOffTime = mOffTime;
    }

}
