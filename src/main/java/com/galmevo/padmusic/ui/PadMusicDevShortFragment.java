/*
 * Drives a three-button shortcut player for a PadMusicDev. The left and right buttons step to a
 * neighbouring song, the centre button toggles play and pause, and the title and button looks
 * follow the device's ClibPadMusicStat. updateDev must succeed first, because every handler reads
 * mPadMusicDev and mMusicStat without null checks. A step click builds the song list with
 * findCurrentPlayGroup, picks a neighbour by play mode, and sends it with setPlayObj. Only when
 * that call returns 0 is the song written into the local stat and the page redrawn with
 * refreshDevPageUi.
 */
package com.galmevo.padmusic.ui;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.shortcut.DevShortcutPlayFragment;
import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.padmusic.R;
import com.galmevo.padmusic.data.ClibPadMusicItem;
import com.galmevo.padmusic.data.ClibPadMusicStat;
import com.galmevo.padmusic.dev.PadMusicDev;
import com.galmevo.padmusic.theme.PadMusicThemeProvider;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PadMusicDevShortFragment extends DevShortcutPlayFragment {

    /**
     * Set only by updateDev and shared by every click handler and by refreshDevPageUi. mMusicStat
     * is edited in place after successful device calls, so the page reflects the change at once.
     */
    private PadMusicDev mPadMusicDev;
    private ClibPadMusicStat mMusicStat;

    /**
     * Resolved once in initField. mShadowColor is the shadow of an active step button, while
     * mIconColor and mShapeRid give the shadowless look that refreshDevPageUi uses for a step
     * button with nowhere to go.
     */
    private @ColorInt int mShadowColor;
    private @ColorInt int mIconColor;
    private int mShapeRid;

    /**
     * When dev is not a PadMusicDev the earlier fields are kept, so the result can still be true
     * from a previous device. It returns false if the device has no music stat.
     */
    @Override
    protected boolean updateDev(@NonNull BaseDev dev) {
        if (dev instanceof PadMusicDev) {
            mPadMusicDev = (PadMusicDev) dev;
            mMusicStat = mPadMusicDev.getMusicStat();
        }

        return mPadMusicDev != null && mMusicStat != null;
    }

    @Override
    protected void initField() {
        super.initField();
        mShadowColor = ThemeManager.getColor(BsvwThemeProvider.getProvider()
                .getMainColorShadowColor());
        mIconColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_bg_set,
                -1);
        mShapeRid = PadMusicThemeProvider.getProvider().getDisableShapeRid();
    }

    /**
     * Modes 1 and 2 only show a tip, modes 3 to 5 pick a song with changeToLastMusic, and any
     * other mode does nothing. A null pick, such as the first song in mode 3, shows the
     * not-supported tip without calling the device. The method always returns true.
     */
    @Override
    protected boolean onClickLeft() {
        switch (mMusicStat.getPlayMode()) {
            case 1:
            case 2:
                showShortMsgTips(ThemeManager.getString(R.string.pdmc_mode_not_support_control));
                break;
            case 3:
            case 4:
            case 5:
                ClibPadMusicItem item = changeToLastMusic();
                if (item != null) {
                    int ret = mPadMusicDev.setPlayObj(mMusicStat.getPlayObj(), item.getId(),
                            mMusicStat.getPlayingGroupId(), getObjName());
                    // Local state changes only after the device accepts the command with 0, so a
                    // failed call leaves the title and buttons as they were.
                    if (ret == 0) {
                        mMusicStat.setPlayMusicItem(item);
                        refreshDevPageUi();
                        showShortMsgTips(ThemeManager.getString(R.string.pdmc_playing_format, item.getName()));
                    } else {
                        showShortMsgTips(ThemeManager.getString(R.string.bsvw_comm_fail));
                    }
                } else {
                    showShortMsgTips(ThemeManager.getString(R.string.pdmc_state_not_support_control));
                }
                break;
        }
        return true;
    }

    /**
     * Toggles by the local isPlaying flag rather than asking the device. It then writes the new
     * state into mMusicStat (2 after a pause, 1 after a play) and swaps the centre icon, so the
     * page matches before any device update arrives. Nothing local changes on failure.
     */
    @Override
    protected boolean onClickCenter() {
        if (mMusicStat.isPlaying()) {
            int ret = mPadMusicDev.playMusic(false);
            if (ret == 0) {
                mMusicStat.mPlayStat = 2;
                setCenterRid(R.drawable.pdmc_icon_play, 0, -1);
                showShortMsgTips(ThemeManager.getString(R.string.pdmc_state_pause));
            } else {
                showShortMsgTips(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
        } else {
            int ret = mPadMusicDev.playMusic(true);
            if (ret == 0) {
                mMusicStat.setPlayStat((byte) 1);
                setCenterRid(R.drawable.pdmc_icon_pause, 0, -1);
                showShortMsgTips(ThemeManager.getString(R.string.pdmc_state_play));
            } else {
                showShortMsgTips(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
        }
        return super.onClickCenter();
    }

    /**
     * Mirror of onClickLeft using changeToNextMusic; in mode 3 the last song yields null and the
     * not-supported tip.
     */
    @Override
    protected boolean onClickRight() {
        switch (mMusicStat.getPlayMode()) {
            case 1:
            case 2:
                showShortMsgTips(ThemeManager.getString(R.string.pdmc_mode_not_support_control));
                break;
            case 3:
            case 4:
            case 5:
                ClibPadMusicItem item = changeToNextMusic();
                if (item != null) {
                    int ret = mPadMusicDev.setPlayObj(mMusicStat.getPlayObj(), item.getId(),
                            mMusicStat.getPlayingGroupId(), getObjName());
                    if (ret == 0) {
                        mMusicStat.setPlayMusicItem(item);
                        refreshDevPageUi();
                        showShortMsgTips(ThemeManager.getString(R.string.pdmc_playing_format, item.getName()));
                    } else {
                        showShortMsgTips(ThemeManager.getString(R.string.bsvw_comm_fail));
                    }
                } else {
                    showShortMsgTips(ThemeManager.getString(R.string.pdmc_state_not_support_control));
                }
                break;
        }
        return true;
    }

    /**
     * The name sent with setPlayObj is the playing album for object type 4 and the playing singer
     * for type 3. For other types it stays null before passing through stringNotNull.
     */
    private String getObjName() {
        byte objType = mMusicStat.getPlayObj();
        String objName = null;
        if (objType == 4) {
            objName = mMusicStat.getPlayingAlbum();
        } else if (objType == 3) {
            objName = mMusicStat.getPlayingSinger();
        }

        return SysUtils.Text.stringNotNull(objName);
    }

    /**
     * 切换到下一首音乐
     *
     * @return 下一首音乐的数据
     */
    private @Nullable ClibPadMusicItem changeToNextMusic() {
        // Order in the list from findCurrentPlayGroup decides what "next" means. An empty group
        // gives null, and a single-song group returns that song in every mode, even while it is
        // already playing.
        List<ClibPadMusicItem> list = findCurrentPlayGroup();
        if (SysUtils.Arrays.isEmpty(list)) {
            return null;
        }

        int size = list.size();
        if (size <= 1) {
            return list.get(0);
        }

        int curId = mMusicStat.getPlayingMusicId();
        // Mode 3 returns the song after the current one, or null when the current one is last or
        // absent. Mode 4 wraps from the last song to the first, mode 5 picks at random, and other
        // modes return null.
        switch (mMusicStat.getPlayMode()) {
            case 3:
                for (Iterator<ClibPadMusicItem> iterator = list.iterator(); iterator.hasNext(); ) {
                    ClibPadMusicItem item = iterator.next();
                    if (item.getId() == curId) {
                        if (iterator.hasNext()) {
                            return iterator.next();
                        }

                        break;
                    }
                }
                break;
            case 4:
                for (int i = 0; i < size; ++i) {
                    if (list.get(i).getId() == curId) {
                        if (i < size - 1) {
                            return list.get(i + 1);
                        } else { // 已经是最后一首，返回第一首
                            return list.get(0);
                        }
                    }
                }
                break;
            case 5:
                // 随机选取一首非当前播放的歌曲
                int index = (int) ((Math.random() * 10000) % (size - 1)) + 1;
                // index starts in 1..size-1 and counts down only on songs other than the current
                // one, so the loop returns the index-th non-current song. For ids [10, 20, 30, 40]
                // with 20 playing, the range is 1..3, and index 2 skips 20 and returns 30.
                for (ClibPadMusicItem item : list) {
                    if (item.getId() != curId) {
                        --index;
                    }

                    if (index == 0) {
                        return item;
                    }
                }
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * Backward twin of changeToNextMusic. In mode 3 it returns the song just before the current
     * one, null when the current one is first, and the last song when the current id is not in the
     * list. Mode 4 wraps from the first song to the last, and mode 5 uses the same random pick as
     * forward.
     */
    private @Nullable ClibPadMusicItem changeToLastMusic() {
        List<ClibPadMusicItem> list = findCurrentPlayGroup();
        if (SysUtils.Arrays.isEmpty(list)) {
            return null;
        }

        int size = list.size();
        if (size <= 1) {
            return list.get(0);
        }

        int curId = mMusicStat.getPlayingMusicId();
        switch (mMusicStat.getPlayMode()) {
            case 3:
                ClibPadMusicItem lastItem = null;
                for (ClibPadMusicItem item : list) {
                    if (item.getId() == curId) {
                        break;
                    } else {
                        lastItem = item;
                    }
                }
                return lastItem;
            case 4:
                for (int i = 0; i < size; ++i) {
                    if (list.get(i).getId() == curId) {
                        if (i > 0) {
                            return list.get(i - 1);
                        } else { // 已经是第一首，返回最后一首
                            return list.get(size - 1);
                        }
                    }
                }
                break;
            case 5:
                // 随机选取一首非当前播放的歌曲
                int index = (int) ((Math.random() * 10000) % (size - 1)) + 1;
                for (ClibPadMusicItem item : list) {
                    if (item.getId() != curId) {
                        --index;
                    }

                    if (index == 0) {
                        return item;
                    }
                }
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * 查找当前播放对象对应的歌曲列表
     */
    private @NonNull
    List<ClibPadMusicItem> findCurrentPlayGroup() {
        // Always a fresh list, empty for other object types. Type 1 takes every song and type 2
        // the songs of the playing group. Types 3 and 4 keep songs whose singer or album equals
        // the playing one exactly, in device order, and a blank singer or album yields an empty
        // list.
        List<ClibPadMusicItem> list = new ArrayList<>();
        byte objType = mMusicStat.getPlayObj();

        if (objType == 1) {
            ClibPadMusicItem[] items = mPadMusicDev.findAllMusicItems();
            if (!SysUtils.Arrays.isEmpty(items)) {
                list.addAll(SysUtils.Arrays.asList(items));
            }
        } else if (objType == 2) {
            int groupId = mMusicStat.getPlayingGroupId();
            list.addAll(mPadMusicDev.findAllMusicItems(groupId));
        } else if (objType == 3) {
            String singer = mMusicStat.getPlayingSinger();
            ClibPadMusicItem[] items = mPadMusicDev.findAllMusicItems();
            if (!SysUtils.Text.isEmpty(singer) &&
                    !SysUtils.Arrays.isEmpty(items)) {
                for (ClibPadMusicItem item : items) {
                    if (SysUtils.Text.equals(item.getSinger(), singer)) {
                        list.add(item);
                    }
                }
            }
        } else if (objType == 4) {
            String album = mMusicStat.getPlayingAlbum();
            ClibPadMusicItem[] items = mPadMusicDev.findAllMusicItems();
            if (!SysUtils.Text.isEmpty(album) &&
                    !SysUtils.Arrays.isEmpty(items)) {
                for (ClibPadMusicItem item : items) {
                    if (SysUtils.Text.equals(item.getAlbum(), album)) {
                        list.add(item);
                    }
                }
            }
        }

        return list;
    }

    /**
     * In mode 3 a step button takes the mShapeRid look without shadow when the current song sits
     * at that end of the group, matching the null picks of the step methods. For example, playing
     * the first song changes only the left button. Modes 4 and 5 keep both buttons normal, modes 1
     * and 2 never, and other modes leave the step buttons untouched.
     */
    @Override
    protected void refreshDevPageUi() {
        setTitleName(mMusicStat.getPlayingMusic());

        byte mode = mMusicStat.getPlayMode();
        setCenterRid(
                mMusicStat.isPlaying() ? R.drawable.pdmc_icon_pause : R.drawable.pdmc_icon_play,
                0, -1);

        switch (mode) {
            case 3:
                List<ClibPadMusicItem> list = findCurrentPlayGroup();
                if (!SysUtils.Arrays.isEmpty(list)) {
                    int curId = mMusicStat.getPlayingMusicId();
                    if (list.get(0).getId() == curId) {
                        setLeftRid(R.drawable.pdmc_icon_last, mShapeRid, mIconColor);
                        setLeftShadowColor(0);
                    } else {
                        setLeftRid(R.drawable.pdmc_icon_last, 0, -1);
                        setLeftShadowColor(mShadowColor);
                    }
                    if (list.get(list.size() - 1).getId() == curId) {
                        setRightRid(R.drawable.pdmc_icon_next, mShapeRid, mIconColor);
                        setRightShadowColor(0);
                    } else {
                        setRightRid(R.drawable.pdmc_icon_next, 0, -1);
                        setRightShadowColor(mShadowColor);
                    }
                } else {
                    setLeftRid(R.drawable.pdmc_icon_last, mShapeRid, mIconColor);
                    setLeftShadowColor(0);
                    setRightRid(R.drawable.pdmc_icon_next, mShapeRid, mIconColor);
                    setRightShadowColor(0);
                }
                break;

            case 4:
            case 5:
                setLeftRid(R.drawable.pdmc_icon_last, 0, -1);
                setLeftShadowColor(mShadowColor);
                setRightRid(R.drawable.pdmc_icon_next, 0, -1);
                setRightShadowColor(mShadowColor);
                break;

            case 1:
            case 2:
                setLeftRid(R.drawable.pdmc_icon_last, mShapeRid, mIconColor);
                setLeftShadowColor(0);
                setRightRid(R.drawable.pdmc_icon_next, mShapeRid, mIconColor);
                setRightShadowColor(0);
                break;
        }
    }
}
