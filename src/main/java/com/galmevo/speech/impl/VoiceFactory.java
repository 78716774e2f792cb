/*
 * Holds two swappable generators of VoiceInterface instances, one for the app side and one for the
 * pad side. Each default generator first initializes the speech utility with the application
 * context and then builds an XunfeiVoiceImpl. Calling a generate method builds a new instance each
 * time, with no caching.
 */
package com.galmevo.speech.impl;

import com.galmevo.speech.WuSpeechFactory;
import com.galmevo.speech.WuSpeechUtility;
import com.galmevo.wukit.ShareData;

/**
 * 承载讯飞语音的不同实现。
 */
public class VoiceFactory {

    private static VoiceGenerateInterface sAppImpl = new VoiceGenerateInterface() {
        @Override
        public VoiceInterface generate() {
            WuSpeechUtility.createUtility(ShareData.sAppContext);
            return new XunfeiVoiceImpl();
        }
    };

    /**
     * The pad default differs from the app default only in using an auto-stop recognizer.
     */
    private static VoiceGenerateInterface sPadImpl = new VoiceGenerateInterface() {
        @Override
        public VoiceInterface generate() {
            WuSpeechUtility.createUtility(ShareData.sAppContext);
            return new XunfeiVoiceImpl(WuSpeechFactory.createAutoStopXfRecognizer(ShareData.sAppContext));
        }
    };


    /**
     * 设置app端语音处理实现。
     */
    public static void setAppVoiceGenerate(VoiceGenerateInterface generator) {
        // A null generator is ignored and the current one is kept.
        if (generator != null) {
            sAppImpl = generator;
        }
    }

    /**
     * 设置pad端语音处理实现。
     */
    public static void setPadVoiceGenerate(VoiceGenerateInterface generator) {
        if (generator != null) {
            sPadImpl = generator;
        }
    }

    /**
     * 生成app端语音处理的实例。
     *
     * @see VoiceFactory#setAppVoiceGenerate(VoiceGenerateInterface).
     */
    public static VoiceInterface generateAppVoiceImpl() {
        return sAppImpl.generate();

    }

    /**
     * 生成pad端语音处理的实例。
     *
     * @see VoiceFactory#setPadVoiceGenerate(VoiceGenerateInterface).
     */
    public static VoiceInterface generatePadVoiceImpl() {
        return sPadImpl.generate();
    }


    public interface VoiceGenerateInterface {
        VoiceInterface generate();
    }
}
