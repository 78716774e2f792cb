/*
 * Holds the wireless settings a device uses in AP mode: name, password, encryption strength and
 * whether the password is encrypted, channel mode and channel, plus data-valid and enable flags.
 * Strength and channel mode are bytes meant to take the STRENGTH_* and MODE_CHANNEL_* values, and
 * channel numbers are bounded by CHANNEL_MIN and CHANNEL_MAX.
 */
package com.galmevo.wukit.data;

public class ClibApConfig implements Cloneable {

	/** 无线加密强度：略强 */
	public final static byte STRENGTH_ENV = 1;
	/** 无线加密强度：一般 */
	public final static byte STRENGTH_NORMAL = 2;
	/** 无线加密强度：较强 */
	public final static byte STRENGTH_THROUGH = 3;

	/** 无线通道模式：自动 */
	public final static byte MODE_CHANNEL_AUTO = 0;
	/** 无线通道模式：手动 */
	public final static byte MODE_CHANNEL_MANUAL = 1;

	/** 无线通道最小值 */
	public final static int CHANNEL_MIN = 1;
	/** 无线通道最大值 */
	public final static int CHANNEL_MAX = 13;

	/**
	 * The last entry, "enable", carries no m prefix, matching the field of that name.
	 */
	public static String[] memberSequence() {
		return new String[] {"mDataValid", "mSsid", "mPwd", "mStrength",
				"mIsEnc", "mChannelMode", "mChannel", "enable"};
	}

	/** 数据有效性 */
	public boolean mDataValid;
	/** 设备 AP 模式下的无线名称 */
	public String mSsid;
	/** 设备 AP 模式下的无线密码 */
	public String mPwd;
	/** 设备 AP 模式下的无线加密强度 */
	public byte mStrength;
	/** 设备 AP 模式下的无线密码是否加密 */
	public boolean mIsEnc;
	/** 设备 AP 模式下的无线通道模式 */
	public byte mChannelMode;
	/** 设备 AP 模式下的无线通道 */
	public byte mChannel;
	/** 配置是否生效 */
    public boolean enable;

    public boolean isDataValid() {
        return mDataValid;
    }

    public void setDataValid(boolean dataValid) {
        this.mDataValid = dataValid;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssid) {
        this.mSsid = ssid;
    }

    public String getPwd() {
        return mPwd;
    }

    public void setPwd(String pwd) {
        this.mPwd = pwd;
    }

    public byte getStrength() {
        return mStrength;
    }

    public void setStrength(byte strength) {
        this.mStrength = strength;
    }

    public boolean isEnc() {
        return mIsEnc;
    }

    public void setIsEnc(boolean enc) {
        this.mIsEnc = enc;
    }

    public byte getChannelMode() {
        return mChannelMode;
    }

    public void setChannelMode(byte channelMode) {
        this.mChannelMode = channelMode;
    }

    public byte getChannel() {
        return mChannel;
    }

    /**
     * Stores the byte as given; keeping it between CHANNEL_MIN and CHANNEL_MAX, 1 to 13, is left
     * to the caller.
     */
    public void setChannel(byte channel) {
        this.mChannel = channel;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * The shallow copy from super.clone() shares only the Strings, which cannot change, so the
     * copy and the original change independently.
     */
    @Override
    public ClibApConfig clone() throws CloneNotSupportedException {
        return (ClibApConfig)super.clone();
    }
}
