/*
 * Wraps speech recognition and speech output behind one interface, whose results are delivered
 * through the two listeners.
 */
package com.galmevo.speech.impl;

public interface VoiceInterface {

    void startRecognize();

    void stopRecognize();

    void setRecognizerListener(VoiceRecognizerListener listener);

    /**
     * @param words 想要说话的内容
     */
    void startTalk(String words);

    void stopTalk();

    /**
     * <b>最好</b>在远程说话,朗音识别调用前实现监听
     */
    void setVoiceSpeakListener(VoiceSpeakListener listener);


    void releaseVoice();
}
