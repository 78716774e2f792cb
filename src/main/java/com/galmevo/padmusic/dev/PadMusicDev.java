/*
 * Device object for the music pad. It reads everything from the PadMusicInfo it was built with and
 * sends commands through static native calls keyed by the device handle. Reads such as isPlaying,
 * getMusicStat and the group and song lookups accept a null record or null arrays and return
 * false, null or an empty result. Play state drives the list description, the swipe actions, the
 * attribute value and the scene snapshot, so all of these change together when mStat changes.
 */
package com.galmevo.padmusic.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.padmusic.R;
import com.galmevo.padmusic.data.ClibPadGroupItem;
import com.galmevo.padmusic.data.ClibPadMusicItem;
import com.galmevo.padmusic.data.ClibPadMusicStat;
import com.galmevo.padmusic.data.PadMusicInfo;
import com.galmevo.padmusic.ui.PadMusicControlFragment;
import com.galmevo.padmusic.ui.PadMusicDevShortFragment;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PadMusicDev extends WifiDev implements SceneDev {

    private PadMusicInfo mInfo;
    private EnhBitSet mSwipeBitSet;
    private DefaultDevSettingImpl mDevSetting;

    public PadMusicDev(PadMusicInfo info) {
        super(info);
        // Keeps its own typed reference to the same record passed to the base class, so every
        // getter reads that record.
        mInfo = info;
        mSwipeBitSet = new EnhBitSet();
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        // A null record yields null common info and a null digest instead of failing.
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public int getDevAttr() {
        // Returns 1 while playing and 2 otherwise; ctrlDevAttr takes the same two keys and calls
        // playMusic(true) or playMusic(false).
        return isPlaying() ? 1 : 2;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fm, int key, int value) {
        // Any key other than 1 or 2 leaves this default value and sends no command.
        int ret = -2;
        switch (key) {
        case 1:
            ret = this.playMusic(true);
            break;

        case 2:
            ret = this.playMusic(false);
            break;
        }

        return ret;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Cleared first because the same set is returned on every call. Action 17 is always
        // offered, while 12 or 13 is added only once stat data exists: 13 when playing, 12
        // otherwise.
        mSwipeBitSet.clear();
        mSwipeBitSet.set(17);
        if (checkDataValid()) {
            if (isPlaying()) {
                mSwipeBitSet.set(13);
            } else {
                mSwipeBitSet.set(12);
            }
        }
        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fm, int ctrlKey) {
        int ret;
        switch (ctrlKey) {
        case 12:
            ret = this.playMusic(true);
            break;

        case 13:
            ret = this.playMusic(false);
            break;

        default:
            // Keys other than 12 and 13, including 17, are handled by the base class.
            ret = super.doSwipeAction(fm, ctrlKey);
            break;
        }

        return ret;
    }

    @Override
    public int getIconRid() {
        return R.drawable.pdmc_dev_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.pdmc_dev_name;
    }

    @Override
    public int getMajorColorRid() {
        // A nonzero common status color takes precedence over the default main color.
        int commColor = getCommDevStatusRes(true);
        if (commColor != 0) {
            return commColor;
        }

        return R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Text is chosen in priority order: the common status string, then connecting while stat
        // is missing, then the song title if playing with a non-empty title, otherwise online.
        int strId = getCommDevStatusRes(false);
        if (strId != 0) {
            ssb.append(ThemeManager.getString(strId));
        } else if (!checkDataValid()) {
            ssb.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
        } else {
            String curMusic = getCurrentMusic();
            if (isPlaying() && !SysUtils.Text.isEmpty(curMusic)) {
                ssb.append(curMusic);
            } else {
                ssb.append(ThemeManager.getString(R.string.bsvw_comm_online));
            }
        }

        // 设置颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid()));
        // The whole text takes the color from getMajorColorRid, so a status color also tints the
        // song title.
        ssb.setSpan(colorSpan, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSetting == null) {
            mDevSetting = new DefaultDevSettingImpl();
        }
        // The instance is created only once, but its handle is set again on every call.
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean checked) {
        // Only a checked call records the analytics event and opens the control page; an unchecked
        // call returns false and does nothing.
        if (checked) {
            UserAnalysisAgent.Dev.padMusic(context);
            PadMusicControlFragment.showThisPage(context, getHandle());
            return true;
        }
        return false;
    }

    @Override
    public boolean showControlPage(BaseFragment fragment, boolean checked) {
        if (checked) {
            String curMusic = getCurrentMusic();
            // The short page opens only when a current song title exists; otherwise the base class
            // decides.
            if (!SysUtils.Text.isEmpty(curMusic)) {
                CmpgDevShortFragment.showThisPage(fragment, getHandle(), PadMusicDevShortFragment.class);
                return true;
            }
        }
        return super.showControlPage(fragment, checked);
    }

    @Override
    public boolean checkDataValid() {
        // Valid data also needs a stat snapshot, so a record without mStat is shown as still
        // connecting.
        return super.checkDataValid() && getMusicStat() != null;
    }

    @Override
    public @NonNull
    DevRanks getDevRank() {
        return DevRanks.MUSIC_PLAYER;
    }

    @Override
    public SceneDevJson getSceneData() {
        SceneDevJson dev = new SceneDevJson();
        dev.setDeviceName("audio_player");
        dev.setSn(getSn());
        ClibPadMusicStat stat = getMusicStat();
        // When there is no stat or nothing is playing, the result holds only a play config with
        // value 2 from mapOnoffToJson.
        if (stat == null || !isPlaying()) {
            dev.setConfigs(SceneDevJson.buildConfig("play", mapOnoffToJson(false)));
        } else {
            byte playModel = stat.getPlayMode();
            int groupId = stat.getPlayingGroupId();
            int model = ClibPadMusicStat.CHOOSE_TYPE_GROUP;
            // Single-track modes report a song choice under the default group id. Example: mode 2,
            // group 5, song 7 gives choose {1, 1, 7, 2}; mode 3 with the same ids gives {2, 5, 7,
            // 3}.
            if (playModel == ClibPadMusicStat.TYPE_MODE_ONCE
                    || playModel == ClibPadMusicStat.TYPE_MODE_LOOP) {
                model = ClibPadMusicStat.CHOOSE_TYPE_SONG;
                groupId = ClibPadGroupItem.DEFAULT_GROUP_ID;
            }
            dev.setConfigs(SceneDevJson.buildConfig("play", mapOnoffToJson(true)),
                    SceneDevJson.buildConfig("choose", new int[]{
                            model,
                            groupId,
                            stat.getPlayingMusicId(),
                            playModel,
                    }));
        }
        return dev;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.pdmc_colorful_dev_icon;
    }

    @Override
    public @NonNull
    CharSequence getShortDesc() {
        // Follows the same order as getMajorDesc, but uses the short status strings, has no
        // connecting case and applies no color.
        int strId = getShortDevStatusRes(false);
        if (strId != 0) {
            return ThemeManager.getString(strId);
        }

        String curMusic = getCurrentMusic();
        if (isPlaying() && !SysUtils.Text.isEmpty(curMusic)) {
            return curMusic;
        }

        return ThemeManager.getString(R.string.bsvw_comm_online);
    }

    //=========================================DEV ACTION========================================//
    @Nullable
    public ClibPadMusicStat getMusicStat() {
        return mInfo != null ? mInfo.mStat : null;
    }

    public boolean isPlaying() {
        return mInfo != null && mInfo.mStat != null && mInfo.mStat.isPlaying();
    }

    public int getAllMusicSize() {
        // Counts the whole song list, regardless of groups.
        if (mInfo != null && mInfo.mMusics != null) {
            return mInfo.mMusics.length;
        }
        return 0;
    }

    @Nullable
    private String getCurrentMusic() {
        // Returns the raw title, which may be null or empty; callers check it with isEmpty before
        // using it.
        return mInfo != null && mInfo.mStat != null
                ? mInfo.mStat.mPlayingMusic : null;
    }

    @Nullable
    public ClibPadGroupItem[] findAllGroupItems() {
        // Returns the stored array itself, not a copy.
        return mInfo != null && mInfo.mGroups != null
                ? mInfo.mGroups : null;
    }

    @Nullable
    public ClibPadGroupItem findGroupItem(int groupId) {
        if (mInfo != null && !SysUtils.Arrays.isEmpty(mInfo.mGroups)) {
            // Linear scan that returns the first group with a matching id, or null when there is
            // none.
            for (ClibPadGroupItem item : mInfo.mGroups) {
                if (item.getId() == groupId) {
                    return item;
                }
            }
        }
        return null;
    }

    @Nullable
    public ClibPadMusicItem[] findAllMusicItems() {
        // Returns the stored array itself, not a copy.
        return mInfo != null && mInfo.mMusics != null
                ? mInfo.mMusics : null;
    }

    @NonNull
    public List<ClibPadMusicItem> findAllMusicItems(int groupId) {
        // 先获取所有音乐
        List<ClibPadMusicItem> filterMusicList = new LinkedList<>();
        // Builds a new list on each call. Example: songs 9, 4, 7 and group 3 holding {9, 4} give
        // [4, 9]; the default group keeps all three; an unknown or empty group gives an empty
        // list.
        ClibPadMusicItem[] items = findAllMusicItems();
        filterMusicList.addAll(SysUtils.Arrays.asList(items));

        // 默认组保留所有音乐，其他组只保留该分组内的音乐
        if (groupId != ClibPadGroupItem.DEFAULT_GROUP_ID) {
            // 如果分组不存在，则直接返回空
            ClibPadGroupItem group = findGroupItem(groupId);
            if (group == null || SysUtils.Arrays.isEmpty(group.mMusicIds)) {
                // Clears the already-filled list so the caller gets an empty list rather than
                // null.
                filterMusicList.clear();
                return filterMusicList;
            }

            // 过滤出不在该分组内的音乐
            List<Integer> groupMusicIds = SysUtils.Arrays.asList(group.mMusicIds);
            // Removal goes through the iterator, as a list must while it is being traversed; the
            // stored arrays are left untouched.
            Iterator<ClibPadMusicItem> iterator = filterMusicList.iterator();
            while (iterator.hasNext()) {
                int musicId = iterator.next().getId();
                if (!groupMusicIds.contains(musicId)) {
                    iterator.remove();
                }
            }
        }

        // Sorted by ascending id after filtering, so the order does not depend on the order of the
        // stored array.
        Collections.sort(filterMusicList, new Comparator<ClibPadMusicItem>() {
            @Override
            public int compare(ClibPadMusicItem lhs, ClibPadMusicItem rhs) {
                return lhs.mId - rhs.mId;
            }
        });
        return filterMusicList;
    }

    public int removeMusic(int musicId) {
        // Each command below follows this pattern: a native call with getHandle(), then
        // KitRs.clibRsMap on the returned code.
        int rs = jniRemoveMusicItem(getHandle(), musicId);
        return KitRs.clibRsMap(rs);
    }

    public int createMusicGroup(String name) {
        int rs = jniCreateMusicGroup(getHandle(), name);
        return KitRs.clibRsMap(rs);
    }

    public int renameMusicGroup(int groupId, String name) {
        int rs = jniRenameMusicGroup(getHandle(), groupId, name);
        return KitRs.clibRsMap(rs);
    }

    public int removeMusicGroup(int groupId) {
        int rs = jniRemoveMusicGroup(getHandle(), groupId);
        return KitRs.clibRsMap(rs);
    }

    public int addMusicToGroup(int groupId, int[] musicIds) {
        int rs = jniAddItemToGroup(getHandle(), groupId, musicIds);
        return KitRs.clibRsMap(rs);
    }

    public int removeMusicFromGroup(int groupId, int[] musicIds) {
        int rs = jniRemoveItemFromGroup(getHandle(), groupId, musicIds);
        return KitRs.clibRsMap(rs);
    }

    public int playMusic(boolean isPlay) {
        int rs = jniPlayMusic(getHandle(), isPlay);
        return KitRs.clibRsMap(rs);
    }

    public int setPlayMode(byte mode) {
        int rs = jniSetPlayMode(getHandle(), mode);
        return KitRs.clibRsMap(rs);
    }

    public int setPlayObj(byte obj, int objId, int subObjId, String name) {
        int rs = jniSetPlayObj(getHandle(), obj, objId, subObjId, name);
        return KitRs.clibRsMap(rs);
    }

    public int setVolume(byte volume) {
        int rs = jniSetVolume(getHandle(), volume);
        return KitRs.clibRsMap(rs);
    }
    //=========================================DEV ACTION========================================//

    private static native int jniRemoveMusicItem(int handle, int musicId);

    private static native int jniCreateMusicGroup(int handle, String name);

    private static native int jniRenameMusicGroup(int handle, int groupId, String name);

    private static native int jniRemoveMusicGroup(int handle, int groupId);

    private static native int jniAddItemToGroup(int handle, int groupId, int[] musicIds);

    private static native int jniRemoveItemFromGroup(int handle, int groupId, int[] musicIds);

    private static native int jniPlayMusic(int handle, boolean start);

    private static native int jniSetPlayMode(int handle, byte mode);

    private static native int jniSetPlayObj(int handle, byte playObj, int objId, int subObjId, String name);

    private static native int jniSetVolume(int handle, byte volume);


    @Override
    public String branchId() {
        return "branch.PadMusicDev";
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    /**
     * Maps on to 1 and off to 2, the values used in the scene play config.
     */
    private int mapOnoffToJson(boolean onoff) {
        return onoff ? 1 : 2;
    }
}
