/*
 * Builds configured objects from the com.iflytek.cloud SDK: two speech recognizers, a text
 * understander and a speech synthesizer. Each method creates a new instance, passing null as the
 * second argument, and then sets its parameters. Every call therefore returns a separate object.
 */
package com.galmevo.speech;

import android.content.Context;

import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.TextUnderstander;

/**
 * <p>Description: 语音操作工厂，用以创建讯飞的识别、语义理解、合成对象 </p>
 *
 */
public class WuSpeechFactory {

    /**
     * 获取语音识别器
     * */
    public static SpeechRecognizer createXfRecognizer(Context context) {
        SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(context, null);

        // Cleared first; the specific settings below must follow it.
        recognizer.setParameter("params", null);

        // Cloud engine, zh_cn Mandarin and JSON results. The auto-stop variant below uses these
        // exact values.
        recognizer.setParameter("domain", "iat");
        recognizer.setParameter("engine_type", "cloud");
        recognizer.setParameter("result_type","json");
        recognizer.setParameter("language", "zh_cn");
        recognizer.setParameter("accent", "mandarin");

        recognizer.setParameter("vad_bos", "3000"); // 前端点
        recognizer.setParameter("vad_eos", "2000"); // 后端点
        recognizer.setParameter("asr_ptt", "0"); // 标点符号
        return recognizer;
    }

    /**
     * 获取自动停止识别识别器
     */
    public static SpeechRecognizer createAutoStopXfRecognizer(Context context) {
        SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(context, null);

        recognizer.setParameter("params", null);

        recognizer.setParameter("domain", "iat");
        recognizer.setParameter("engine_type", "cloud");
        recognizer.setParameter("result_type","json");
        recognizer.setParameter("language", "zh_cn");
        recognizer.setParameter("accent", "mandarin");

        // Only these two endpoint values differ from createXfRecognizer: the front endpoint rises
        // from 3000 to 4000 and the back endpoint drops from 2000 to 1000.
        recognizer.setParameter("vad_bos", "4000"); // 前端点
        recognizer.setParameter("vad_eos", "1000"); // 后端点
        recognizer.setParameter("asr_ptt", "0"); // 标点符号
        return recognizer;
    }

    /**
     * 获取文本理解
     * */
    public static TextUnderstander createXfTextUnderstander(Context context) {
        // Unlike the other methods here, this one sets no parameters.
        return TextUnderstander.createTextUnderstander(context, null);
    }

    /**
     * 获取语音合成器
     * */
    public static SpeechSynthesizer createXfSynthesizer(Context context) {
        SpeechSynthesizer synthesizer = SpeechSynthesizer.createSynthesizer(context, null);

        synthesizer.setParameter("params", null);

        // Voice xiaoyan at speed 50 and volume 80, passed as strings like every other parameter.
        synthesizer.setParameter("voice_name", "xiaoyan");
        synthesizer.setParameter("speed", "50");
        synthesizer.setParameter("volume", "80");
        // 设置引擎模式
        synthesizer.setParameter("engine_type", "cloud");
        // 设置播放器音频流类型
        synthesizer.setParameter("stream_type", "3");
        // 设置播放合成音频打断音乐播放
        synthesizer.setParameter("request_audio_focus", "true");

        return synthesizer;
    }
}
