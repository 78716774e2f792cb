/*
 * Holds a music group's id, name and song ids, and reports when it holds no songs.
 */
package com.galmevo.decouple.lnkg.data;

import java.io.Serializable;

/**
 * 联动音乐分组(专辑)
 */
public class LnkgMusicGroup implements Serializable {
    public int mId;
    public String mName;
    /**
     * 分组内的歌曲ID
     */
    public int[] mMusicIds;

    /**
     * @return 分组内是否没有歌曲
     */
    public boolean isEmpty() {
        // A null array also counts as empty.
        return mMusicIds == null || mMusicIds.length == 0;
    }
}
