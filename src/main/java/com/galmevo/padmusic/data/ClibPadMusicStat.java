/*
 * Snapshot of the player: playback state, play mode, what is being played, volume, and the ids and
 * names of the current song and group. String reads go through stringNotNull, so callers always
 * get non-null text. setPlayMusicItem copies a song's id and title into the snapshot and marks it
 * as playing. The byte constants are the values stored in mPlayStat, mPlayMode and mPlayObj. The
 * CHOOSE_TYPE values tag the scene choose configuration that PadMusicDev builds.
 */
package com.galmevo.padmusic.data;

import android.support.annotation.NonNull;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 播放器类状态结构体
 */
public class ClibPadMusicStat implements Cloneable {


    /**
     * State for no playback at all, which isNone tests for; it is a separate value from
     * TYPE_STAT_STOP.
     */
    public static final byte TYPE_STAT_NONE = 0;
    /**
     * 播放状态：播放中
     */
    public static final byte TYPE_STAT_PLAYING = 1;
    /**
     * 播放状态：暂停
     */
    public static final byte TYPE_STAT_PAUSE = 2;
    /**
     * 播放状态：终止
     */
    public static final byte TYPE_STAT_STOP = 3;

    /**
     * Values held in mPlayObj and read back through getPlayObj.
     */
    public static final byte TYPE_OBJ_MUSIC = 1;
    public static final byte TYPE_OBJ_GROUP = 2;
    public static final byte TYPE_OBJ_SINGER_IN_GROUP = 3;
    public static final byte TYPE_OBJ_ALBUM_IN_GROUP = 4;

    /**
     * 播放模式：单曲播放
     */
    public static final byte TYPE_MODE_ONCE = 1;
    /**
     * 播放模式：单曲循环
     */
    public static final byte TYPE_MODE_LOOP = 2;
    /**
     * 播放模式：列表播放
     */
    public static final byte TYPE_MODE_LIST = 3;
    /**
     * 播放模式：列表循环
     */
    public static final byte TYPE_MODE_LIST_LOOP = 4;
    /**
     * 播放模式：随机播放
     */
    public static final byte TYPE_MODE_RANDOM = 5;

    /**
     * One above the highest mode value, TYPE_MODE_RANDOM (5).
     */
    public static final byte TYPE_MODE_MAX = 6;

    /**
     * 音乐播放状态
     */
    public byte mPlayStat;
    /**
     * 播放模式
     */
    public byte mPlayMode;
    /**
     * 播放对象
     */
    public byte mPlayObj;
    /**
     * 音量
     */
    public byte mVolume;
    /**
     * 播放中音乐ID
     */
    public int mPlayingMusicId;
    /**
     * 播放组ID
     */
    public int mPlayingGroupId;
    /**
     * 播放音乐名
     */
    public String mPlayingMusic;
    /**
     * 播放歌手名
     */
    public String mPlayingSinger;
    /**
     * 播放专辑名
     */
    public String mPlayingAlbum;

    /** 是否是播放状态 */
    public boolean isPlaying() {
        return mPlayStat == TYPE_STAT_PLAYING;
    }

    public boolean isNone() {
        return mPlayStat == TYPE_STAT_NONE;
    }

    public void setPlayStat(byte playType) {
        mPlayStat = playType;
    }

    /**
     * 获取播放模式
     */
    public byte getPlayMode() {
        return mPlayMode;
    }

    public byte getPlayObj() {
        return mPlayObj;
    }

    public void setPlayObj(byte playType) {
        mPlayObj = playType;
    }

    public int getPlayingMusicId() {
        return mPlayingMusicId;
    }

    public int getPlayingGroupId() {
        return mPlayingGroupId;
    }

    public void setPlayingGroupId(int playingGroupId) {
        this.mPlayingGroupId = playingGroupId;
    }

    public byte getVolume() {
        return mVolume;
    }

    /**
     * 获取当前播放的音乐名称
     */
    @NonNull
    public String getPlayingMusic() {
        return SysUtils.Text.stringNotNull(mPlayingMusic);
    }

    /**
     * 获取当前播放的歌手名称
     */
    @NonNull
    public String getPlayingSinger() {
        return SysUtils.Text.stringNotNull(mPlayingSinger);
    }

    /**
     * 获取当前播放的专辑名称
     */
    @NonNull
    public String getPlayingAlbum() {
        return SysUtils.Text.stringNotNull(mPlayingAlbum);
    }

    public void setPlayMusicItem(ClibPadMusicItem item) {
        // Only the id and title are copied. mPlayingSinger, mPlayingAlbum and the group id keep
        // their earlier values, and the state becomes playing, so isPlaying returns true
        // afterwards.
        this.mPlayingMusicId = item.getId();
        this.mPlayingMusic = item.getName();
        this.mPlayStat = TYPE_STAT_PLAYING;
    }

    @Override
    protected ClibPadMusicStat clone() throws CloneNotSupportedException {
        // Every field is a byte, int or String, so this field-by-field copy is independent of the
        // original.
        return (ClibPadMusicStat) super.clone();
    }


    /**
     * 选择方式
     */
    public static final int CHOOSE_TYPE_SONG = 1;
    /**
     * First element of the choose configuration in PadMusicDev.getSceneData: song for the
     * single-track modes, group for all other modes.
     */
    public static final int CHOOSE_TYPE_GROUP = 2;

    /** 成员顺序，请保证切勿变动顺序 */
    public static String[] memberSequence() {
        return new String[] {"mPlayStat", "mPlayMode", "mPlayObj", "mVolume",
                "mPlayingMusicId", "mPlayingGroupId", "mPlayingMusic", "mPlayingSinger", "mPlayingAlbum"};
    }

}
