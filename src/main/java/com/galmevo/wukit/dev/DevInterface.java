package com.galmevo.wukit.dev;

import com.galmevo.wukit.data.DevStateInfo;

/**
 * 设备对象接口, 由设备数据(DevInfoInterface)生成, 界面层的设备类实现它
 */
public interface DevInterface {
    /**
     * @return 设备句柄
     */
    int getHandle();

    /**
     * @return 设备sn
     */
    long getSn();

    /**
     * @return true: 设备在线
     */
    boolean isOnline();

    /**
     * @return true: 设备支持关联
     */
    boolean isSupportLnkg();

    /**
     * @return 设备的详细状态信息, 可能为null
     */
    DevStateInfo getStateInfo();

    /**
     * @return 设备所属分支的id, 用于打开分支页面
     */
    String branchId();

    /**
     * @return 设备昵称
     */
    String getNickName();

    /**
     * @return true: 设备数据有效, 可以控制
     */
    boolean checkDataValid();

    /**
     * @return true: 当前用户对设备有权限
     */
    boolean isAuthorized();
}
