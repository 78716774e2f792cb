/*
 * One entry in a channel list: id, value and name. The value's short type matches the value
 * parameter of ClibIrtChannelInfo.jniCtrlIrtChannel, and clone is protected, so only code in this
 * package, such as ClibIrtChannelData, copies items.
 */
package com.galmevo.wukit.data;

/**
 * 通道项数据
 */
public class ClibIrtChannelItem implements Cloneable {

    public static String[] memberSequence() {
        return new String[]{"mId", "mValue", "mName"};
    }

    /**通道ID*/
    public byte mId;
    /**通道值*/
    public short mValue;
    /**通道名称*/
    public String mName;

    public byte getId() {
        return mId;
    }

    public short getValue() {
        return mValue;
    }

    public String getName() {
        return mName;
    }

    @Override
    protected ClibIrtChannelItem clone() throws CloneNotSupportedException {
        return (ClibIrtChannelItem) super.clone();
    }
}
