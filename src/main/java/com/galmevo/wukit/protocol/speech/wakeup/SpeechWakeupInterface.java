/*
 * Wake-word engine: register a WakeUpListener, then start or stop listening for the wake word.
 */
package com.galmevo.wukit.protocol.speech.wakeup;

/**
 * 语音唤醒引擎
 */
public interface SpeechWakeupInterface {

    void setWakeupCallbackListener(WakeUpListener listener);

    /** 开始监听唤醒词 */
    void startWakeupListening();

    /** 停止监听唤醒词(如进入语音页面时) */
    void stopWakeupListener();
}
