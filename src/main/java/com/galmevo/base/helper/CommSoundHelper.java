/*
 * Plays short UI feedback sounds and vibrations from one lazily created instance. Creating it
 * reads the sound and vibration switches from the user config and starts a background thread that
 * loads one raw resource per TYPE_ constant into a SoundPool, mapping each type to the pool's
 * sound ID. playSound looks up the type, vibrates and/or plays it, stops the previous stream
 * first, and scales volume to the music stream's current level. It returns false while those
 * fields are still null. release frees the pool and clears the instance so that the next
 * getInstance builds a new one.
 */
package com.galmevo.base.helper;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.galmevo.base.R;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.thread.BaseThread;
import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.system.SysUtils;

public final class CommSoundHelper {
	// 声音资源表最大容量
	private final static int MAX_SOUND_SIZE = 15;

	// 普通点击按钮
	public final static int TYPE_NORMAL_PRESS = 1;
	// 空调关闭
	public final static int TYPE_AIRPLUG_OFF = 2;
	// 空调开启
	public final static int TYPE_AIRPLUG_ON = 3;
	// 空调操作
	public final static int TYPE_AIRPLUG_OPT = 4;
	// 报警
	public final static int TYPE_ALARM = 5;
	// 遥控器声音
	public final static int TYPE_RC_PRESS = 6;
	// 开关
	public final static int TYPE_EPLUG_SWITCH = 7;
	// 墙壁灯取色
	public final static int TYPE_LEDE_PICK_COLOR = 8;

	// 横向滑轮
	public final static int TYPE_HORIZONTAL_WHEEL_SOUD = 11;

	// 哔哔声
	public final static int TYPE_BEEP = 12;

	// 设备断电
	public final static int TYPE_NO_POWER = 13;

	private Context mContext = null;
	private AudioManager mAudioManager = null;
	private SoundPool mSoundPool = null;
	private SparseIntArray mSoundResMap = null;

	private boolean mHasSound = true;
	private boolean mHasVibrator = true;
	/**
	 * Default vibration pattern, used when callers pass none; only setVibratorTime replaces it.
	 */
	private long mVibratorTime[] = {20,20,50,50};

	private volatile static CommSoundHelper sInstance = null;

	// 上次播放正在的id ，用于播放前停止上次的声音
	private int mCurrentSoundId = 0;

	private CommSoundHelper(Context cxt) {
		// Keeps the application context, so the long-lived instance does not hold the context it
		// was given.
		mContext = cxt.getApplicationContext();
		mHasVibrator = ShareData.sUserConfigHelper.getVibrateEnable();
		mHasSound = ShareData.sUserConfigHelper.getVoiceEnable();
		ThreadManager.getInstance().execute(new BaseThread("LoadSoundResource-Thread") {
			@Override
			public void doTask() throws Exception {
				initSoundResource();
			}
		});
	}

	private void initSoundResource() {
		// The map and pool are assigned before any sound is loaded; during loading, playSound
		// finds no entry for types not yet added and returns false.
		mSoundResMap = new SparseIntArray(MAX_SOUND_SIZE);
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);

