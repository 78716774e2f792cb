/*
 * Describes one AP template held on the AC controller, with its wireless settings filled in by the
 * native layer in the order memberSequence gives. The constants name the intended values for the
 * mode, channel mode and channel fields. The setters store whatever byte they receive without
 * checking it. clone is shallow, because every field is a primitive or a String.
 */
package com.galmevo.ifunsac.data;

/**
 * 从ac控制器上申请到的AP模板数据定义
 * @see #memberSequence()
 */
public class ClibApTemplateItem implements Cloneable {
    /**
     * Named values for mMode; mChannelMode uses the CHANEL_MODE constants instead.
     */
    public static final byte MODE_ENV_PRO = 1;
    public static final byte MODE_NORMAL = 2;
    public static final byte MODE_NOCLIP = 3;

    /** 信道模式，自动设置 */
    public static final byte CHANEL_MODE_AUTO = 0;
    /** 信道模式，手动设置 */
    public static final byte CHANEL_MODE_HANDLE = 1;

    /** 最小信道号 */
    public static final int CHANNEL_MIN = 1;
    /** 最大信道号 */
    public static final int CHANNEL_MAX = 13;

    /* 下为jni赋值的成员变量，不能随意改动 */
    /** 模板索引 */
    public byte mIndex;
    /** 本模板是否启用 */
    public boolean mEnable;
    /** 模板名 */
    public String mName;
    /** SSID */
    public String mSsid;
    /** 密码 */
    public String mPwd;
    /** 加密 */
    public boolean mEnc;
    /** 模式, @see #MODE_ENV_PRO, #MODE_NORMAL, #MODE_NOCLIP*/
    public byte mMode;
    /** 信道设置, @see #CHANEL_MODE_AUTO, #CHANEL_MODE_HANDLE */
    public byte mChannelMode;
    /** 信道号 */
    public byte mChannel;
    /* 上为jni赋值的成员变量，不能随意改动 */

    /**
     * jni_function: JniUtil.getCopyInfo(ClibApTemplateItem.class)需要使用的回调函数
     * 本回调函数指定了jni层复制时候的赋值顺序
     * @return 成员变量的顺序, 必须与jni层的赋值顺序严格一致。
     */
    @SuppressWarnings("unused")
    public static String[] memberSequence() {
        // This order decides how the native layer fills the fields. For example, swapping "mSsid"
        // and "mPwd" here would put the password into mSsid.
        return new String[]{
                "mIndex", "mEnable", "mName", "mSsid", "mPwd",
                "mEnc", "mMode", "mChannelMode", "mChannel"
        };
    }

    public byte getIndex() {
        return mIndex;
    }

    public void setIndex(byte index) {
        this.mIndex = index;
    }

    public boolean isEnable() {
        // Reports only the stored flag; nothing here ties it to whether the other settings are
        // filled in.
        return mEnable;
    }

    public void setEnable(boolean enable) {
        this.mEnable = enable;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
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

    public boolean isEnc() {
        return mEnc;
    }

    public void setEnc(boolean enc) {
        this.mEnc = enc;
    }

    public byte getMode() {
        return mMode;
    }

    public void setMode(byte mode) {
        this.mMode = mode;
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

    public void setChannel(byte channel) {
        // Stores the byte as given; nothing here checks it against CHANNEL_MIN or CHANNEL_MAX or
        // against the channel mode.
        this.mChannel = channel;
    }

    @Override
    protected ClibApTemplateItem clone() throws CloneNotSupportedException {
        // A shallow copy is enough here, because all fields are primitives or immutable Strings.
        return (ClibApTemplateItem) super.clone();
    }
}
