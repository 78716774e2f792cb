/*
 * Static helpers that subscribe a handler to one device handle on the shared kit dispatcher, and
 * later remove it.
 */
package com.galmevo.mnwk.event;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

/**
 * 说明：校准页面注册与注销校准结果事件({@link McbWkAdjustEventMapper} 的事件范围)
 */
public final class McbWkEventHelper {

    private McbWkEventHelper() {
    }

    /**
     * 注册一个设备的校准结果事件
     */
    public static void registerAdjustEvent(KitEventHandler handler, int handle) {
        // The bounds are the mapper's MIN_EVENT and MAX_EVENT constants, so this range follows any
        // change to them.
        ShareData.sKitEventDispatcher.registerEvent(handler, handle,
                McbWkAdjustEventMapper.MIN_EVENT, McbWkAdjustEventMapper.MAX_EVENT);
    }

    public static void unRegisterAdjustEvent(KitEventHandler handler) {
        ShareData.sKitEventDispatcher.unRegisterEvent(handler);
    }
}
