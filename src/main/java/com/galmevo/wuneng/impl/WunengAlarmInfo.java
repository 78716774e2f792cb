/*
 * Unpacks one packed int of alarm settings: bit 23 gives the on/off switch, bits 24–27 the action
 * and bits 28–31 the trigger, each masked after shifting.
 */
package com.galmevo.wuneng.impl;

public class WunengAlarmInfo {

    //开关状态
    public byte mOnOff;
    //报警触发类型
    public byte mTrigger;
    //触发后动作
    public byte mAction;

    public WunengAlarmInfo(int arrValue) {
        mOnOff = (byte) ((arrValue >> 23) & 1);
        mAction = (byte) ((arrValue >> 24) & 0x0f);
        mTrigger = (byte) ((arrValue >> 28) & 0x0f);
    }

    public byte getTrigger() {
        return mTrigger;
    }

    public byte getAction() {
        return mAction;
    }

    public boolean isOnOff() {
        return mOnOff != 0;
    }
}
