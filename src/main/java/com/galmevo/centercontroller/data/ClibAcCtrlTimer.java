/*
 * Extends the generic timer with the sub-device address, mode and temperature that a controller
 * timer applies. setType also fills in a default duration for two of the timer types.
 */
package com.galmevo.centercontroller.data;

import com.galmevo.timer.data.ClibTimer;

public class ClibAcCtrlTimer extends ClibTimer {

    // 区别于ClibAcDevTimerInfo中的mDevId，通过mDevId来获取对应的子设备。
    // 该mDevId的取值：1：地址为1的子设备；3：地址为3的子设备
    public byte mDevId;
    public byte mMode;
    public byte mTemp;

    // JNI用到的变量，顺序及名字不能改变
    @SuppressWarnings("unused")
    public static String[] memberSequence() {
        // Inherited ClibTimer fields come first, then the three fields declared here. The native
        // layer reads this exact order.
        return new String[] {"mId", "mEnable", "mType", "mHour", "mMin", "mWeek", "mDuration", "mDevId", "mMode", "mTemp"};
    }

    public byte getDevId() {
        return mDevId;
    }

    public void setDevId(byte devId) {
        mDevId = devId;
    }

    public byte getMode() {
        return mMode;
    }

    public void setMode(byte mode) {
        mMode = mode;
    }

    public byte getTemp() {
        return mTemp;
    }

    public void setTemp(byte temp) {
        mTemp = temp;
    }

    @Override
    public ClibAcCtrlTimer clone() throws CloneNotSupportedException {
        // The fields declared here are bytes, so Object.clone copies them independently.
        return (ClibAcCtrlTimer) super.clone();
    }

    @Override
    public void setType(short type) {
        // super.setType runs first, and the switch reads mType rather than the argument, so it
        // depends on the parent storing the new type.
        super.setType(type);
        // 按类型设置默认持续时间
        switch (mType) {
            // Type 4 defaults to a duration of 60 and type 5 to 0. Other types keep whatever
            // mDuration already held.
            case 4:
                mDuration = 60;
                break;
            case 5:
                mDuration = 0;
                break;
            default:
                break;
        }
    }
}
