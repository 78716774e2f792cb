/*
 * Holds a lock's timed WiFi settings: an on-schedule and an off-schedule, each made of an enable
 * flag with a start hour and an end hour. The class also declares two lock-control command values.
 * Plain getters and setters expose the six fields, memberSequence names them in declaration order,
 * and clone gives the independent copy that McbBoltInfo.clone relies on.
 */
package com.galmevo.bolt.data;

/**
 * <h3>门锁的WiFi控制信息</h3>
 */
public class ClibBoltWiFi implements Cloneable {
    public static final byte RDL_CTRL_UNLOCK = 1; // 门锁开锁
    public static final byte RDL_CTRL_LOCK = 2;   // 门锁关锁

    // 定时开关WiFi的配置
    public boolean mWiFiOnEnable;     //定时开启wifi
    /**
     * Hours are held as bytes, and the setters store any byte value without checking that it is a
     * valid hour.
     */
    public byte mWiFiOnStartHour;     //开启时间
    public byte mWiFiOnEndHour;       //关闭时间
    public boolean mWiFiOffEnable;    //定时关闭wifi
    public byte mWiFiOffStartHour;    //关闭时间
    public byte mWiFiOffEndHour;      //开启时间

    /**
     * There are six names, one per field, in declaration order; a renamed field must be renamed
     * here too.
     */
    public static String[] memberSequence() {
        return new String[]{"mWiFiOnEnable", "mWiFiOnStartHour", "mWiFiOnEndHour", "mWiFiOffEnable",
                "mWiFiOffStartHour", "mWiFiOffEndHour"};
    }

    public boolean isWiFiOnEnable() {
        return mWiFiOnEnable;
    }

    public void setWiFiOnEnable(boolean WiFiOnEnable) {
        mWiFiOnEnable = WiFiOnEnable;
    }

    public byte getWiFiOnStartHour() {
        return mWiFiOnStartHour;
    }

    public void setWiFiOnStartHour(byte WiFiOnStartHour) {
        mWiFiOnStartHour = WiFiOnStartHour;
    }

    public byte getWiFiOnEndHour() {
        return mWiFiOnEndHour;
    }

    public void setWiFiOnEndHour(byte WiFiOnEndHour) {
        mWiFiOnEndHour = WiFiOnEndHour;
    }

    public boolean isWiFiOffEnable() {
        return mWiFiOffEnable;
    }

    public void setWiFiOffEnable(boolean WiFiOffEnable) {
        mWiFiOffEnable = WiFiOffEnable;
    }

    public byte getWiFiOffStartHour() {
        return mWiFiOffStartHour;
    }

    public void setWiFiOffStartHour(byte WiFiOffStartHour) {
        mWiFiOffStartHour = WiFiOffStartHour;
    }

    public byte getWiFiOffEndHour() {
        return mWiFiOffEndHour;
    }

    public void setWiFiOffEndHour(byte WiFiOffEndHour) {
        mWiFiOffEndHour = WiFiOffEndHour;
    }

    /**
     * Every field is a primitive, so the default shallow copy fully separates the copy from the
     * original.
     */
    @Override
    protected ClibBoltWiFi clone() throws CloneNotSupportedException {
        return (ClibBoltWiFi) super.clone();
    }
}
