package com.galmevo.base.ui;

/**
 * 页面退出接口: 页面按返回键退出前回调 {@link #quit()}, 用于恢复主页面、清理快捷方式设备等
 */
public interface QuitInterface {

    /** 页面退出 */
    void quit();
}
