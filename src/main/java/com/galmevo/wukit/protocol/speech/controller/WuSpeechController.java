package com.galmevo.wukit.protocol.speech.controller;

import android.support.annotation.NonNull;

import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

/**
 * 语音控制器: 执行识别出的语音数据, 结果通过{@link SpeechData#addResult}记录
 */
public interface WuSpeechController {

    /** 执行语音控制 */
    void speechControl(@NonNull SpeechData speechData);

    /** 控制器对应的执行器类型 */
    @NonNull
    ExecutorType getSpeechExecutorType();
}
