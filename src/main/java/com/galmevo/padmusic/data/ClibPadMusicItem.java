/*
 * Holds one song's id, title, singer, album and total time. Singer and album are read through
 * stringNotNull, while the title is returned exactly as stored.
 */
package com.galmevo.padmusic.data;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 音乐信息结构体
 */
public class ClibPadMusicItem implements Cloneable {

    /**
     * 音乐ID
     */
    public int mId;
    /**
     * 音乐名称
     */
    public String mName;
    /**
     * 歌手名称
     */
    public String mSinger;
    /**
     * 专辑名称
     */
    public String mAlbum;
    /**
     * 总时长
     */
    public int mTotalTime;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getSinger() {
        return SysUtils.Text.stringNotNull(mSinger);
    }

    public String getAlbum() {
        return SysUtils.Text.stringNotNull(mAlbum);
    }

    public int getTotalTime() {
        return mTotalTime;
    }

    @Override
    protected ClibPadMusicItem clone() throws CloneNotSupportedException {
        // Every field is an int or a String, so this field-by-field copy shares no mutable state
        // with the original.
        return (ClibPadMusicItem) super.clone();
    }

    /** 成员顺序，请保证切勿变动顺序 */
    public static String[] memberSequence() {
        // The names follow the field declaration order above and must match those field names
        // exactly.
        return new String[] {"mId", "mName", "mSinger", "mAlbum", "mTotalTime"};
    }
}
