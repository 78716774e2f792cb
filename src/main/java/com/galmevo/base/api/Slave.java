package com.galmevo.base.api;

/**
 * 从设备, 挂在主设备下
 */
public interface Slave {

    int getHandle();

    long getSn();

    boolean isOnline();

    /** 所属主设备句柄 */
    int getMasterHandle();

    /** 是否未绑定主设备 */
    boolean isUnBound();

    /** 是否正在绑定 */
    boolean isBinding();

    /**
     * 绑定到主设备
     * @return true 成功
     */
    boolean bound2Master(int masterHandle);
}
