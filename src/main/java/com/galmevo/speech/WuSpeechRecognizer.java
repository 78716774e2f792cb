/*
 * Drives one voice turn through the iFlytek SDK: it records speech, turns it into text, hands the
 * text to a result dispatcher and speaks the reply. startListening clears the text buffer, starts
 * the recognizer and arms a timeout. Each recognizer callback re-arms that timeout, and the last
 * result goes through handleTextResult to the dispatcher. The dispatcher's feedback echoes the
 * user's words and calls speechSynthesize. That method tries the local PCM player first and falls
 * back to the synthesizer under its own timeout. TimeoutHandler runs on the creating thread's
 * looper; every recognize or synthesize timeout it handles ends in cancelAllRequest.
 */
package com.galmevo.speech;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.speech.data.ResultData;
import com.galmevo.speech.dispatcher.OnSpeechFeedback;
import com.galmevo.speech.dispatcher.SpeechResultDispatcher;
import com.galmevo.speech.semantic.SemanticEngine;
import com.galmevo.speech.utils.PcmPlayer;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.tools.Log;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.TextUnderstander;

import iflytek.speech.util.JsonParser;

import java.util.List;

public class WuSpeechRecognizer {
	/**
	 * Recognizer error codes checked in onError; these three get localized spoken feedback instead
	 * of the SDK's description.
	 */
	private static final int XF_RC_SUCCESS = 0;
	private static final int XF_RC_NO_SPEECH =  10118;
	private static final int XF_RC_NO_NETWORK = 20001;
	private static final int XF_RC_NO_RECORD_PERMISSION = 20006;

	/**
	 * 15,000 ms is the only delay used for the timeouts armed in this class, for both recognition
	 * and synthesis.
	 */
	private static final int REQUEST_TIMEOUT = 15*1000;			// 请求超时时间
	private static final int UPLOAD_INTERVAL = 10*1000;

	/**
	 * Message codes for TimeoutHandler; each is distinct so removeMessages can disarm one kind of
	 * timeout without touching the others.
	 */
	private static final int MSG_UNDERSTAND_TIMEOUT = 65500;
	private static final int MSG_SYNTHESIZE_TIMEOUT = 65501;
	private static final int MSG_RECOGNIZE_TIMEOUT = 65502;
	private static final int MSG_SYNTHESIZE_SOUND_TIMEOUT = 65503;

	private SpeechRecognizer mXfRecognizer;
	private TextUnderstander mXfTextUnderstander;
	private SpeechSynthesizer mSpeechSynthesizer;
	private TimeoutHandler mTimeoutHandler;
	private PcmPlayer mLocalSoundPlayer;
	private SoundPlayListener mSoundPlayListener;

	/**
	 * Collects the text fragments of one listening session across onResult calls; startListening
	 * resets it.
	 */
	private StringBuffer mResultBuffer;

	private WuSpeechListener mWuSpeechListener;
	/**
	 * Text most recently sent to speech output, reused as the payload of re-armed synthesize
	 * timeouts.
	 */
	private String mLastSource;
	private SpeechResultDispatcher mDispatcher;

	/**
	 * 构造函数, 在其中将实例化语音接口对象, 并初始化一些必须的超时处理
	 */
	public WuSpeechRecognizer(Context context) {
		initXfUnderstander(context);
		initXfRecognizer(context);
		initXfSynthesizer(context);
		mTimeoutHandler = new TimeoutHandler();
		mLocalSoundPlayer = PcmPlayer.getInstance(context);
		// The dispatcher calls back once it has a reply: the user's last words are shown first,
		// then the reply is spoken.
		mDispatcher = new SpeechResultDispatcher(new OnSpeechFeedback() {
			@Override
			public void feedback(@NonNull ResultData data) {
				showUserText(mDispatcher.getLastWords());
				speechSynthesize(data);
			}
		});
	}

	public void setImportItems(List<SpeechItem> items) {
		mDispatcher.setImportItems(items);
	}

	/**
	 * 初始化科大讯飞语义理解对象
	 */
	private void initXfUnderstander(Context context) {
		mXfTextUnderstander = WuSpeechFactory.createXfTextUnderstander(context);
	}

	/**
	 * 初始化科大讯飞语音识别对象
	 */
	private void initXfRecognizer(Context context) {
		mResultBuffer = new StringBuffer();
		mXfRecognizer = WuSpeechFactory.createXfRecognizer(context);
	}

