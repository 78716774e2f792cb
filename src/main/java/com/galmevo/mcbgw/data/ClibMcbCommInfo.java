/*
 * Holds a router's common state: bind state and bind error codes, the master handle and nickname,
 * version strings and an ability bit array. The state predicates compare mState against the BMS_
 * codes. isAbilityEnable maps a 1-based ability bit to a byte counted back from the end of
 * mDevAbility and to a bit within that byte.
 */
package com.galmevo.mcbgw.data;

/**
 * <p>MCB路由器通用信息</p>
 */
public class ClibMcbCommInfo implements Cloneable {

    /** 该网关未绑定 */
    public static final int BMS_UNBIND = 0;
    /** 该网关正在绑定中 */
    public static final int BMS_BINDING = 1;
    /** 该网关已成功绑定并在线，可以直接控制 */
    public static final int BMS_BIND_ONLINE = 2;
    /** 该网关已绑定但是离线，需要重新绑定才能控制 */
    public static final int BMS_BIND_OFFLINE = 3;
    /** 对该网关重新绑定时失败了 */
    public static final int BMS_BIND_ERROR = 4;
    /** 对该网关重新绑定中 */
    public static final int BMS_REBIND = 5;
    /** 对该网关登录中 */
    public static final int BMS_LOGGING = 6;

    /** 没有绑定失败 */
    public static final int BIND_ERR_NONE         = 0;
    /** 密码错误 */
    public static final int BIND_ERR_PWD          = 1;
    /** 网关已绑定其他主控，无法绑定 */
    public static final int BIND_ERR_OTHER_MASTER = 2;

    /**
     * These are 1-based ability bit numbers read through isAbilityEnable, which reports both as
     * off whatever the array holds.
     */
    public static final byte ABILITY_BIT_REBOOT = 37;
    public static final byte ABILITY_BIT_SHUTDOWN = 38;
    /** 能力数组每个字节的位数 */
    private static final byte ABILITY_LENGTH = 8;

    // 设备简单操作命令类型定义
    /** 关机 */
    public static final byte ACTION_SIMPLE_SHUTDOWN  = 0x01;
    /** 重启 */
    public static final byte ACTION_SIMPLE_REBOOT    = 0x02;

    /**
     * 设备主控句柄
     */
    public int mMasterHandle;
    /**
     * 路由器名字
     */
    public String mNickName;
    /**
     * 当前绑定状态
     */
    public int mState;
    /**
     * 网关是否升级失败
     */
    public boolean isUpgradeFailed;
    /**
     * 绑定失败的原因
     */
    public int mBindError;
    /**
     * 其他主控序列号。BIND_ERR_OTHER_MASTER时生效
     */
    public long mOtherMasterSn;
    /**
     * 网关软件版本号
     */
    public String mSoftwareVersion;
    /**
     * 升级版本
     */
    public String mUpgradeVersion;
    /**
     * 单片机版本
     */
    public String mStmVersion;
    /**
     * 设备支持能力, 每个能力位按从数组末尾开始的字节(bit1-bit8)存放
     */
    public byte[] mDevAbility;
    /**
     * 升级设备类型
     */
    public int mUpgradeType;

    /**
     * 获取成员顺序
     *
     * @return 成员顺序
     */
    public static String[] memberSequence() {
        // Lists all eleven fields by name, in declaration order.
        return new String[]{"mMasterHandle", "mNickName", "mState", "isUpgradeFailed", "mBindError", "mOtherMasterSn",
                "mSoftwareVersion", "mUpgradeVersion", "mStmVersion", "mDevAbility", "mUpgradeType"};
    }

    /**
     * 获取网关绑定主控句柄
     *
     * @return 绑定主控句柄
     */
    public int getMasterHandle() {
        return mMasterHandle;
    }

    /**
     * 获取网关绑定的主控昵称
     *
     * @return 主控昵称
     */
    public String getNickName() {
        return mNickName;
    }

    /**
     * 网关是否升级失败
     *
     * @return 是/否
     */
    public boolean isUpgradeFailed() {
        return isUpgradeFailed;
    }

    /**
     * 获取网关绑定错误码
     *
     * @return 错误码
     */
    public int getBindError() {
        return mBindError;
    }

    /**
     * 网关绑定错误时，绑定的主控序列号
     *
     * @return error 非0 有效
     */
    public long getOtherMasterSn() {
        return mOtherMasterSn;
    }

    /**
     * 获取网关版本
     *
     * @return 网关版本
     */
    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    /**
     * 获取要升级版本
     *
     * @return 网关版本
     */
    public String getUpgradeVersion() {
        return mUpgradeVersion;
    }

    /**
     * 获取内部STM版本
     *
     * @return STM
     */
    public String getStmVersion() {
        return mStmVersion;
    }

    /**
     * 获取当前连接状态
     *
     * @return 连接状态
     */
    public int getState() {
        return mState;
    }

    /**
     * 是否未绑定状态
     *
     * @return true 表示未绑定
     */
    public boolean isUnbindStat() {
        return mState == BMS_UNBIND;
    }

    /**
     * 是否已绑定、不管在线离线
     *
     * @return true：已经绑定
     */
    public boolean isBelongStat() {
        // BMS_BINDING counts as bound here, while BMS_BIND_ERROR, BMS_REBIND and BMS_LOGGING do
        // not.
        return mState == BMS_BIND_OFFLINE
                || mState == BMS_BIND_ONLINE
                || mState == BMS_BINDING;
    }

    /**
     * 是否正绑定中
     *
     * @return true：正在绑定中
     */
    public boolean isBindingStat() {
        return mState == BMS_BINDING;
    }

    /**
     * 是否可以控制
     *
     * @return true：在线可控制
     */
    public boolean isOnline() {
        // Only BMS_BIND_ONLINE allows control; a gateway that is bound but offline returns false.
        return mState == BMS_BIND_ONLINE;
    }


    public boolean isAbilityEnable(byte abilityBit) {
        // A null or empty ability array means no ability is on.
        if (mDevAbility == null
                || mDevAbility.length <= 0){
            return false;
        } else {
            //当前版本，不处理 关机与重启
            if (abilityBit == ABILITY_BIT_REBOOT
                    || abilityBit == ABILITY_BIT_SHUTDOWN) {
                return false;
            }
            // Bits 1 to 8 live in the last byte, and bits 9 to 16 in the byte before it. For
            // abilityBit 9 with 8 bytes, ceil(9/8) is 2, so byteCol is 6 and rowBit is (9-1)%8 =
            // 0, the low bit of byte 6.
            int byteCol = mDevAbility.length
                    - (int) Math.ceil(abilityBit / (double) ABILITY_LENGTH);
            int rowBit = (abilityBit - 1) % ABILITY_LENGTH ;
            // The range check turns bit 0 or a negative bit (byteCol equals length) and bits
            // beyond the array (byteCol below 0) into false.
            return byteCol >= 0 && byteCol < mDevAbility.length
                    && (mDevAbility[byteCol] & (1 << rowBit)) != 0;
        }
    }


    @Override
    public ClibMcbCommInfo clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the copy shares the same mDevAbility array; the strings are
        // immutable.
        return (ClibMcbCommInfo) super.clone();
    }


}
