/*
 * Plays short spoken prompts that are stored as raw 16-bit PCM files in the app's assets, chosen
 * by an exact match on the prompt text. One shared instance maps prompt strings to asset names.
 * playSound looks the text up, stops any playback in progress, and starts a fresh worker thread
 * that streams the asset into an AudioTrack chunk by chunk. The track is built lazily on that
 * thread from the rate and channel set at construction (16000 Hz, mono) and is reused until
 * releaseAudio frees it. When the worker ends without being cancelled, it posts onFinish for the
 * current listener to the main thread.
 */
package com.galmevo.speech.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galmevo.wukit.tools.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * pcm音频播放类.
 */
public class PcmPlayer {
	/**
	 * The constructor replaces this default with 16000 before any track exists.
	 */
	public static final int DEF_SAMPLE_RATE = 44100;
	/**
	 * Built on the first getInstance call and then kept, so the Context given on later calls is
	 * ignored.
	 */
	private static PcmPlayer mInstance;
	private Context mAppContext;
	
	private HashMap<String, String> mVoiceNameMap;
	private AudioTrack mAudioTrack;
	private int  mChanneConfig = AudioFormat.CHANNEL_OUT_STEREO;  // 双声道
	/**
	 * Set only by createAudioTrack and zero until then; it is also the size of the read chunk in
	 * the play loop.
	 */
	private int  mMinBufferSize;  // 最小缓冲区大小
	private int  mSampleRate = DEF_SAMPLE_RATE;
	private PlayAudioThread mPlayAudioThread;
	private SoundPlayListener mListener = null;
	
	
	/*===================================================================*/
	//播放监听器
	public interface SoundPlayListener {
		void onStart();
		void onFinish();
	}
	
	// 主线程处理
	private Runnable mFinishRunner = new Runnable() {
		@Override
		public void run() {
			if (mListener != null) {
				mListener.onFinish();
			}
		}
	};
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * One thread is used per playback; mStarted is the cancel flag checked before each chunk is
	 * written.
	 */
	class PlayAudioThread extends Thread {
		private String mAudioFileName;
		private boolean mStarted;
		public PlayAudioThread(String audioFileName) {
			mAudioFileName = audioFileName;
		}
		
		@Override
		public synchronized void start() {
			super.start();
			mStarted = true;
		}
		
		/**
		 * The loop sees the cleared flag before the next write and returns, which skips the
		 * onFinish post.
		 */
		public synchronized void cancel() {
			mStarted = false;
			interrupt();
		}
		
		public synchronized boolean isStarted() {
			return mStarted;
		}
		
		@Override
		public void run() {
			InputStream in = null;
			try {
				if (!TextUtils.isEmpty(mAudioFileName)) {
					// Created on the worker thread, so setSampleRate or setChannel calls made
					// after the first play take effect only after releaseAudio or after
					// stopAudioTrack discards the track.
					if (mAudioTrack == null) {
						createAudioTrack();
					}
					
					mAudioTrack.play();
					long start_time = System.currentTimeMillis();

					in = mAppContext.getAssets().open(mAudioFileName);
					// In MODE_STREAM, write blocks until the chunk is queued, so this loop runs at
					// playback speed.
					byte[] audio_data = new byte[mMinBufferSize];
					int counts = -1;
					Log.Speech.d("file size:" + in.available());
					while ((counts = in.read(audio_data, 0, audio_data.length)) > 0) {
						if (isStarted()) {
							mAudioTrack.write(audio_data, 0, counts);
						} else {
							Log.Speech.d("PlayAudioThread interrupted...");
							return;
						}
					}
					
					Log.Speech.d("mAudioTrack.write use total time:" + (System.currentTimeMillis() - start_time));
					stopAudioTrack();
				} else {
					Log.Speech.d("PlayAudioThread invalid file name ...");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			mMainHandler.post(mFinishRunner);
			Log.Speech.d("PlayAudioThread complete...");
		}
	}
	
	/*===================================================================*/

	private PcmPlayer(Context context) {
		// The singleton keeps only the application context, so no Activity is held.
		this.mAppContext = context.getApplicationContext();
		
		loadAllAssetVoice();
		setToXfPcmConfig();
	}
	
	public static PcmPlayer getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new PcmPlayer(context);
		}
		
		return mInstance;
	}
	
	/**
	 * 按科大讯飞配置pcm格式.
	 */
	private void setToXfPcmConfig() {
		setSampleRate(16000);
		setChannel(1);
	}
	
