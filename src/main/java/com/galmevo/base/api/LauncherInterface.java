package com.galmevo.base.api;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 桌面快捷方式接口: 可以创建桌面快捷方式, 并从快捷方式打开自己的页面
 */
public interface LauncherInterface {

    /**
     * 创建桌面快捷方式
     * @param launcherName 快捷方式名称
     */
    void createLauncher(@NonNull String launcherName);

    /** 从快捷方式启动时打开对应页面 */
    void loadLauncher(Context context);
}
