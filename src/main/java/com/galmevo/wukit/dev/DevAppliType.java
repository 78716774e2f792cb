package com.galmevo.wukit.dev;

/**
 * 设备的应用分类, 用于分类统计设备数及运行数
 */
public enum DevAppliType {
    /** 不参与分类 */
    NONE,
    /** 温控 */
    TEMP_CONTROL,
    /** 安防 */
    SECURITY,
    /** 照明 */
    LIGHTING,
    /** 电器 */
    APPLIANCE;

    /** 参与统计的分类, 按显示顺序 */
    public static final DevAppliType[] sSupportType = {TEMP_CONTROL, SECURITY, LIGHTING, APPLIANCE};
}
