package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iFlytek speech SDK (no registry serves it): the dictation recogniser. There is
 * no microphone or cloud here: a session "hears" the text of the setting {@link #SETTING_TEXT}
 * (a system property) and answers it as the dictation JSON the real engine sends; no text means
 * no speech (error 10118).
 */
public class SpeechRecognizer {
    /** System property holding what the user says. */
    public static final String SETTING_TEXT = "galmevo.speech.text";

    private static final int ERROR_NO_SPEECH = 10118;
    private static final long STEP_MS = 100;

    private final Map<String, String> mParams = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RecognizerListener mListener;
    private boolean mListening;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (listener != null) {
            listener.onInit(0);
        }
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            mParams.clear();
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        cancel();
        mListener = listener;
        mListening = true;
        final String text = System.getProperty(SETTING_TEXT, "");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListener.onBeginOfSpeech();
                mListener.onVolumeChanged(text.isEmpty() ? 0 : 12, new byte[0]);
            }
        }, STEP_MS);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish(text);
            }
        }, 2 * STEP_MS);
        return 0;
    }

    /** Ends the recording; the result still comes. */
    public void stopListening() {
        mListening = false;
    }

    /** Ends the session without a result. */
    public void cancel() {
        mHandler.removeCallbacksAndMessages(null);
        mListening = false;
    }

    public boolean isListening() {
        return mListening;
    }

    private void finish(String text) {
        RecognizerListener listener = mListener;
        mListening = false;
        listener.onEndOfSpeech();
        if (text.isEmpty()) {
            listener.onError(new SpeechError(ERROR_NO_SPEECH, "没有检测到语音"));
        } else {
            listener.onResult(new RecognizerResult(toIatJson(text)), true);
        }
    }

    /** {"sn":1,"ls":true,"ws":[{"cw":[{"w":"..."}]}]}, one word per character. */
    private static String toIatJson(String text) {
        try {
            JSONArray ws = new JSONArray();
            for (int i = 0; i < text.length(); i++) {
                JSONObject word = new JSONObject().put("w", String.valueOf(text.charAt(i))).put("sc", 0);
                ws.put(new JSONObject().put("bg", i).put("cw", new JSONArray().put(word)));
            }
            return new JSONObject().put("sn", 1).put("ls", true).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends any session; the engine is not used after this. */
    public boolean destroy() {
        cancel();
        return true;
    }
}
