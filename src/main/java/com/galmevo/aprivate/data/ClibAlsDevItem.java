package com.galmevo.aprivate.data;

/**
 * 设备状态信息
 */
public class ClibAlsDevItem implements Cloneable {
    /** 设备状态：空闲 */
    public static final int CS_IDLE = 0;
    /** 设备状态：显示设备在线状态 */
    public static final int CS_DISP = 1;
    /** 设备状态：设备正在连接 */
    public static final int CS_DEV_CONNECTING = 2;
    /** 设备状态：设备通过认证，要获取映射ip */
    public static final int CS_AUTH = 3;
    /** 设备状态：设备登录异常 */
    public static final int CS_LOGIN_ERR = 4;
    /** 设备状态：设备注册连接成功 */
    public static final int CS_ESTABLISH = 5;

    public long mSn;
    public byte mStatus;
    public boolean mIsUdpCtrl;
    public byte mSubType;
    public byte mExtType;

    public int mLastOnlineDispIp;
    public int mDevIp;
    public int mDirectIp;
    public int[] mReplyIp;

    /**
     * Names of the fields in declaration order. Renaming, adding or reordering a field must be
     * mirrored in this array.
     */
    public static String[] memberSequence() {
        return new String[] {"mSn", "mStatus", "mIsUdpCtrl", "mSubType", "mExtType", "mLastOnlineDispIp", "mDevIp", "mDirectIp", "mReplyIp"};
    }

    /**
     * 获取SN
     *
     * @return the sn
     */
    public long getSn() {
        return mSn;
    }

    /**
     * 获取连接状态
     *
     * @return the status
     */
    public byte getStatus() {
        return mStatus;
    }

    /**
     * 是否udp 控制
     *
     * @return the isUdpCtrl
     */
    public boolean isUdpCtrl() {
        return mIsUdpCtrl;
    }

    /**
     * 获取子类型
     *
     * @return the subType
     */
    public int getSubType() {
        // mSubType is a signed byte. Masking gives 0..255, so a stored -1 reads as 255. getExtType
        // masks mExtType the same way.
        return (0xFF & mSubType);
    }

    /**
     * 获取扩展类型
     *
     * @return the extType
     */
    public int getExtType() {
        return (0xFF & mExtType);
    }

    /**
     * 获取上次在线显示ip
     *
     * @return the lastOnlineDispIp
     */
    public int getLastOnlineDispIp() {
        return mLastOnlineDispIp;
    }

    /**
     * 获取连接ip
     *
     * @return the devIp
     */
    public int getDevIp() {
        return mDevIp;
    }

    /**
     * 获取直连ip
     *
     * @return the directIp
     */
    public int getDirectIp() {
        return mDirectIp;
    }

    /**
     * 获取dev设备自报的局域网ip列表
     *
     * @return the replyIp
     */
    public int[] getReplyIp() {
        return mReplyIp;
    }

    @Override
    protected ClibAlsDevItem clone() throws CloneNotSupportedException {
        // This is a shallow copy, so the clone shares the same mReplyIp array with this item.
        return (ClibAlsDevItem) super.clone();
    }
}
