/*
 * Lets the user tick songs for one group, then brings the group's membership on the device in line
 * with the ticks. initDatas seeds mOrgExistIds (the group at entry) and mChoosedIds (the working
 * selection) from the group's music ids. The row check listener and the select-all and select-none
 * buttons change only mChoosedIds, and refreshPageUi rebuilds the list from it. onClickComplete
 * compares the two sets: ids found only in the original are removed from the group, ids found only
 * in the selection are added, and then the page finishes.
 */
package com.galmevo.padmusic.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.padmusic.R;
import com.galmevo.padmusic.data.ClibPadGroupItem;
import com.galmevo.padmusic.data.ClibPadMusicItem;
import com.galmevo.padmusic.dev.PadMusicDev;
import com.galmevo.padmusic.ui.data.MusicItemData;
import com.galmevo.view.recyview.PaddingItemDecoration;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 修改专辑歌曲的页面.
 *
 */
public class PadMusicModifySongsFragment extends BaseListFragment {
    /** 专辑ID. */
    private static final String KEY_GROUP_ID = "k.group_id";
    private PadMusicDev mPadMusicDev;
    /**
     * Ids currently ticked. Because it is a set, ticking the same id again does not raise its
     * size, which isSelectAllMusic compares with the song count.
     */
    private Set<Integer> mChoosedIds = new HashSet<>();
    /**
     * Ids the group held when the page opened; it is filled only in initDatas and is the baseline
     * for the add and remove lists.
     */
    private Set<Integer> mOrgExistIds = new HashSet<>();
    private int mGroupId;
    /**
     * All-selected state last drawn in the title bar, kept so that refreshTitleBar rebuilds the
     * button only when this state flips.
     */
    private boolean mHasSelectAll = false;

    /**
     * 显示该页面.
     *
     * @param context the context
     * @param handle the handle
     * @param groupId 专辑ID
     */
    public static void showThisPage(Context context, int handle, int groupId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        bundle.putInt(KEY_GROUP_ID, groupId);
        SimpleActivity.startFragment(context, PadMusicModifySongsFragment.class, bundle);
    }

