package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iFlytek speech SDK (no registry serves it): the speech synthesiser. Nothing is
 * played; a session reports begin, full progress and completion, as the engine does after speaking.
 */
public class SpeechSynthesizer {
    private static final long STEP_MS = 100;

    private final Map<String, String> mParams = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mSpeaking;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (listener != null) {
            listener.onInit(0);
        }
        return new SpeechSynthesizer();
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            mParams.clear();
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        stopSpeaking();
        mSpeaking = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
                listener.onBufferProgress(100, 0, text.length(), null);
                listener.onSpeakProgress(100, 0, text.length());
            }
        }, STEP_MS);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSpeaking = false;
                listener.onCompleted(null);
            }
        }, 2 * STEP_MS);
        return 0;
    }

    public void stopSpeaking() {
        mHandler.removeCallbacksAndMessages(null);
        mSpeaking = false;
    }

    public boolean isSpeaking() {
        return mSpeaking;
    }

    /** Ends any session; the engine is not used after this. */
    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
