/*
 * Shows the device's music groups as a two-column grid and lets the user rename a group, edit its
 * songs or delete it through a strip dialog. initDatas binds the PadMusicDev for mHandle, and
 * refreshPageUi rebuilds the grid from findAllGroupItems. Device events received while the page is
 * resumed trigger a fresh pull.
 */
package com.galmevo.padmusic.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.padmusic.R;
import com.galmevo.padmusic.data.ClibPadGroupItem;
import com.galmevo.padmusic.dev.PadMusicDev;
import com.galmevo.padmusic.ui.data.MusicGroupData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class PadMusicGroupEditFragment extends BaseListFragment implements KitEventHandler {

    /**
     * Used as the span count for both the GridLayoutManager and SimpleGridSpan.
     */
    private static final int GRID_ROW_NUM = 2;

    private PadMusicDev mPadMusicDev;

    /**
     * Starts the page in a SimpleActivity, with the handle passed under bf.k.handle, the same key
     * the other pages here use.
     */
    public static void showThisPage(Context context, int handle) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(context, PadMusicGroupEditFragment.class, args);
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.pdmc_edit_ablum_title));
    }

    /**
     * Returns false when the handle does not map to a PadMusicDev, and refreshPageUi(true) then
     * skips the rebuild.
     */
    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof PadMusicDev)) {
            return false;
        }

        mPadMusicDev = (PadMusicDev) dev;
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        setBackgroundColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_theme_bg, mMainColor));
        BaseRecyclerAdapter adapter = SimpleAdapterHelper.recyclerAdapter();
        setAdapter(adapter);

        GridLayoutManager manager = new GridLayoutManager(getContext(), GRID_ROW_NUM);
        manager.setSpanSizeLookup(new SimpleGridSpan(adapter, GRID_ROW_NUM));
        setLayoutManager(manager);
        setItemAnimator(null);
    }

    /**
     * Events 0 to 99 and 1700 to 1799 for this handle are registered on resume and dropped on
     * pause, so events refresh the grid only while the page is visible.
     */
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

    /**
     * With needPull the device is fetched again first; if that fails the page is left as it was.
     */
    @Override
    protected void refreshPageUi(boolean needPull) {
        if (needPull && !initDatas()) {
            return;
        } else {
            super.refreshPageUi(needPull);
        }
    }

    /**
     * The whole list is rebuilt each time, and an empty or missing group array gives an empty
     * grid. Every entry shares the one click listener.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List<MusicGroupData> groupDatas = new ArrayList<>();
        ClibPadGroupItem[] items = mPadMusicDev.findAllGroupItems();
        if (!SysUtils.Arrays.isEmpty(items)) {
            for (ClibPadGroupItem item : items) {
                MusicGroupData data = new MusicGroupData();
                data.groupId = item.getId();
                data.groupName = item.getName();
                data.mItemClickListener = mItemClickListener;
                groupDatas.add(data);
            }
        }

        updateListDatas(groupDatas);
    }

    /**
     * Instance fields are initialised during construction, so this listener exists before any
     * refresh hands it to the entries. Group 1 opens no dialog.
     */
    private IItemClickListener<MusicGroupData> mItemClickListener = new IItemClickListener<MusicGroupData>() {
        @Override
        public void onItemClick(View view, MusicGroupData data) {
            if (data.groupId != 1) {
                showClickDialog(data.groupId);
            }
        }
    };

    /**
     * The clicked text is compared with the same localised strings, so the three labels must
     * differ. Delete only reports failure; the grid is not rebuilt here and changes only on a
     * later refresh, such as one from a received event.
     */
    private void showClickDialog(final int groupId) {
        final StripDialogFragment sheet = DialogFactory.buildStripDialog(null,
                new String[]{
                        ThemeManager.getString(R.string.bsvw_edit_name),
                        ThemeManager.getString(R.string.pdmc_edit_song),
                        ThemeManager.getString(R.string.pdmc_delete_list)
                },
                new int[]{mMainColor, mMainColor, ThemeManager.getColor(R.color.comm_alarm_color)});
        // 设置点击监听
        sheet.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String text) {
                if (ThemeManager.getString(R.string.bsvw_edit_name).equals(text)) {
                    PadMusicModifyGroupFragment.showThisPage(getContext(), mHandle, groupId);
                } else if (ThemeManager.getString(R.string.pdmc_edit_song).equals(text)) {
                    PadMusicModifySongsFragment.showThisPage(getContext(), mHandle, groupId);
                } else if (ThemeManager.getString(R.string.pdmc_delete_list).equals(text)) {
                    int ret = mPadMusicDev.removeMusicGroup(groupId);
                    if (ret != 0) {
                        showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                    }
                    Log.Fragment.i("control remove music group ret = %d.", ret);
                }
            }
        });
        sheet.setColorCancel(ThemeManager.getColor(R.color.comm_gray));
        sheet.show(this);
    }

    /**
     * Events 1 to 4 and 1727 pull the device again and rebuild the grid; other registered events
     * are only logged.
     */
    @Override
    public void onKitEventReceived(int eventId, int handle, int errId) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errId);
        switch (eventId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 1727:
                refreshPageUi(true);
                break;
        }
    }
}
