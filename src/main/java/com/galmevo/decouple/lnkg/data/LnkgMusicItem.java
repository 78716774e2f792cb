/*
 * Holds one song's id, name, album and length in seconds as a serializable record.
 */
package com.galmevo.decouple.lnkg.data;

import java.io.Serializable;

/**
 * 联动音乐歌曲项
 */
public class LnkgMusicItem implements Serializable {
    public int mId;
    public String mName;
    /**
     * 专辑名
     */
    public String mAlbum;
    /**
     * 时长(秒)
     */
    public long mDuration;
}
