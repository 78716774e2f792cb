/*
 * Lists the songs of one group whose singer or album contains a chosen text, marks the one now
 * playing, and starts playback of a tapped song on the PadMusicDev. showThisPage packs the handle,
 * group id, filter type and text into the page arguments, and initField reads them back. initDatas
 * binds the device and its music stat, both needed by refreshPageUi.
 */
package com.galmevo.padmusic.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.padmusic.R;
import com.galmevo.padmusic.data.ClibPadMusicItem;
import com.galmevo.padmusic.data.ClibPadMusicStat;
import com.galmevo.padmusic.dev.PadMusicDev;
import com.galmevo.padmusic.ui.data.MusicItemData;
import com.galmevo.view.recyview.PaddingItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PadMusicListFragment extends BaseListFragment implements KitEventHandler {
    private static final String KEY_CHOSE_TYPE = "k.chose_type";
    private static final String KEY_CHOSE_TEXT = "k.chose_text";
    private static final String KEY_GROUP_ID = "k.group_id";

    /**
     * Filter types for choseType. Any other value keeps every song of the group and plays with
     * object type 1.
     */
    public static final int TYPE_CHOSE_SINGER = 1;
    public static final int TYPE_CHOSE_ALBUM = 2;

    private PadMusicDev mPadMusicDev;
    private ClibPadMusicStat mPadMusicStat;
    private String mChoseText;
    private int mChoseType;
    private int mGroupId;

    public static void showThisPage(Context context, int handle, int groupId,
                                    int choseType, String choseText) {
        Bundle args = new Bundle();
        args.putBoolean("bf.k.st", true);
        args.putInt("bf.k.handle", handle);
        args.putInt(KEY_CHOSE_TYPE, choseType);
        args.putInt(KEY_GROUP_ID, groupId);
        args.putString(KEY_CHOSE_TEXT, choseText);
        SimpleActivity.startFragment(context, PadMusicListFragment.class, args);
    }

    @Override
    protected void initField() {
        // Missing arguments default to the singer filter and group 1.
        mChoseText = mExtra.getString(KEY_CHOSE_TEXT);
        mChoseType = mExtra.getInt(KEY_CHOSE_TYPE, TYPE_CHOSE_SINGER);
        mGroupId = mExtra.getInt(KEY_GROUP_ID, 1);
        mCtrlBarHelper.setTitle(SysUtils.Text.stringNotNull(mChoseText));
    }

    /**
     * Returns false when the handle is not a PadMusicDev or it has no music stat, and
     * refreshPageUi(true) then leaves the list as it was.
     */
    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof PadMusicDev)) {
            return false;
        }

        mPadMusicDev = (PadMusicDev) dev;
        mPadMusicStat = mPadMusicDev.getMusicStat();

        return mPadMusicStat != null;
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new PaddingItemDecoration(getContext()));
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void refreshPageUi(boolean needPull) {
        if (needPull && !initDatas()) {
            return;
        }

        super.refreshPageUi(needPull);
    }

    /**
     * An entry is flagged as playing when its id equals the stat's playing id, so the mark moves
     * only on a refresh.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List<MusicItemData> groupDatas = new ArrayList<>();
        List<ClibPadMusicItem> filterItems = filterMusicItems();
        if (!SysUtils.Arrays.isEmpty(filterItems)) {
            for (ClibPadMusicItem item : filterItems) {
                MusicItemData data = new MusicItemData(item);
                data.type = 1;
                data.mItemClickListener = mItemClickListener;
                data.mIsPlaying = (mPadMusicStat.getPlayingMusicId() == item.getId());
                groupDatas.add(data);
            }
        }

        updateListDatas(groupDatas);
    }

    private IItemClickListener<MusicItemData> mItemClickListener = new IItemClickListener<MusicItemData>() {
        @Override
        public void onItemClick(View view, MusicItemData data) {
            byte playObj;
            if (mChoseType == TYPE_CHOSE_ALBUM) {
                playObj = 4;
            } else if (mChoseType == TYPE_CHOSE_SINGER) {
                playObj = 3;
            } else {
                playObj = 1;
            }
            int ret = mPadMusicDev.setPlayObj(playObj, data.mId, mGroupId, mChoseText);
            if (ret != 0) {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
        }
    };

    /**
     * Removes non-matching songs in place through the iterator, which avoids the
     * ConcurrentModificationException that removing from the list inside the loop would raise.
     * Matching is by substring, so the text Lee keeps both Lee and Leeann.
     */
    private List<ClibPadMusicItem> filterMusicItems() {
        List<ClibPadMusicItem> filtered = mPadMusicDev.findAllMusicItems(mGroupId);
        if (!SysUtils.Arrays.isEmpty(filtered)) {
            for (Iterator<ClibPadMusicItem> iterator = filtered.iterator(); iterator.hasNext(); ) {
                ClibPadMusicItem item = iterator.next();
                if (mChoseType == TYPE_CHOSE_ALBUM) {
                    if (!item.getAlbum().contains(mChoseText)) {
                        iterator.remove();
                    }
                } else if (mChoseType == TYPE_CHOSE_SINGER) {
                    if (!item.getSinger().contains(mChoseText)) {
                        iterator.remove();
                    }
                }
            }
        }

        return filtered;
    }

    /**
     * Events 1 to 4, 1726 and 1727 pull the device again and rebuild the list; other registered
     * events are only logged.
     */
    @Override
    public void onKitEventReceived(int eventId, int handle, int errId) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errId);
        switch (eventId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 1726:
            case 1727:
                refreshPageUi(true);
                break;
        }
    }
}
