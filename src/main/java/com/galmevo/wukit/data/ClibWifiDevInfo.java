package com.galmevo.wukit.data;

/**
 * Device state reported by the native library. Fields are primitives or Strings, so the shallow
 * clone leaves copies independent.
 */
public class ClibWifiDevInfo implements Cloneable {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        // Native encoding order. The strings must match field names exactly, including the
        // spelling mVerdorId.
        return new String[] {"mNickName", "mIsLogin", "mIsOnline", "mLastError", "mNetType", "mVerdorId", "mDisplayStat", "mHomeId", "mSupportUpgradeSelf", "mVersionLowIsValid", "mVersionLow"};
    }

    /**
     * 网络类型：不确定
     */
    public final static int NT_UNKOWN = 0;
    /**
     * 网络类型：局域网
     */
    public final static int NT_LAN = 1;
    /**
     * 网络类型：广域网
     */
    public final static int NT_WAN = 2;

    /**
     * 初始化未知
     */
    public final static byte DISPLAY_STAT_NOT_INITED = 0;
    /**
     * 虚拟在线 （已登录,正在等待设备返回错误或成功状态）
     */
    public final static byte DISPLAY_STAT_VIRTUAL_ONLINE = 1;
    /**
     * 真实在线状态 （已登录 并且 设备返回成功状态）
     */
    public final static byte DISPLAY_STAT_REAL_ONLINE = 2;
    /**
     * 离线状态 （未登录 或 设备返回错误码）
     */
    public final static byte DISPLAY_STAT_OFF_LINE = 3;
    /**
     * 登录中状态 （正在登录）
     */
    public final static byte DISPLAY_STAT_CONNECTING = 4;
    /**
     * 真实在线状态
     */
    public final static byte DISPLAY_STAT_REAL_STAT = 5;

    /**
     * 由应用层设定的设备名称
     */
    public String mNickName;
    /**
     * 是否网络登录（包括局域网登录和广域网登录），一般都是true，除非断线或者无网络。
     */
    public boolean mIsLogin;
    /**
     * 设备是否处于在线状态
     */
    public boolean mIsOnline;
    /**
     * 登录失败原因
     */
    public int mLastError;
    /**
     * 网络类型，1:局域网，2:广域网
     * ------------------------- <br />
     * {@link #NT_UNKOWN} <br />
     * {@link #NT_LAN} <br />
     * {@link #NT_WAN} <br />
     * -------------------------
     */
    public byte mNetType;
    /**
     * 设备的UUID
     */
    public String mVerdorId;
    /**
     * 展示状态，在上层看来的设备真实状态
     */
    public byte mDisplayStat;
    /**
     * 家庭id
     */
    public int mHomeId;
    /**
     * 是否设备支持自己升级
     */
    public boolean mSupportUpgradeSelf;
    /**
     * latestest version is valid ? true:"version low" display
     */
    public boolean mVersionLowIsValid;
    /**
     * program version too low flag true:need upgrade,false:no need upgrade
     */
    public boolean mVersionLow;

    /**
     * 检查设备网络是否为局域网连接<br />
     * @return true表示局域网连接
     * ------------------------- <br />
     * {@link #NT_UNKOWN} <br />
     * {@link #NT_LAN} <br />
     * {@link #NT_WAN} <br />
     * -------------------------
     */
    public boolean isLanConnect() {
        // Only NT_LAN gives true; both NT_UNKOWN and NT_WAN give false.
        return mNetType == NT_LAN;
    }

    /**
     * 获取设备的昵称
     * @return 字段值
     */
    public String getNickName() {
        return mNickName;
    }

    /**
     * 获取登录状态
     * @return 字段值
     */
    public boolean isLogin() {
        return mIsLogin;
    }

    /**
     * 获取在线标记
     * @return 字段值
     */
    public boolean isOnline() {
        return mIsOnline;
    }

    /**
     * 获取失败原因码
     * @return 字段值
     */
    public int getLastError() {
        return mLastError;
    }

    /**
     * 获取网络类型
     * @return 字段值
     * ------------------------- <br />
     * {@link #NT_UNKOWN} <br />
     * {@link #NT_LAN} <br />
     * {@link #NT_WAN} <br />
     * -------------------------
     */
    public int getNetType() {
        // The byte field is widened to int, so it compares directly with the int NT_* constants.
        return mNetType;
    }

    /**
     * 获取设备的UUID，相当于设备的唯一标识
     * @return 字段值
     */
    public String getVerdorId() {
        return mVerdorId;
    }

    /**
     * 获取设备展示的状态
     * @return 字段值
     */
    public byte getDisplayStat() {
        // One of DISPLAY_STAT_* 0 to 5. It is kept as reported and not validated here.
        return mDisplayStat;
    }

    /**
     * 是否支持自升级
     * @return true:支持自升级
     */
    public boolean isSupportUpgradeSelf() {
        return mSupportUpgradeSelf;
    }

    /**
     * 获取所属的家id
     * @return 字段值
     */
    public int getHomeId() {
        return mHomeId;
    }

    @Override
    public ClibWifiDevInfo clone() throws CloneNotSupportedException {
        // 浅克隆
        return (ClibWifiDevInfo) super.clone();
    }
}
