/*
 * Produces extra speech items from the full device list. Both the list and the result are declared
 * non-null, so return an empty list when nothing applies.
 */
package com.galmevo.wukit.protocol.speech.controller;

import android.support.annotation.NonNull;

import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;

import java.util.List;

/**
 * 语音项构建者: 由当前所有设备生成额外的语音项(如场景, 面板)
 */
public interface WuSpeechItemBuilderInterface {

    @NonNull
    List<SpeechItem> buildSpeechItems(@NonNull List<DevInterface> devs);
}
