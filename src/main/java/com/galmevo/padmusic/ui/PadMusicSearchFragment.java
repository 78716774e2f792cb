/*
 * Search page over the device's songs. Each edit in the box is trimmed into mSearchText and the
 * list is rebuilt, keeping only songs whose name, album or singer contains the text. initDatas
 * fetches the device and its play status, which is used to mark the playing row. Tapping a row
 * asks the device to play that song together with the current search text. From resume to pause
 * the page listens for device events, and for the events it handles it reruns initDatas and
 * rebuilds the list.
 */
package com.galmevo.padmusic.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.padmusic.R;
import com.galmevo.padmusic.data.ClibPadMusicItem;
import com.galmevo.padmusic.data.ClibPadMusicStat;
import com.galmevo.padmusic.dev.PadMusicDev;
import com.galmevo.padmusic.theme.PadMusicThemeProvider;
import com.galmevo.padmusic.ui.data.MusicItemData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面.
 *
 */
public class PadMusicSearchFragment extends BaseListFragment implements KitEventHandler {
    private PadMusicDev mPadMusicDev;
    private ClibPadMusicStat mMusicStat;
    /**
     * Trimmed search text; when it is empty, no filtering is applied.
     */
    private String mSearchText = "";
    private EditText mEdtText;

    public static void showThisPage(Context context, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(context, PadMusicSearchFragment.class, bundle);
    }

    @Override
    protected void initField() {
        // 不显示titlebar
        mCtrlBarHelper.setVisibility(false);
    }

    @Override
    protected void initView() {
        super.initView();

        // The search box and back button come from the page's own layout, because initField hides
        // the title bar.
        mEdtText = (EditText) findViewById(R.id.EditView_custom_title_title);
        setOnClickListener(findViewById(R.id.Button_custom_title_back));
        mEdtText.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so a query made only of whitespace shows every song.
                mSearchText = s.toString().trim();
                refreshPageUi();
            }
        });

        // 输入框样式切换
        mEdtText.setBackgroundResource(
                PadMusicThemeProvider.getProvider().getSearchShapeBg());

        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.pdmc_fragment_search);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.Button_custom_title_back) {
            finish();
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(baseDev instanceof PadMusicDev)) {
            return false;
        }
        mPadMusicDev = (PadMusicDev) baseDev;
        mMusicStat = mPadMusicDev.getMusicStat();

        // Setup fails when there is no play status, since refreshPageUi reads the playing id from
        // it.
        return mMusicStat != null;
    }

    @Override
    protected void refreshPageUi(boolean hasDropRefresh) {
        // Event-driven refreshes pass true, which reloads the device and status first; if that
        // reload fails, the list is left unchanged.
        if (hasDropRefresh && !initDatas()) {
            return;
        }
        super.refreshPageUi(hasDropRefresh);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List list = new ArrayList<>();

        // song item
        List<ClibPadMusicItem> cloudMusicItems = mPadMusicDev.findAllMusicItems(1);
        if (!SysUtils.Arrays.isEmpty(cloudMusicItems)) {
            for (ClibPadMusicItem musicItem : cloudMusicItems) {
                // 根据信息搜索
                if (!SysUtils.Text.isEmpty(mSearchText)
                        && !(musicItem.getName().contains(mSearchText)
                        || musicItem.getAlbum().contains(mSearchText)
                        || musicItem.getSinger().contains(mSearchText))) {
                    continue;
                }

                MusicItemData musicItemData = new MusicItemData(musicItem);
                musicItemData.type = 1;
                // The playing mark uses the status fetched by the last initDatas call, so it is
                // only as current as that reload.
                musicItemData.mIsPlaying = musicItem.getId() == mMusicStat.getPlayingMusicId();
                musicItemData.mItemClickListener = mItemClickListener;
                list.add(musicItemData);
            }
        }

        updateListDatas(list);
    }

    private IItemClickListener<MusicItemData> mItemClickListener = new IItemClickListener<MusicItemData>() {
        @Override
        public void onItemClick(View view, MusicItemData itemData) {
            int musicId = itemData.mId;
            // 播放这首歌
            int ret = mPadMusicDev.setPlayObj((byte) 2,
                    musicId, 1, mSearchText);
            if (ret != 0) {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
        }
    };

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Two event id ranges are registered for this handle; only 1–4, 1726 and 1727 are acted on
        // below, and the rest fall to default.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int event, int serial, int eventResult) {
        UiUtils.Dev.logKitEvent(this, event, serial, eventResult);
        switch (event) {
            // Every handled event does the same thing: reload and rebuild through
            // refreshPageUi(true).
            case 1:
            case 2:
            case 3:
            case 4:
                refreshPageUi(true);
                break;

            case 1726:
            case 1727:
                refreshPageUi(true);
                break;

            default:
                break;
        }
    }
}
