package com.galmevo.base.api;

/**
 * 主设备下的分组, 组内为同一主设备的从设备
 */
public interface Group<T> extends MultSetDev<T> {

    /** 分组id */
    byte getGroupId();

    /** 分组名称 */
    String getGroupName();

    /** 所属主设备句柄 */
    int getMasterHandle();
}
