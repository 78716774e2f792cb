/*
 * Holds one music group: its id, its name and the ids of the songs in it, with reads of the name
 * and the song count that never return null.
 */
package com.galmevo.padmusic.data;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.padmusic.R;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 音乐分组信息结构体
 */
public class ClibPadGroupItem implements Cloneable {

    /** 默认分组ID，所有歌曲 */
    public static final short DEFAULT_GROUP_ID = 1;

    /**
     * 组ID
     */
    public int mId;
    /**
     * 组名称
     */
    public String mName;
    /**
     * 分组包含的音乐ID
     */
    public int[] mMusicIds;

    public int getId() {
        return mId;
    }

    public String getName() {
        // The default group always shows the localized all-music string and ignores mName; any
        // other group returns mName through stringNotNull.
        return mId == DEFAULT_GROUP_ID ?
                ThemeManager.getString(R.string.pdmc_all_music) :
                SysUtils.Text.stringNotNull(mName);
    }

    /**
     * 获取当前分组中所有音乐ID
     */
    @Nullable
    public int[] getMusicIds() {
        return mMusicIds;
    }

    /** 获取当前分组中所有音乐数量 */
    public int getMusicSize() {
        // A null id array counts as zero songs instead of failing.
        return mMusicIds != null ? mMusicIds.length : 0;
    }

    @Override
    protected ClibPadGroupItem clone() throws CloneNotSupportedException {
        return (ClibPadGroupItem) super.clone();
    }

    /** 成员顺序，请保证切勿变动顺序 */
    public static String[] memberSequence() {
        // The names follow the field declaration order above and must match those field names
        // exactly.
        return new String[] {"mId", "mName", "mMusicIds"};
    }

}
