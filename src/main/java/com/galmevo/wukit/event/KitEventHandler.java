package com.galmevo.wukit.event;

/**
 * 标准Kit事件处理接口, 通过KitEventDispatcher注册
 */
public interface KitEventHandler {
    /**
     * 事件回调, 在注册线程上执行
     * @param iEvent 事件ID
     * @param handle 事件源handle
     * @param errId 附加错误码
     */
    void onKitEventReceived(int iEvent, int handle, int errId);
}
