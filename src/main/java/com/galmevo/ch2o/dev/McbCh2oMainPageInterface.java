package com.galmevo.ch2o.dev;

/**
 * 甲醛检测仪控制页的控制接口, by a detector and by its group.
 */
public interface McbCh2oMainPageInterface {
    /**
     * 立即刷新一次甲醛数据
     *
     * @return true 命令已发出
     */
    boolean refreshCh2o();
}