	public void setWuSpeechListener(WuSpeechListener listener) {
		mWuSpeechListener = listener;
	}

	/**
	 * 启动语音识别
	 */
	public void startListening() {
		// Clear leftover text so a new session does not start with the previous session's words.
		mResultBuffer.setLength(0);
		mXfRecognizer.startListening(mRecoListener);
		// Fires if the recognizer goes quiet for 15 s; TimeoutHandler then shows the timeout
		// prompt and cancels every request.
		mTimeoutHandler.sendEmptyMessageDelayed(
				MSG_RECOGNIZE_TIMEOUT, REQUEST_TIMEOUT);
	}

	/**
	 * 停止语音识别
	 */
	public void stopListening() {
		// Stopping ends recording but keeps the audio already captured, so a final onResult can
		// still arrive.
		if ( isListening() ) {
			mXfRecognizer.stopListening();
		}
	}

	private void showUserText(String text) {
		if (mWuSpeechListener != null) {
			StringBuffer sb = new StringBuffer();
			// Wraps the text in Chinese quotation marks, e.g. 你好 becomes “你好”.
			sb.append("“").append(text).append("”");
			mWuSpeechListener.onTextResult(sb.toString());
		}
	}

	/**
	 * 处理识别得到的文字结果
	 */
	public void handleTextResult(String jsonResult) {
		// The raw text is shown before dispatching because the dispatcher's feedback may run
		// before this call returns.
		showUserText(jsonResult);
		mDispatcher.handleSpeechResult(jsonResult);
	}

	/**
	 * 初始化科大讯飞语音合成对象
	 */
	private void initXfSynthesizer(Context context) {
		mSpeechSynthesizer = WuSpeechFactory.createXfSynthesizer(context);
	}

	/**
	 * Empty text is ignored. The listener gets a quoted copy. When the local player returns true,
	 * neither the synthesizer nor a timeout is started; otherwise the timeout carries the text so
	 * TimeoutHandler can show it.
	 */
	private void speechSynthesize(String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		mLastSource = text;
		if (mWuSpeechListener != null) {
			mWuSpeechListener.onTalkResult(new ResultData("“" + mLastSource + "”"));
		}
		if (mLocalSoundPlayer.playSound(mLastSource, null)) {
			return;
		}
		Message msg = mTimeoutHandler
				.obtainMessage(MSG_SYNTHESIZE_TIMEOUT, text);
		mTimeoutHandler.sendMessageDelayed(msg, REQUEST_TIMEOUT);
		mSpeechSynthesizer.startSpeaking(text, mSynListener);
		// Start time read in onSpeakBegin to log how long synthesis took to begin.
		mSynthesizeStart = System.currentTimeMillis();
	}

	/**
	 * Unlike the String overload, the listener receives the ResultData unquoted, and empty words
	 * are not filtered here.
	 */
	private void speechSynthesize(ResultData data) {
		if (data == null) {
			return;
		}
		mLastSource = data.getResultWords();
		if (mWuSpeechListener != null) {
			mWuSpeechListener.onTalkResult(data);
		}
		if (mLocalSoundPlayer.playSound(mLastSource, null)) {
			return;
		}
		Message msg = mTimeoutHandler
				.obtainMessage(MSG_SYNTHESIZE_TIMEOUT, mLastSource);
		mTimeoutHandler.sendMessageDelayed(msg, REQUEST_TIMEOUT);
		mSpeechSynthesizer.startSpeaking(mLastSource, mSynListener);
		mSynthesizeStart = System.currentTimeMillis();
	}

	public void stopSpeak() {
		if (mSpeechSynthesizer != null && mSpeechSynthesizer.isSpeaking()) {
			mSpeechSynthesizer.stopSpeaking();
		}
		if (mLocalSoundPlayer != null) {
			mLocalSoundPlayer.stopPlay();
		}
	}

	/** 关闭所有进行中的请求 */
	public void cancelAllRequest() {
		if (mXfRecognizer != null && mXfRecognizer.isListening()) {
			mXfRecognizer.cancel();
		}
		if (mXfTextUnderstander != null && mXfTextUnderstander.isUnderstanding()) {
			mXfTextUnderstander.cancel();
		}
		stopSpeak();
		// A null token removes every pending message, so all kinds of timeout are disarmed
		// together.
		mTimeoutHandler.removeCallbacksAndMessages(null);
	}

