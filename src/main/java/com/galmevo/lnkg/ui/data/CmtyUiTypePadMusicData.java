/*
 * Backs the gateway background-music card. setExtraBundle stores the device serials. A click
 * offers a choice between song and album, and either choice opens the music page with musicId,
 * firstMusicId, mode and the serials. updateViewData passes those same values to LnkgUiMediator to
 * build the card text. checkDataValid accepts only the two known music types together with a
 * positive musicId.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.decouple.lnkg.LnkgUiBunder;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.ui.CmtyLnkgUiTypeMusicFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * <p>
 * 网关的背景音乐功能卡片数据
 */
public class CmtyUiTypePadMusicData extends CmtyUiTypeTextData implements LnkgUiBunder {
    /**
     * A fresh instance has musicType 0, which matches neither constant and so fails
     * checkDataValid.
     */
    private static final int MUSIC_TYPE_SONG  = 1;
    private static final int MUSIC_TYPE_ALBUM = 2;

    public int musicType;
    public int musicId;
    // 列表中的第一首歌曲 id
    public int firstMusicId;
    public int mode;
    public int requestCode;

    private List<Long> mDevSn;

    CmtyUiTypePadMusicData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    protected boolean checkDataValid() {
        if (musicType != MUSIC_TYPE_ALBUM
                && musicType != MUSIC_TYPE_SONG) {
            return false;
        }
        return musicId > 0;
    }

    @Override
    protected void updateViewData() {
        super.updateViewData();
        // All four values go to the mediator unchanged, and the mediator alone decides the text.
        desc = LnkgUiMediator.getInstance().uiDataParse(mDevSn, getUiType(), musicType, musicId, firstMusicId, mode);
    }

    @Override
    public boolean setExtraBundle(Bundle bundle) {
        // The parent call runs even when this method then returns false for a null, empty or
        // serial-less bundle.
        super.setExtraBundle(bundle);
        if (bundle == null || bundle.isEmpty()) {
            return false;
        }
        long[] devSns = bundle.getLongArray("k.ui_type.dev_sn");
        if (devSns == null || devSns.length <= 0) {
            return false;
        }
        // The list is replaced, not filled, so mDevSn holds only the latest accepted serials.
        mDevSn = SysUtils.Arrays.asList(devSns);
        return !mDevSn.isEmpty();
    }

    @Override
    public void onClickItem(View view) {
        showChoseTypeDialog();
    }

    /**
     * A song opens the page with page type 1 and an album with 3, values that differ from the
     * MUSIC_TYPE constants. The tapped item is identified by comparing its text with the same
     * string resources. Cancel opens nothing.
     */
    private void showChoseTypeDialog() {
        StripDialogFragment fragment = DialogFactory.buildStripDialog("",
                new String[] {
                        ThemeManager.getString(R.string.lnkg_pad_music_song),
                        ThemeManager.getString(R.string.lnkg_pad_music_album)
                },
                null);
        fragment.setShowCancel(true);
        fragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String dialogItem) {
                if (ThemeManager.getString(R.string.lnkg_pad_music_song).equals(dialogItem)) {
                    CmtyLnkgUiTypeMusicFragment.showThisPage(mFragment, configName, configIndex, 1, musicId,
                            firstMusicId, mode, SysUtils.Arrays.toLongArray(mDevSn), requestCode);
                } else if (ThemeManager.getString(R.string.lnkg_pad_music_album).equals(dialogItem)) {
                    CmtyLnkgUiTypeMusicFragment.showThisPage(mFragment, configName, configIndex, 3, musicId,
                            firstMusicId, mode, SysUtils.Arrays.toLongArray(mDevSn), requestCode);
                }
            }
        });
        fragment.show(mFragment);
    }

    @Override
    public int getUiType() {
        return LnkgManifestCfgItemV2.UiType.PAD_MUSIC.ordinal();
    }
}
