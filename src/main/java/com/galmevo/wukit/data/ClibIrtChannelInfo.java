/*
 * Holds a device's infrared channel support flag, transmit delay and channel lists, and declares
 * three native calls that push a channel list, drive a channel and set the delay on the device a
 * handle names. clone deep-copies the channel array through ClibIrtChannelData.clone.
 */
package com.galmevo.wukit.data;

/**
 * 红外扩展通道配置相关
 */
public class ClibIrtChannelInfo implements Cloneable {

    public static String[] memberSequence() {
        return new String[]{"mSupportChannel", "mChannelDelay", "mChannels"};
    }

    // 是否支持通道配置
    public boolean mSupportChannel;
    // 发射延时, unit:10ms, 与机器保持一致
    public byte mChannelDelay;
    // 通道数据
    public ClibIrtChannelData[] mChannels;

    public boolean isSupportChannel() {
        return mSupportChannel;
    }

    public ClibIrtChannelData[] getChannels() {
        return mChannels;
    }

    /**
     * 获取通道延迟, 单位ms
     */
    public int getChannelDelayMs() {
        // mChannelDelay is a signed byte, so the result spans -1280 to 1270; e.g. 5 gives 50.
        return mChannelDelay * 10;
    }
    /**
     * 获取通道延迟, 单位10ms
     */
    public byte getChannelDelay() { return mChannelDelay; }

    /**
     * 将通道列表配置下发到设备
     */
    public static native int jniConfigChannelList2Dev(int handle,
                                                      String name,
                                                      ClibIrtChannelData channelData);

    /**
     * 控制通道
     */
    public static native int jniCtrlIrtChannel(int handle,
                                               byte listId,
                                               short value);

    /**
     * 设置发射延时
     */
    public static native int jniDelayIrtChannel(int handle, byte delay);

    /**
     * Cloning each channel in turn also copies its items, giving a full deep copy.
     */
    @Override
    public ClibIrtChannelInfo clone() throws CloneNotSupportedException {
        ClibIrtChannelInfo info = (ClibIrtChannelInfo)super.clone();
        if(mChannels != null) {
            info.mChannels = mChannels.clone();
            for (int i = 0; i < mChannels.length; i++){
                info.mChannels[i] = mChannels[i].clone();
            }
        }
        return info;
    }
}
