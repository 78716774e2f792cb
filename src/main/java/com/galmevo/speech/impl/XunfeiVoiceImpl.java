/*
 * Implements VoiceInterface on top of the iFlytek recognizer and synthesizer, plus a local
 * PcmPlayer. startRecognize feeds engine events to mXfListener, which joins partial texts, maps
 * engine error codes to VoiceRecognizerListener codes and forwards them. startTalk first tries a
 * locally stored sound and falls back to synthesis; both paths report through the same
 * VoiceSpeakListener, so callers cannot tell them apart. Both listeners must be set before
 * starting, since startRecognize and startTalk do nothing without them. releaseVoice stops and
 * destroys both engines.
 */
package com.galmevo.speech.impl;

import android.os.Bundle;

import com.galmevo.speech.WuSpeechFactory;
import com.galmevo.speech.WuSpeechUtility;
import com.galmevo.speech.utils.PcmPlayer;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import iflytek.speech.util.JsonParser;

public class XunfeiVoiceImpl implements VoiceInterface {
    /**
     * Engine error codes recognized by mapXfSpeechErrCode; all other codes become ERROR_BEGIN.
     */
    private static final int XF_RC_ERR_NET =10114;
    private static final int XF_RC_NO_SPEECH = 10118;
    private static final int XF_RC_ERR_OVER_TIME = 20002;
    private static final int XF_RC_NO_NETWORK = 20001;
    private static final int XF_RC_NO_RECORD_PERMISSION=20006;

    private SpeechRecognizer mXfRecognizer;
    private PcmPlayer mPcmPlayer;
    private SpeechSynthesizer mXfSpeech;

    /**
     * Holds recognized text for the current session, from the first partial result until the one
     * marked last.
     */
    private StringBuffer mResultBuffer;
    private VoiceRecognizerListener mRecognizerListener;
    private VoiceSpeakListener mSpeakListener;

    /**
     * Forwards engine events to mRecognizerListener, which startRecognize ensures is set before
     * listening begins.
     */
    private RecognizerListener mXfListener=new RecognizerListener() {
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            Log.Tools.d( " ");
            mRecognizerListener.onVolumeChanged(i);
        }

        @Override
        public void onBeginOfSpeech() {
            Log.Tools.d( " ");
            mRecognizerListener.onStartRecord();
        }

        @Override
        public void onEndOfSpeech() {
            Log.Tools.d( " ");
            mRecognizerListener.onStopRecord();
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            String xfResult = JsonParser.parseIatResult(recognizerResult.getResultString());
            Log.Tools.d( "xfResult=%s last=%b", xfResult, isLast);
            // Text arrives in pieces and is collected until isLast marks the last one. For example,
            // "turn on" (isLast=false) then " light" (isLast=true) delivers "turn on light" once,
            // and then the buffer is cleared.
            mResultBuffer.append(xfResult);
            if (isLast) {
                mRecognizerListener.onResult(mResultBuffer.toString());
                mResultBuffer.setLength(0);
            }

        }

