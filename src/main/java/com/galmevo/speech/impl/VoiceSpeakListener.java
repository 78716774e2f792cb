/*
 * Callbacks marking the start, end or failure of spoken output.
 */
package com.galmevo.speech.impl;

/**
 * 文字转语音接口。提供回调
 */
public interface VoiceSpeakListener {
    void onSpeakStart();

    void onSpeakFinish();

    void onSpeakError(int errorNo);

}
