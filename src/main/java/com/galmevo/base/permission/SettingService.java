package com.galmevo.base.permission;

/**
 * 权限被拒绝后去系统设置页面开启权限
 */
public interface SettingService {

    /** 打开系统设置页面 */
    void execute();

    /** 不去设置 */
    void cancel();
}