    @Override
    protected void initField() {
        mGroupId = mExtra.getInt(KEY_GROUP_ID);
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.pdmc_chose_song_title));
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(baseDev instanceof PadMusicDev)) {
            return false;
        }
        mPadMusicDev = (PadMusicDev) baseDev;

        ClibPadGroupItem groupItem = mPadMusicDev.findGroupItem(mGroupId);
        if (groupItem != null) {
            // A missing group, or one with no music ids, leaves both sets empty, so every song
            // starts unticked.
            int[] existMusicIds = groupItem.getMusicIds();
            // 有效的音乐ID
            if (!SysUtils.Arrays.isEmpty(existMusicIds)) {
                mOrgExistIds.addAll(SysUtils.Arrays.asList(existMusicIds));
                mChoosedIds.addAll(mOrgExistIds);
            }
        }
        // Forced because mHasSelectAll starts false and may already match, and the button must
        // still be drawn once.
        refreshTitleBar(true);

        return mPadMusicDev != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.pdmc_fragment_modify_songs);
    }

    @Override
    protected void initView() {
        super.initView();
        setOnClickListener(findViewById(R.id.btn_modify_complete));
        setItemDecoration(new PaddingItemDecoration(getContext()));
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.btn_modify_complete) {
            // click complete
            onClickComplete();
        }
    }

    private boolean isSelectAllMusic() {
        ClibPadMusicItem[] allMusicItems = mPadMusicDev.findAllMusicItems();
        // 没有歌曲，等同于非全选
        if (SysUtils.Arrays.isEmpty(allMusicItems)) {
            return false;
        }
        // Only counts are compared: 3 ticked ids against a 3-song library gives true, and 2
        // against 3 gives false. Which ids are ticked is not checked.
        return mChoosedIds.size() == allMusicItems.length;
    }

    private boolean selectAllMusic() {
        ClibPadMusicItem[] allMusicItems = mPadMusicDev.findAllMusicItems();
        // 没有歌曲，无法全选
        if (!SysUtils.Arrays.isEmpty(allMusicItems)) {
            for (ClibPadMusicItem musicItem: allMusicItems) {
                // Adds to the set rather than replacing it, so ids that are already ticked stay as
                // they are.
                mChoosedIds.add(musicItem.getId());
            }
            return true;
        }
        return false;
    }

    private boolean selectNoneMusic() {
        ClibPadMusicItem[] allMusicItems = mPadMusicDev.findAllMusicItems();
        // 没有歌曲，无法取消全选
        if (!SysUtils.Arrays.isEmpty(allMusicItems)) {
            // Clears every tick, including those seeded from the group, so completing afterwards
            // removes those songs from the group.
            mChoosedIds.clear();
            return true;
        }
        return false;
    }

    /**
     * clearRightAdded runs before each add, so the bar holds one button: select-none while
     * everything is ticked, select-all otherwise.
     */
    private void refreshTitleBar(boolean force) {
        // 跟随歌曲被选择，更新标题栏的显示
        boolean hasSelectAllMusic = isSelectAllMusic();
        // 强制刷新，或选择状态改变
        if (force || mHasSelectAll != hasSelectAllMusic) {
            mHasSelectAll = hasSelectAllMusic;

            mCtrlBarHelper.clearRightAdded();
            if (mHasSelectAll) {
                mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_select_none, mSelectNoneListener);
            } else {
                mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_select_all, mSelectAllListener);
            }
        }
    }

    private void onClickComplete() {
        // 删除设备端，但是本地没有选择的ID
        List<Integer> listDel = new ArrayList<>(mOrgExistIds);
        listDel.removeAll(mChoosedIds);
        if (!SysUtils.Arrays.isEmpty(listDel)) {
            int del = mPadMusicDev.removeMusicFromGroup(mGroupId, SysUtils.Arrays.toIntArray(listDel));
            // A failed remove shows an alert, but the add step still runs and the page still
            // finishes.
            if (del != 0) {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
            Log.Fragment.d("remove items from group, ids = %s, ret = %d.", listDel, del);
        }

        // 本地选择的ID，但是设备没有的ID
        List<Integer> listAdd = new ArrayList<>(mChoosedIds);
        listAdd.removeAll(mOrgExistIds);
        if (!SysUtils.Arrays.isEmpty(listAdd)) {
            int add = mPadMusicDev.addMusicToGroup(mGroupId, SysUtils.Arrays.toIntArray(listAdd));
            if (add != 0) {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
            Log.Fragment.d("add items from group, ids = %s, ret = %d.", listAdd, add);
        }

        ActivityManager.getInstance().findFragment(PadMusicModifyGroupFragment.class);
        ActivityManager.getInstance().findFragment(PadMusicGroupEditFragment.class);
        finish();
    }

    /**
     * Runs when a row's check state changes; only ALL_CHECKED counts as ticked, and any other
     * state removes the id.
     */
    private ICheckListener mCheckListener = new ICheckListener() {

        @Override
        public void onChecked(@NonNull ICheckStateSet checkStateSet) {
            if (checkStateSet instanceof MusicItemData) {
                MusicItemData musicItemData = (MusicItemData) checkStateSet;
                if (musicItemData.getChecked() == CheckState.ALL_CHECKED) {
                    // 选中
                    mChoosedIds.add(musicItemData.mId);
                } else {
                    // 取消选中
                    mChoosedIds.remove(musicItemData.mId);
                }
                // 更新标题栏
                refreshTitleBar(false);
                // 更新选择按钮
                musicItemData.notifyDataChanged();
            }
        }
    };

    /**
     * Neither button listener touches the title bar itself: the select helper changes mChoosedIds,
     * and refreshPageUi calls refreshTitleBar(false), which sees the flipped state and swaps the
     * button.
     */
    private View.OnClickListener mSelectAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectAllMusic()) {
                // 内部实现了刷新标题栏，外部只需要刷新listview
                refreshPageUi();
            }
        }
    };

    private View.OnClickListener mSelectNoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectNoneMusic()) {
                // 内部实现了刷新标题栏，外部只需要刷新listview
                refreshPageUi();
            }
        }
    };

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List list = new ArrayList<>();

        // musicItem
        ClibPadMusicItem[] musicItems = mPadMusicDev.findAllMusicItems();
        if (!SysUtils.Arrays.isEmpty(musicItems)) {
            for (ClibPadMusicItem musicItem : musicItems) {
                MusicItemData musicItemData = new MusicItemData(musicItem);
                musicItemData.type = 2;
                musicItemData.setCheckListener(mCheckListener);
                // Each row's check state is rebuilt from mChoosedIds every time, so the list
                // always matches the set after select-all or select-none.
                musicItemData.setChecked(mChoosedIds.contains(musicItem.getId())
                        ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
                list.add(musicItemData);
            }
        }

        // Not forced, so the title button changes only when the all-selected state has flipped.
        refreshTitleBar(false);
        updateListDatas(list);
    }
}
