/*
 * Carries a multi-control box's device type, fixed at construction, plus a public maximum line
 * count. The checks sort the type into motor devices (strong or weak) and the relay device
 * (switch). Any other value fails all three checks.
 */
package com.galmevo.decouple.lnkg.data;

import com.galmevo.decouple.lnkg.LnkgUiDataBase;

/**
 * 多控盒相关数据，根据具体类型区分含义
 * <p>
 */
public class LnkgMulCtrlBoxInfo extends LnkgUiDataBase {

    /**
     * 多控盒类型
     */
    public static final int DEV_TYPE_MOTOR_STRONG = 1;
    public static final int DEV_TYPE_MOTOR_WEAK = 2;
    /**
     * This is the only type that isRelayDev accepts.
     */
    public static final int DEV_TYPE_SWITCH = 4;

    public static final int UT_MUL_CTRL_BOX = 33;

    /**
     * 电机动作: 停止/打开/关闭
     */
    public static final byte CURTAIN_STOP = 0x4;
    public static final byte CURTAIN_OPEN = 0x1;
    public static final byte CURTAIN_CLOSE = 0x2;

    // 保存和UI相关的类型信息
    private int devType;
    // 最多支持的线数
    public int maxLineCnt;

    public int getDevType() {
        return devType;
    }

    /**
     * The type is not checked here; callers use checkTypeValid to reject unknown values.
     */
    public LnkgMulCtrlBoxInfo(int type) {
        devType = type;
    }

    /**
     * @return 多控盒类型是否有效
     */
    public boolean checkTypeValid() {
        // For example, type 3 gives false here and in both isMotorDev and isRelayDev.
        return devType == DEV_TYPE_MOTOR_STRONG
                || devType == DEV_TYPE_MOTOR_WEAK
                || devType == DEV_TYPE_SWITCH;
    }

    /**
     * @return 是否为电机设备
     */
    public boolean isMotorDev() {
        return devType == DEV_TYPE_MOTOR_STRONG
                || devType == DEV_TYPE_MOTOR_WEAK;
    }

    /**
     * @return 是否为继电器设备
     */
    public boolean isRelayDev() {
        return devType == DEV_TYPE_SWITCH;
    }
}
