package com.galmevo.wukit.protocol.speech.wakeup;

import android.support.annotation.Nullable;

/**
 * 语音唤醒管理: 提供设备上的唤醒引擎
 */
public final class WakeupManager {

    private WakeupManager() {
    }

    /**
     * 唤醒引擎, 没有时返回null, 调用方此时不监听唤醒.
     * This build carries no wake-up engine (its vendor SDK is not part of the build), so there is
     * none to return.
     */
    @Nullable
    public static SpeechWakeupInterface getSpeechWakeUpImpl() {
        return null;
    }
}
