package com.galmevo.wukit.protocol.speech.wakeup;

/**
 * 语音唤醒监听
 */
public interface WakeUpListener {

    /** 被唤醒, message为唤醒的结果信息 */
    void onWakeUp(String message);

    /** 开始监听唤醒词 */
    void onStartListening();

    /** 停止监听唤醒词 */
    void onStopListening();
}
