/*
 * Receives recording events, a final recognized text, or one of the negative error codes declared
 * below.
 */
package com.galmevo.speech.impl;

public interface VoiceRecognizerListener {
    int ERROR_BEGIN = -1000;
    int ERROR_CONNECT_NET = -996;
    int ERROR_NO_NET_WORK = -998;
    int ERROR_NO_CONTENT = -999;
    int ERROR_NO_PERMISSION=-997;

    void onStartRecord();

    void onVolumeChanged(int v);

    void onResult(String result);

    void onStopRecord();

    void onRecognizerError(int errorNo);

}