	/** 是否正在录音中 */
	private boolean isListening() {
		return mXfRecognizer != null && mXfRecognizer.isListening();
	}

	/**
	 * 科大讯飞语音识别回调类
	 */
	private RecognizerListener mRecoListener = new RecognizerListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each callback carries a JSON fragment; only its parsed text is buffered.
			String text = JsonParser.parseIatResult(results.getResultString());
			// 判断结果是否为空
			if (!TextUtils.isEmpty(text)) {
				mResultBuffer.append(text);
			}
			// Re-arming on every fragment makes the 15 s measure silence since the last result,
			// not total session length.
			mTimeoutHandler.removeMessages(MSG_RECOGNIZE_TIMEOUT);
			mTimeoutHandler.sendEmptyMessageDelayed(
					MSG_RECOGNIZE_TIMEOUT, REQUEST_TIMEOUT);

			if (isLast) {
				// The session is over, so the timeout is disarmed before the final text is
				// handled.
				mTimeoutHandler.removeMessages(MSG_RECOGNIZE_TIMEOUT);
				String resultText = mResultBuffer.toString();
				// 结果为空则提示未检测到语音
				if (TextUtils.isEmpty(resultText)) {
					speechSynthesize(ThemeManager.getString(R.string.spch_feedback_no_speech));
					return;
				}
				// 处理识别得到的文字结果
				handleTextResult(resultText);
			}
		}

		public void onError(SpeechError error) {
			// The listener hears every error code first. Known codes are then answered with a
			// localized prompt, and any other code speaks the SDK's description if it has one.
			mTimeoutHandler.removeMessages(MSG_RECOGNIZE_TIMEOUT);
			int errorCode = error.getErrorCode();
			String feedback = error.getErrorDescription();
			if (mWuSpeechListener != null) {
				mWuSpeechListener.onError(errorCode, feedback);
			}
			if (errorCode == XF_RC_NO_SPEECH) {
				// 没有输入语音
				speechSynthesize(ThemeManager.getString(R.string.spch_feedback_no_speech));
				return;
			} else if (errorCode == XF_RC_NO_RECORD_PERMISSION) {
				// 没有录音权限
				speechSynthesize(ThemeManager.getString(R.string.spch_feedback_no_record_permission));
				return;
			} else if (errorCode == XF_RC_NO_NETWORK) {
				speechSynthesize(ThemeManager.getString(R.string.spch_feedback_no_network));
				return;
			}

			if (!TextUtils.isEmpty(feedback)) {
				speechSynthesize(feedback);
			}
			Log.Speech.e(error.getPlainDescription(true));
		}

		public void onVolumeChanged(int volume, byte[] data) {
			if (mWuSpeechListener != null) {
				mWuSpeechListener.onVolumeChanged(volume);
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}

		public void onBeginOfSpeech() {
			if (mWuSpeechListener != null) {
				mWuSpeechListener.onStart();
			}
		}

		public void onEndOfSpeech() {
			mTimeoutHandler.removeMessages(MSG_RECOGNIZE_TIMEOUT);
			// End of speech is re-armed rather than disarmed because the final result may still be
			// on its way.
			mTimeoutHandler.sendEmptyMessageDelayed(MSG_RECOGNIZE_TIMEOUT, REQUEST_TIMEOUT);
			if (mWuSpeechListener != null) {
				mWuSpeechListener.onEnd();
			}
		}
	};

	private class TimeoutHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The payload is the String given to obtainMessage, or null for empty messages.
			String feedback = (String) msg.obj;
			switch (msg.what) {
				case MSG_UNDERSTAND_TIMEOUT :
					if (!TextUtils.isEmpty(feedback)) {
						handleTextResult(feedback);
					}
					break;
				case MSG_RECOGNIZE_TIMEOUT:
					// A recognize timeout has no payload, so the timeout prompt is substituted and
					// control falls into the synthesize case to show it and cancel.
					feedback = ThemeManager.getString(R.string.spch_feedback_timeout);
					// fall through
				case MSG_SYNTHESIZE_TIMEOUT :
					if (!TextUtils.isEmpty(feedback) && mWuSpeechListener != null) {
						mWuSpeechListener.onTalkResult(new ResultData("“" + feedback + "”"));
					}
					cancelAllRequest();
					break;
				case MSG_SYNTHESIZE_SOUND_TIMEOUT :
					// The sound listener serves one playback: it is told of the timeout and then
					// dropped.
					if (mSoundPlayListener != null) {
						mSoundPlayListener.onTimeout();
						clearSoundPlaySettings();
						removeMessages(MSG_SYNTHESIZE_SOUND_TIMEOUT);
					}
					break;
			}
		}
	}

	/**
	 * Used for logging only: tryTimes and total give the running average start-up cost, e.g. costs
	 * of 300 and 500 ms log 400.0.
	 */
	private long mSynthesizeStart = 0;

	private int tryTimes;
	private long total = 0;

	/**
	 * 科大讯飞语音合成回调类
	 */
	private SynthesizerListener mSynListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
			if (mSoundPlayListener != null) {
				mSoundPlayListener.onStart();
			}
			long rel = System.currentTimeMillis() - mSynthesizeStart;
			Log.Speech.d("Synthesize cost:" + rel);
			tryTimes ++;
			total += rel;
			Log.Speech.d("合成" + tryTimes + "次平均耗时：" + total*1.0f/tryTimes);
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
									 String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			// While progress is strictly between 0 and 100, the synthesize timeout is pushed back
			// another 15 s, so it catches a stall rather than a long utterance.
			if (percent > 0 && percent < 100) {
				// 当合成过程中进度达到100%但结束事件超时时, 需要由超时事件来处理
				// 故做此处理
				if (mSoundPlayListener != null) {
					mTimeoutHandler.removeMessages(MSG_SYNTHESIZE_SOUND_TIMEOUT);
					Message msg = mTimeoutHandler.obtainMessage(MSG_SYNTHESIZE_TIMEOUT, mLastSource);
					mTimeoutHandler.sendMessageDelayed(msg, REQUEST_TIMEOUT);
				} else {
					mTimeoutHandler.removeMessages(MSG_SYNTHESIZE_TIMEOUT);
					Message msg = mTimeoutHandler.obtainMessage(MSG_SYNTHESIZE_TIMEOUT, mLastSource);
					mTimeoutHandler.sendMessageDelayed(msg, REQUEST_TIMEOUT);
				}
			}
			// At 100% playback is considered done, so the pending timeout is removed even if
			// onCompleted arrives late.
			if (percent == 100) {
				if (mSoundPlayListener != null) {
					mTimeoutHandler.removeMessages(MSG_SYNTHESIZE_SOUND_TIMEOUT);
				} else {
					mTimeoutHandler.removeMessages(MSG_SYNTHESIZE_TIMEOUT);
				}
			}
		}

		@Override
		public void onCompleted(SpeechError error) {
			// Disarm first so a timeout cannot fire after completion. A registered sound listener
			// is told of the finish and cleared; otherwise the speech listener learns the reply
			// has ended.
			if (mSoundPlayListener != null) {
				mTimeoutHandler.removeMessages(MSG_SYNTHESIZE_SOUND_TIMEOUT);
			} else {
				mTimeoutHandler.removeMessages(MSG_SYNTHESIZE_TIMEOUT);
			}
			String log = error == null ? "" : ", error:" + error.getPlainDescription(true);
			Log.Speech.d("onCompleted" + log);
			if (mSoundPlayListener != null) {
				mSoundPlayListener.onFinish();
				clearSoundPlaySettings();
			} else {
				if (mWuSpeechListener != null) {
					mWuSpeechListener.onEndOfSpeech();
				}
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};


	private void clearSoundPlaySettings() {
		mSoundPlayListener = null;
	}

	/**
	 * 释放所有资源
	 */
	public void release() {
		// All teardown depends on the local player being present. Pending requests are cancelled
		// before the SDK objects are destroyed, and the semantic engine is released last.
		if (mLocalSoundPlayer != null) {
			mLocalSoundPlayer.releaseAudio();
			cancelAllRequest();
			if (mXfRecognizer != null) {
				mXfRecognizer.destroy();
			}
			if (mXfTextUnderstander != null) {
				mXfTextUnderstander.destroy();
			}
			if (mSpeechSynthesizer != null) {
				mSpeechSynthesizer.destroy();
			}
			SemanticEngine.release();
		}
	}

	/**
	 * Callbacks for a single playback; the listener is cleared after onFinish or onTimeout.
	 */
	public interface SoundPlayListener {
		/**
		 * 播音开始
		 */
		void onStart();
		/**
		 * 播音结束
		 */
		void onFinish();
		/**
		 * 播音超时
		 */
		void onTimeout();
	}


}
