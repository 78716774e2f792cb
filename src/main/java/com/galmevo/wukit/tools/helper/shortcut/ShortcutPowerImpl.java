package com.galmevo.wukit.tools.helper.shortcut;

import com.galmevo.wukit.data.ClibShortcutPower;

/**
 * 设备的快捷开关机(延时开关)实现, 见{@link ShortcutPowerHelper}
 */
public interface ShortcutPowerImpl {

    /** 设备是否支持快捷开关机 */
    boolean isSupportShortcutPower();

    /**
     * 发送快捷开关机命令
     * @param isOpen 是否启用定时
     * @param isNowOrDelay 定时到达后的开关状态
     * @param delayTime 剩余时间(秒)
     * @return 错误码
     */
    int sendShortcutPowerCmd(boolean isOpen, boolean isNowOrDelay, int delayTime);

    /** 设备当前的快捷开关机状态, 无效时为null */
    ClibShortcutPower getShortcutPower();
}