	/**
	 * Keys must match the prompt text exactly, including punctuation; calling this again replaces
	 * the whole map.
	 */
	public void loadAllAssetVoice() {
		mVoiceNameMap = new HashMap<>();
		
		mVoiceNameMap.put("请讲……", "please_speak.pcm");
		mVoiceNameMap.put("网络连接发生异常。", "network_exception.pcm");
		mVoiceNameMap.put("请讲，我正在听...", "am_listening.pcm");
		mVoiceNameMap.put("连接超时", "connection_time_out.pcm");
		mVoiceNameMap.put("退出语音", "exit_speech.pcm");
		mVoiceNameMap.put("没有检查到网络。", "no_network_checked.pcm");
		mVoiceNameMap.put("当前家庭暂无设备。", "no_device_in_current_com.pcm");
		mVoiceNameMap.put("抱歉，我会更加努力的学习！", "sorry_i_will_learn_harder.pcm");
		mVoiceNameMap.put("抱歉，我没有听清楚，请大声一点好吗？", "sorry_please_louder.pcm");
	}
	/*===================================================================*/

	public void setSampleRate(int sample_rate) {
		mSampleRate = sample_rate;
	}
	
	/**
	 * 默认单声道
	 * @param channel 1:单声道  CHANNEL_OUT_MONO, 2:双声道 CHANNEL_OUT_STEREO
	 */
	public void setChannel(int channel) {
		// Any value other than 2 selects mono; for example 0 gives CHANNEL_OUT_MONO.
		switch (channel) {
		case 1:
			mChanneConfig = AudioFormat.CHANNEL_OUT_MONO;
			break;
		case 2:
			mChanneConfig = AudioFormat.CHANNEL_OUT_STEREO;
			break;
		default:
			mChanneConfig = AudioFormat.CHANNEL_OUT_MONO;
			break;
		}
	}
	/*===================================================================*/

	/**
	 * 构建AudioTrack
	 */
	private void createAudioTrack() {
		mMinBufferSize = AudioTrack.getMinBufferSize(mSampleRate, mChanneConfig, AudioFormat.ENCODING_PCM_16BIT);
		// Doubles the platform minimum, for example a minimum of 1280 bytes becomes a 2560-byte
		// track buffer and read chunk.
		mMinBufferSize = mMinBufferSize * 2;
		Log.Speech.d("mMinBufferSize = " + mMinBufferSize);
		
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
                mSampleRate, mChanneConfig,
                AudioFormat.ENCODING_PCM_16BIT, mMinBufferSize, AudioTrack.MODE_STREAM);
	}
	/*===================================================================*/
	
	/**
	 * 从asset读取音频文件在并播放.
	 * @param audio_file_name
	 */
	private void startPlay(String audio_file_name) {
		// stopPlay sets mPlayAudioThread to null and clears mListener, so every call builds a new
		// thread.
		stopPlay();
		
		if (mPlayAudioThread == null) {
			mPlayAudioThread = new PlayAudioThread(audio_file_name);
			mPlayAudioThread.start();
		}
		
		if (mListener != null) {
			mListener.onStart();
		}
	}
	/*===================================================================*/
	
	/**
	 * 播放音频文案
	 * @param voice_text
	 * @return 被匹配的文案中是否找到对应的本地音频文件:true 找到, false 未找到
	 */
	public boolean playSound(String voice_text, SoundPlayListener listener) {
		// Null, empty or unknown text returns false without touching playback that is already
		// running.
		if (!TextUtils.isEmpty(voice_text) && mVoiceNameMap.containsKey(voice_text)) {
			String audio_file_name = mVoiceNameMap.get(voice_text);
			
			if (audio_file_name != null) {
				Log.Speech.d("找到" + voice_text + ", 开始播放本地文件");
				startPlay(audio_file_name);
				
				// The listener is set after the thread starts, and onStart runs on the caller's
				// thread.
				mListener = listener;
				if (mListener != null) {
					mListener.onStart();
				}
				return true;
			} else {
				Log.Speech.d("未找到" + voice_text);
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * 停止播放.
	 */
	public void stopPlay() {
		if (mPlayAudioThread != null) {
			mPlayAudioThread.cancel();
			mPlayAudioThread = null;
		}
		
		stopAudioTrack();
		mListener = null;
	}
	
	/**
	 * Frees the native track; the next play builds a new one.
	 */
	public synchronized void releaseAudio() {
		stopPlay();
		if (mAudioTrack != null) {
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}
	
	/**
	 * 停止AudioTrack.
	 */
	private synchronized void stopAudioTrack(){
		// An uninitialized track is dropped so the next play creates a new one.
		if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {//确保AudioTrack正常初始化了
			mAudioTrack.stop();
		} else {
			mAudioTrack = null;
		}
	}
	
}
