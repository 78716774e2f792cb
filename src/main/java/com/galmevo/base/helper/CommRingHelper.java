/*
 * Keeps ringtone data and preview playback for the app in one lazily created instance. Creating it
 * starts a background thread that fills two lists: the bundled raw-resource rings, each probed
 * with a MediaPlayer for its length, then device audio from MediaStore's internal store whose path
 * contains "notifications". When a handler has been set, each added item sends that handler a
 * message carrying TYPE_DEFAULT_RINGS or TYPE_LOCAL_RINGS. A single shared MediaPlayer plays
 * previews; each play resets it, sets the new source and starts it once asynchronous preparation
 * finishes. Each device's original ring is stored in the default database under the column c_sn,
 * and stream volumes are read and set through AudioManager.
 */
package com.galmevo.base.helper;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;
import com.galmevo.base.R;
import com.galmevo.base.cmpg.CmpgRingChoseFragment;
import com.galmevo.base.entity.RingItem;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.thread.BaseThread;
import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommRingHelper {
	/**
	 * 默认提供的铃声，加载后通过handler通知
	 */
	public static final int TYPE_DEFAULT_RINGS = 0x01;
	/**
	 * 用户手机的本地铃音，加载后通过handler通知
	 */
	public static final int TYPE_LOCAL_RINGS = 0x02;

	private static final String DEFAULT_INIT_LOCAL_RESOURCE_THREAD = "LoadRingResource-Thread";

	/**
	 * The background thread appends to these lists while callers may already be iterating them
	 * through the getters; copy-on-write lets readers iterate without locking.
	 */
	private CopyOnWriteArrayList<RingItem> mDefaultRingsList = new CopyOnWriteArrayList<RingItem>();
	private CopyOnWriteArrayList<RingItem> mLocalRingsList = new CopyOnWriteArrayList<RingItem>();
	// 当前正在播放
	private MediaPlayer mMediaPlayer = null;
	private AudioManager mAudioManager = null;

	// 异步线程初始化数据后更新数据给地客户端
	private Handler mHandler = null;
	/**
	 * Database store for RingItem rows, keyed by the c_sn column in the queries below.
	 */
	private IDBStore mRingDbHelper = null;

	private static CommRingHelper sInstance = null;

	private CommRingHelper() {
		mAudioManager = (AudioManager) ShareData.sAppContext.getSystemService(Context.AUDIO_SERVICE);
		mRingDbHelper = StoreManager.getInstance().getDefaultDataBaseInterface();

		mMediaPlayer = new MediaPlayer();

		// Default rings load before local rings, on a thread named by the constant so that
		// releaseAll can terminate it by that name.
		ThreadManager.getInstance().execute(new BaseThread(DEFAULT_INIT_LOCAL_RESOURCE_THREAD) {
			@Override
			public void doTask() throws Exception {
				initDefaultRings();
				initLocalRings();
			}
		});
	}

	/**
	 * The second null check inside the lock stops two racing first callers from both constructing
	 * an instance and both starting a load thread.
	 */
	public static CommRingHelper getInstance() {
		if (sInstance == null)
			synchronized (CommRingHelper.class) {
				if (sInstance == null) sInstance = new CommRingHelper();
			}
		return sInstance;
	}

	/** 默认铃音列表 */
	public List<RingItem> getDefaultRings() {
		// Returns the live list rather than a copy, so callers see items as the loader appends
		// them.
		return mDefaultRingsList;
	}

	/** 手机系统铃音列表 */
	public List<RingItem> getSystemRings() {
		// Returns the list that initLocalRings fills from MediaStore.
		return mLocalRingsList;
	}

	/**
	 * 设置handler，初始化后的资源加载异步更新界面
	 * @param handler 接收加载通知的handler
	 */
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * 获取默认铃音的Uri
	 */
	public Uri getDefaultUri() {
		Uri uri = null;
		try {
			uri = RingtoneManager.getActualDefaultRingtoneUri(ShareData.sAppContext, RingtoneManager.TYPE_NOTIFICATION);
		} catch (Exception e) {e.printStackTrace(); }
		// Falls back to a bundled raw ring when the system has no default notification sound or
		// the lookup threw.
		if (uri == null) {
			uri = Uri.parse("android.resource://" + BsLogicUtils.Apk.getAppPackageName() + "/" + R.raw.bsvw_ring_one_311);
		}
		return uri;
	}

	/**
	 * 获取设备原本铃声
	 * @param sn 设备sn
	 * @return 返回手机提示音铃声对像
	 */
	public RingItem getRingItemBySn(long sn) {
		// Returns the first stored RingItem whose c_sn column equals sn.
		return (RingItem) mRingDbHelper.findFirst(Selector.from(RingItem.class).expr("c_sn", "=", Long.valueOf(sn)));
	}

	/**
	 * 保存设备原本铃声
	 * @param sn 设备sn
	 * @param ringOld 原本铃声
	 */
	public boolean saveRingItem(long sn, RingItem ringOld) {
		// Deleting this sn's rows first means repeated saves for one sn leave no older rows
		// behind; only the save result is returned.
		removeRingItem(sn);
		return mRingDbHelper.save(ringOld);
	}

	public List<String> getAllRingUri() {
		// Different rows may share a uri, so the set keeps each uri once; two devices saved with
		// the same uri yield one entry.
		Set<String> uriSet = new HashSet<>();
		// findall保证铃声不一样，但uri重复，需要再做去重
		List<RingItem> ringList = mRingDbHelper.findAll(RingItem.class);
		if (!SysUtils.Arrays.isEmpty(ringList)) {
			for (RingItem ring : ringList) {
				if (ring != null && !SysUtils.Text.isEmpty(ring.uri)) {
					uriSet.add(ring.uri);
				}
			}
		}

		// The order comes from the HashSet, so callers must not rely on it.
		return new LinkedList<String>(uriSet);
	}

	/**
	 * 删除设备原本铃声
	 * @param sn 设备sn
	 */
	public boolean removeRingItem(long sn) {
		return mRingDbHelper.deleteAll(RingItem.class,
				WhereBuilder.b("c_sn", "=", Long.valueOf(sn)));
	}

	/**
	 * 获取最大音量
	 *
	 * @param streamType {@link AudioManager}
	 */
	public int getMaxVolume(int streamType) {
		return mAudioManager.getStreamMaxVolume(streamType);
	}

	/**
	 * 获取当前音量
	 *
	 * @param streamType {@link AudioManager}
	 */
	public int getVolume(int streamType) {
		return mAudioManager.getStreamVolume(streamType);
	}

	/**
	 * 增加音量
	 *
	 * @param streamType {@link AudioManager}
	 * @param add
	 */
	public void addVolume(int streamType, int add) {
		int current = getVolume(streamType);
		int max = getMaxVolume(streamType);

		current += add;
		// Clamps at the stream maximum: current 5, max 7, add 4 gives 7.
		if (current > max) {
			current = max;
		}
		setVolume(streamType, current);
	}

	/**
	 * 减少音量
	 *
	 * @param streamType {@link AudioManager}
	 * @param sub
	 */
	public void subVolume(int streamType, int sub) {
		int current = getVolume(streamType);

		current -= sub;
		// Clamps at zero: current 2, sub 5 gives 0.
		if (current < 0) {
			current = 0;
		}
		setVolume(streamType, current);
	}

	/**
	 * 设置音量
	 *
	 * @param streamType {@link AudioManager}
	 * @param value
	 */
	public void setVolume(int streamType, int value) {
		// Flags of 0 change the volume without showing the system volume UI or playing a feedback
		// sound.
		mAudioManager.setStreamVolume(streamType, value, 0);
	}

	public void releaseMediaPlay() {
		// Resets only while playing; an idle player is left as it is.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.reset();
		}
	}

	/**
	 * 释放资源 终止正在运行的线程
	 */
	public void releaseAll() {
		// Stops the loader, frees the player and drops the handler, so later load progress sends
		// no messages; the play methods create a new player when this one is null.
		ThreadManager.getInstance().terminate(DEFAULT_INIT_LOCAL_RESOURCE_THREAD);
		releaseMediaPlay();
		if (mMediaPlayer != null) mMediaPlayer.release();
		mMediaPlayer = null;
		mHandler = null;
	}

	/**
	 * 播放普通铃音
	 * @param res 资源本地路径
	 * @param listener 播放监听器，可为空
	 */
	public void playNormalRings (String res, OnCompletionListener listener) {
		try {
			if (mMediaPlayer == null) mMediaPlayer = new MediaPlayer();
			// Reset returns the player to the idle state, which setDataSource requires when it was
			// used before.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(ShareData.sAppContext, Uri.parse(res));
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {mMediaPlayer.start(); }
			});
			// With no listener, the player resets itself on completion so it is idle for the next
			// play; a caller's listener replaces that reset.
			if (listener == null) {
				mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {mMediaPlayer.reset(); }
				});
			} else {
				mMediaPlayer.setOnCompletionListener(listener);
			}
		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放默认铃音
	 * @param res 资源本地路径
	 * @param listener 播放监听器，可为空
	 */
	public void playDefaultRings(Uri res, OnCompletionListener listener) {
		try {
			if (mMediaPlayer == null) mMediaPlayer = new MediaPlayer();
			mMediaPlayer.reset();
			Uri uri = null;
			try {
				// The system's default notification sound takes precedence; res is used only when
				// that lookup returns null or throws.
				uri = RingtoneManager.getActualDefaultRingtoneUri(ShareData.sAppContext, RingtoneManager.TYPE_NOTIFICATION);
			} catch (Exception e) {e.printStackTrace(); }
			if (uri == null) mMediaPlayer.setDataSource(ShareData.sAppContext, res);
			else mMediaPlayer.setDataSource(ShareData.sAppContext, uri);
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {mMediaPlayer.start(); }
			});
			if (listener == null) {
				mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {mMediaPlayer.reset(); }
				});
			} else {
				mMediaPlayer.setOnCompletionListener(listener);
			}
		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放默认铃声
	 * @param res 资源本地路径
	 * @param listener 播放监听器，可为空
	 */
	public void playDefaultRings(String res, OnCompletionListener listener) {
		// Parses the string into a Uri and plays it through the Uri overload.
		playDefaultRings(Uri.parse(res), listener);
	}

	/**
	 * 播放默认铃声 来自系统资源
	 * @param listener
	 */
	public void playDefaultRings(OnCompletionListener listener) {
		// Plays the default notification sound, or the bundled fallback from getDefaultUri when
		// there is none.
		Uri uri = getDefaultUri();
		playDefaultRings(uri, listener);
	}

	/**
	 * 跳转到铃声选择页面
	 * @param fragment 触发来源页面
	 * @param type 触发来源类型
	 * @param compat 触发来源兼容子类型
	 */
	public void gotoRingChosePage(BaseFragment fragment, int type, long compat) {
		CmpgRingChoseFragment.showThisPage(fragment, type, compat);
	}


	/**
	 * 初始化默认提供的铃声路径
	 */
	@SuppressWarnings("deprecation")
	private void initDefaultRings() {
		// Clearing first keeps a repeat load from duplicating entries.
		mDefaultRingsList.clear();
		int[] rawids = {
				R.raw.bsvw_ring_beep,
				R.raw.bsvw_ring_one_311,
				R.raw.bsvw_ring_bbji,
				R.raw.bsvw_ring_dinlinlin,
				R.raw.bsvw_ring_a_o,
				R.raw.bsvw_ring_5s,
				R.raw.bsvw_ring_car,
				R.raw.bsvw_ring_bike,
				R.raw.bsvw_ring_2s,
				R.raw.bsvw_ring_dog,
				R.raw.bsvw_ring_warming,
				R.raw.bsvw_ring_alarm,
				R.raw.bsvw_ring_oh_no,
				R.raw.bsvw_ring_submarine_warming,
				R.raw.bsvw_ring_submarine_muster,
		};
		String[] names = null;
		MediaPlayer player = null;
		// 默认铃声的显示名称，与rawids一一对应
		names = ThemeManager.getStringArray(R.array.bsvw_comm_rings);

		// Iterates over the display names and indexes rawids in step, so the name array must not
		// have more entries than rawids; an extra name would throw ArrayIndexOutOfBoundsException,
		// which the catch does not cover.
		for (int i = 0; i < names.length; i++) {
			try {
				RingItem item = new RingItem();
				item.name = names[i];
				item.uri = "android.resource://" + BsLogicUtils.Apk.getAppPackageName() + "/" + rawids[i];
				player = new MediaPlayer();
				player.reset();
				player.setDataSource(ShareData.sAppContext, Uri.parse(item.uri));
				// Each resource is prepared synchronously only to read its duration, then released
				// right away.
				player.prepare();
				int len = player.getDuration();
				player.release();
				// A negative duration means the length could not be read, and that ring is left
				// out.
				if (len >= 0) {
					item.lenDesc = getRingLengthDesc(len);
					mDefaultRingsList.add(item);
					// Sends one message per ring added, so the handler may receive this type many
					// times during one load.
					notifyDataChanged(TYPE_DEFAULT_RINGS);
				}
			} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
				e.printStackTrace();
				if (player != null) player.release();
			}
		}
	}

	/**
	 * 手机本地铃声，需要读权限
	 */
	private void initLocalRings() {
		String[] MEDIA_PROJECTIONS = new String[] {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};
		Uri uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		Cursor cursor = ShareData.sAppContext.getContentResolver().query(uri, MEDIA_PROJECTIONS, null, null,
				MediaStore.Audio.Media.TITLE);
		// With no cursor the method returns before clearing, so any earlier list is kept.
		if (cursor == null) return;

		mLocalRingsList.clear();
		while (cursor.moveToNext()) {
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
			// Only entries whose file path contains "notifications" are kept.
			if (!TextUtils.isEmpty(path) && path.contains("notifications")) {
				RingItem item = new RingItem();
				item.name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
				item.uri = path;
				item.lenDesc = getRingLengthDesc(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));

				// Duplicates are skipped as judged by RingItem.equals.
				if (!mLocalRingsList.contains(item)) {
					mLocalRingsList.add(item);
					notifyDataChanged(TYPE_LOCAL_RINGS);
				}
			}
		}
		SysUtils.Close.closeIO(cursor);
	}

	private void notifyDataChanged(int type) {
		// Reading the field once into a local means a releaseAll that nulls mHandler between the
		// check and the send cannot cause a NullPointerException.
		Handler handler = mHandler;
		if (handler != null) {
			handler.sendEmptyMessage(type);
		}
	}

	/**
	 * Formats milliseconds as mm:ss; 65400 ms gives 65 s and "01:05", and 3600000 ms gives "60:00"
	 * because minutes are not capped.
	 */
	private String getRingLengthDesc(int lenMilliseconds) {
		int lenSeconds = lenMilliseconds / 1000;
		int mins = lenSeconds / 60;
		int secs = lenSeconds % 60;
		// Anything under one second would show "00:00", so it is shown as "00:01" instead.
		if (mins == 0 && secs == 0) {
			secs = 1;
		}
		return SysUtils.Text.format("%02d:%02d", mins, secs);
	}
}
