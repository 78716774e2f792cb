/*
 * Callbacks for speech sessions: start and end, volume, recognized text, talk results, end of
 * speech and errors.
 */
package com.galmevo.speech;

import android.support.annotation.NonNull;

import com.galmevo.speech.data.ResultData;

public interface WuSpeechListener {
    void onTextResult(String content);

    void onTalkResult(@NonNull ResultData data);

    void onEndOfSpeech();

    void onError(int code, String description);

    void onVolumeChanged(int volume);

    void onStart();

    void onEnd();
}
