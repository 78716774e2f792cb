package com.galmevo.speech.dispatcher;

import android.support.annotation.NonNull;

import com.galmevo.speech.data.ResultData;

/**
 * 语音识别结果回溯反馈
 */
public interface OnSpeechFeedback {
    /**
     * 结果反馈
     * @param resultData    结果集
     */
    void feedback(@NonNull ResultData resultData);
}
