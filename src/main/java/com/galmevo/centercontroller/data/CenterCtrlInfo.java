package com.galmevo.centercontroller.data;

/**
 * 中央空调控制器的控制接口. 室内机地址 0 表示全部室内机.
 */
public final class CenterCtrlInfo {

    private CenterCtrlInfo() {
    }

    /**
     * 开关机
     *
     * @param handle 控制器句柄
     * @param devId  室内机地址, 0 为全部
     * @param onOff  true 开
     */
    public static native int jniCtrlOnOff(int handle, byte devId, boolean onOff);

    /**
     * 模式: 1 制冷 2 除湿 3 送风 4 制热 5 自动
     */
    public static native int jniCtrlMode(int handle, byte devId, byte mode);

    /**
     * 温度, 品牌的温度编码(见 AcCtrlUtilHelper)
     */
    public static native int jniCtrlTemp(int handle, byte devId, byte temp);

    /**
     * 风速: 0 自动 ... 5 超强
     */
    public static native int jniCtrlWind(int handle, byte devId, byte wind);

    /**
     * 执行节能策略, 1 节能
     */
    public static native int jniCtrlPolicy(int handle, byte devId, byte policy);

    /**
     * 设置节能策略的模式和温度
     */
    public static native int jniCtrlPolicyParam(int handle, byte mode, byte temp);

    /**
     * 设置控制器所接空调的品牌和型号
     */
    public static native int jniCtrlAcCode(int handle, byte brand, byte model);

    /**
     * 室内机快捷开关机
     *
     * @param expedited 立即执行
     * @param delaySec  延时秒数
     */
    public static native int jniDevShortcutPower(int handle, byte devId, boolean onOff,
                                                 boolean expedited, int delaySec);
}