        @Override
        public void onError(SpeechError speechError) {
            int errorCode = speechError.getErrorCode();
            Log.Tools.e("speech error: %s : %d", speechError.toString(), errorCode);
            mRecognizerListener.onRecognizerError(mapXfSpeechErrCode(errorCode));
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        // Several engine codes can map to one code here. For example, 10114 and 20002 both become
        // ERROR_CONNECT_NET, while a code outside the listed five becomes ERROR_BEGIN.
        private int mapXfSpeechErrCode(int errorCode) {
            switch (errorCode) {
                case XF_RC_NO_NETWORK:
                    return VoiceRecognizerListener.ERROR_NO_NET_WORK;
                case XF_RC_NO_SPEECH:
                    return VoiceRecognizerListener.ERROR_NO_CONTENT;
                case XF_RC_NO_RECORD_PERMISSION:
                    return VoiceRecognizerListener.ERROR_NO_PERMISSION;
                case XF_RC_ERR_NET:
                case XF_RC_ERR_OVER_TIME:
                    return VoiceRecognizerListener.ERROR_CONNECT_NET;
                default:
                    return VoiceRecognizerListener.ERROR_BEGIN;
            }

        }

    };
    /**
     * Reports local playback with the same start and finish callbacks as synthesis.
     */
    private PcmPlayer.SoundPlayListener mLocalSoundListener=new PcmPlayer.SoundPlayListener() {
        @Override
        public void onStart() {
            Log.Tools.d( "local");
            mSpeakListener.onSpeakStart();
        }

        @Override
        public void onFinish() {
            Log.Tools.d( "local");
            mSpeakListener.onSpeakFinish();
        }
    };
    private SynthesizerListener mSynListener=new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            Log.Tools.d("xf");
            mSpeakListener.onSpeakStart();
        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }

        // onSpeakFinish is sent whether or not speechError is null, so callers move on even after
        // a failed synthesis.
        @Override
        public void onCompleted(SpeechError speechError) {
            Log.Tools.d("xf");
            mSpeakListener.onSpeakFinish();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    /**
     * Uses the standard recognizer, whereas the pad factory passes in an auto-stop one.
     */
    public XunfeiVoiceImpl() {
        this(WuSpeechFactory.createXfRecognizer(ShareData.sAppContext));
    }

    public XunfeiVoiceImpl(SpeechRecognizer recognizer) {
        mXfRecognizer=recognizer;
        mResultBuffer = new StringBuffer();

        // Every instance gets its player from PcmPlayer.getInstance with the application context.
        mPcmPlayer = PcmPlayer.getInstance(ShareData.sAppContext);
        mXfSpeech = WuSpeechFactory.createXfSynthesizer(ShareData.sAppContext);
    }


    @Override
    public void startRecognize() {
        if (mRecognizerListener!=null) {
            // Clears text left over from a session that ended before its last result arrived.
            mResultBuffer.setLength(0);
            int ret =mXfRecognizer.startListening(mXfListener);

            Log.Tools.d("ret = %d", ret);
            // A failed start is reported through the normal error callback as ERROR_BEGIN,
            // synchronously, before this method returns.
            if (ret != ErrorCode.SUCCESS) {
                mRecognizerListener.onRecognizerError(VoiceRecognizerListener.ERROR_BEGIN);
            }
        } else {
            Log.Tools.e("mRecognizerListener is null");
        }

    }

    @Override
    public void stopRecognize() {
        mXfRecognizer.stopListening();
        Log.Tools.d( "do stop recognize");

    }

    @Override
    public void setRecognizerListener(VoiceRecognizerListener listener) {
        // A null listener is ignored and the previous one is kept.
        if (listener != null) {
            mRecognizerListener=listener;
            Log.Tools.d( "set recognizer");
        }else {
            Log.Tools.e( "VoiceRecognizerListener is null");
        }
    }

    @Override
    public void startTalk(String words) {
        // Without a speak listener, or with empty words, nothing plays and no callback fires.
        if (mSpeakListener==null) {
            Log.Tools.e( "VoiceRecognizerListener is null");
            return;
        }

        if (SysUtils.Text.isEmpty(words)) {
            Log.Tools.e("msg is empty");
            return;
        }

        // Prefer a locally stored sound; fall back to Xunfei synthesis
        if (mPcmPlayer.playSound(words, mLocalSoundListener)) {
            Log.Tools.d( "use local player");
            return;
        }
        mXfSpeech.startSpeaking(words, mSynListener);
        Log.Tools.d( "use xf player");

    }

    @Override
    public void stopTalk() {
        // Stops both outputs, because the caller cannot know which one is playing.
        mPcmPlayer.stopPlay();
        mXfSpeech.stopSpeaking();
        Log.Tools.d( "do stop talk");

    }

    @Override
    public void setVoiceSpeakListener(VoiceSpeakListener listener) {
        if (listener != null) {
            mSpeakListener=listener;
            Log.Tools.d( "do set talk listener");
        } else {
            Log.Tools.e( "set talk listener is null");
        }
    }

    @Override
    public void releaseVoice() {
        // Recognition is stopped and cancelled, speech is stopped and both engines are destroyed
        // before the utility is released.
        stopRecognize();
        mXfRecognizer.cancel();
        stopTalk();
        mXfRecognizer.destroy();
        mXfSpeech.destroy();
        WuSpeechUtility.releaseUtility();
    }
}