		// API 21 and later build the pool with music content attributes; older versions use the
		// constructor on STREAM_MUSIC.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			SoundPool.Builder mSoundPoolBuilder = new SoundPool.Builder();
			mSoundPoolBuilder.setMaxStreams(MAX_SOUND_SIZE);
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.build();
			mSoundPoolBuilder.setAudioAttributes(audioAttributes);
			mSoundPool = mSoundPoolBuilder.build();
		} else {
			mSoundPool = new SoundPool(MAX_SOUND_SIZE,
					AudioManager.STREAM_MUSIC, 1);
		}
	
		// load returns a sound ID that is later passed to play; the map stores it under the TYPE_
		// key.
		mSoundResMap.put(TYPE_NORMAL_PRESS, 
				mSoundPool.load(mContext, R.raw.bsvw_sound_normal, 1));
		mSoundResMap.put(TYPE_AIRPLUG_OFF, 
				mSoundPool.load(mContext, R.raw.bsvw_sound_air_power_off, 1));
		mSoundResMap.put(TYPE_AIRPLUG_ON, 
				mSoundPool.load(mContext, R.raw.bsvw_sound_air_power_on, 1));
		mSoundResMap.put(TYPE_AIRPLUG_OPT, 
				mSoundPool.load(mContext, R.raw.bsvw_sound_air_opt, 1));
		mSoundResMap.put(TYPE_ALARM, 
				mSoundPool.load(mContext, R.raw.bsvw_sound_alarm, 1));
		mSoundResMap.put(TYPE_RC_PRESS, 
				mSoundPool.load(mContext, R.raw.bsvw_sound_rc_key_pressed, 1));
		mSoundResMap.put(TYPE_EPLUG_SWITCH,
				mSoundPool.load(mContext, R.raw.bsvw_sound_eplug_switch, 1));
		mSoundResMap.put(TYPE_LEDE_PICK_COLOR,
				mSoundPool.load(mContext, R.raw.bsvw_sound_pickcolor, 1));
		mSoundResMap.put(TYPE_HORIZONTAL_WHEEL_SOUD,
				mSoundPool.load(mContext, R.raw.bsvw_sound_horizontal_wheel_soud, 1));
		mSoundResMap.put(TYPE_BEEP,
				mSoundPool.load(mContext, R.raw.bsvw_sound_beep, 1));
		mSoundResMap.put(TYPE_NO_POWER,
				mSoundPool.load(mContext, R.raw.bsvw_sound_no_power, 1));
		
	}
	
	public static CommSoundHelper getInstance() {
		return getInstance(ShareData.sAppContext);
	}

	/**
	 * The volatile field and the second check inside the lock ensure that only one instance and
	 * one loading thread are created.
	 */
	public static CommSoundHelper getInstance(Context cxt) {
		if (sInstance == null) {
			synchronized (CommSoundHelper.class) {
				if (sInstance == null) {
					sInstance = new CommSoundHelper(cxt);
				}
			}
		}

		return sInstance;
	}

	/**
	 * 设置声音和震动
	 * @param audio 声音
	 * @param vibrator 震动
	 */
	public void setAudioAndVibrator(boolean audio, boolean vibrator) {
		setAudio(audio);
		setVibrator(vibrator);
	}

	/**
	 * 设置声音
	 * @param audio
	 */
	public void setAudio(boolean audio) {
		mHasSound = audio;
	}

	/**
	 * 设置震动
	 * @param vibrator
	 */
	public void setVibrator(boolean vibrator) {
		mHasVibrator = vibrator;
	}

	public void setVibratorTime (long[] vibratorTime) {
		// A null or empty array keeps the current pattern; otherwise the array is copied, so later
		// changes to the caller's array have no effect.
		if (vibratorTime != null && vibratorTime.length > 0) {
			this.mVibratorTime = new long[vibratorTime.length];
			System.arraycopy(vibratorTime, 0, this.mVibratorTime, 0, vibratorTime.length);
		}
	}
	
	/**
	 * 默认播放和震动
	 * @param soundType {@link #TYPE_NORMAL_PRESS} ...
	 * @return 是否支持声音/震动
     */
	public boolean playSound (int soundType) {
		return playSound (soundType, mHasSound, mHasVibrator);
	}

	/**
	 * 仅仅默认播放震动
	 * @return 是否开启震动
     */
	public boolean playVibrator () {
		if (mHasVibrator) SysUtils.Vibrator.Vibrate(mContext, mVibratorTime, false);
		return mHasVibrator;
	}

	/**
	 * 播放声音和震动
	 * @param soundType {@link #TYPE_NORMAL_PRESS} ...
	 * @param sound 是否使用声音
	 * @param vibrator 是否使用震动
	 * @return 是否支持声音/震动
     */
	public boolean playSound(int soundType, boolean sound, boolean vibrator) {
		return playSound(soundType, sound, vibrator, mVibratorTime);
	}

	/**
	 * 播放声音和震动
	 * @param soundType {@link #TYPE_NORMAL_PRESS} ...
	 * @param sound 是否使用声音
	 * @param vibrator 是否使用震动
	 * @param vibratorTime 震动时间
	 * @return 是否成功播放
     */
	public boolean playSound(int soundType, boolean sound, boolean vibrator, long[] vibratorTime) {
		if (mSoundPool == null || mSoundResMap == null)
			return false;

		// Integer.MIN_VALUE marks a missing entry, such as types 9 and 10, which are never loaded.
		int resId = mSoundResMap.get(soundType, Integer.MIN_VALUE);
		// 没有这个类型的资源表,直接返回
		if (resId == Integer.MIN_VALUE)
			return false;
		
		if (vibrator) {
			SysUtils.Vibrator.Vibrate(mContext, vibratorTime, false);
		}
		
		// Vibration-only requests still count as success.
		if (!sound) {
			return true; 
		}
		
		// Stops the stream started by the previous call; before the first play the ID is 0.
		mSoundPool.stop(mCurrentSoundId);
		float actualVolume = (float) mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volumeCurrent = (float) mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Volume is the music stream's current level as a fraction of its maximum: current 6 of
		// max 15 gives 0.4 for both channels.
		final float volume = volumeCurrent / actualVolume;
		mCurrentSoundId = mSoundPool.play(resId, volume, volume, 1, 0, 1.0f);	
		
		return true;
	}

	public void release() {
		if (mSoundPool != null) {
			mSoundPool.release();
			// The map and instance are cleared only when a pool exists; a new getInstance then
			// builds a fresh pool.
			mSoundResMap.clear();
			sInstance = null;
		}
	}
}
