/*
 * Lets the user set up music playback for a linkage config, using this one fragment for four
 * pages. A guide page, for one song or for an album, shows rows whose clicks open a song or album
 * picker as a child page with the same arguments. The picker sends its choice back, and
 * onActivityResult writes it into mMusicId or mGroupId. Device music data is fetched for the given
 * serial numbers, and loading fails if there are none or the device is offline. Confirming a guide
 * page returns a four-int list to the original caller; confirming a picker returns only its chosen
 * id.
 */
package com.galmevo.lnkg.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.decouple.lnkg.LnkgUiBunder;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.decouple.lnkg.data.LnkgMusicGroup;
import com.galmevo.decouple.lnkg.data.LnkgMusicInfo;
import com.galmevo.decouple.lnkg.data.LnkgMusicItem;
import com.galmevo.lnkg.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleSelectData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CmtyLnkgUiTypeMusicFragment extends BaseListFragment
{
    /**
     * Argument keys; the page-type, group and list keys also carry a picker's choice back in its
     * result intent.
     */
    private static final String KEY_PAGE_TYPE = "k.page.type";
    private static final String KEY_MUSIC_GROUP_ID = "k.music.group_id";
    private static final String KEY_MUSIC_LIST_ID = "k.music.list_id";
    private static final String KEY_MUSIC_MODE = "k.music.mode";
    // 设备 sn 列表
    private static final String KEY_DEV_SN_ARRAY = "k.dev_sn.array";

    // 指导页
    public static final int TYPE_LIST_GUIDE = 1;
    // 选歌页
    public static final int TYPE_CHOSE_LIST = 2;
    // 专辑指导页
    public static final int TYPE_GROUP_GUIDE = 3;
    // 选专辑页
    public static final int TYPE_CHOSE_GROUP = 4;

    /**
     * Request code for pickers opened by this fragment; onActivityResult ignores results that
     * arrive under any other code.
     */
    private static final int REQUEST_CODE_NEXT_PAGE = 128;

    /**
     * Decides the title, the rows, what OK returns and which mode labels the wheel offers.
     */
    private int mPageType = TYPE_LIST_GUIDE;
    private int mGroupId;
    private int mMusicId;
    /**
     * Play mode 1 to 5: 1 and 2 belong to the song guide and 3 to 5 to the album guide, matching
     * the wheel labels and parseMusicMode.
     */
    private int mMode;
    private String configName;
    private int configIndex;

    private LnkgMusicInfo mLnkgMusicInfo;
    /**
     * Stays null unless a non-empty serial array was passed, and initDatas fails in that case.
     */
    private List<Long> mDevSns = null;

    /**
     * Entry point for the original caller; its result comes back under requestType, and a guide
     * page hands the config name and index back unchanged.
     */
    public static void showThisPage(BaseFragment fromWho, String configName, int configIndex, int pageType,
            int groupId, int listId, int mode, long[] devsn, int requestType) {
        Bundle bd = new Bundle();
        bd.putString("k.ui_type.config", configName);
        bd.putInt("k.ui_index.config", configIndex);
        bd.putInt(KEY_PAGE_TYPE, pageType);
        bd.putInt(KEY_MUSIC_GROUP_ID, groupId);
        bd.putInt(KEY_MUSIC_LIST_ID, listId);
        bd.putInt(KEY_MUSIC_MODE, mode);
        bd.putLongArray(KEY_DEV_SN_ARRAY, devsn);
        SimpleActivity.startFragmentForResult(fromWho, CmtyLnkgUiTypeMusicFragment.class, bd,
                requestType);
    }

    /**
     * Opens a picker whose result comes back to this fragment. Copying the incoming arguments
     * passes down the config name, index, mode and serials, while the page type, group and song id
     * are overwritten with the picker's starting state.
     */
    private static void showThisPage(BaseFragment fromWho, int pageType, int groupId, int musicId, Bundle bundle) {
        Bundle bd = new Bundle(bundle);
        bd.putInt(KEY_PAGE_TYPE, pageType);
        bd.putInt(KEY_MUSIC_GROUP_ID, groupId);
        bd.putInt(KEY_MUSIC_LIST_ID, musicId);
        SimpleActivity.startFragmentForResult(fromWho, CmtyLnkgUiTypeMusicFragment.class, bd, REQUEST_CODE_NEXT_PAGE);
    }

    @Override
    protected void initField() {
        configName = mExtra.getString("k.ui_type.config");
        // A missing index reads as -1 rather than 0.
        configIndex = mExtra.getInt("k.ui_index.config", -1);
        mPageType = mExtra.getInt(KEY_PAGE_TYPE);
        mGroupId = mExtra.getInt(KEY_MUSIC_GROUP_ID);
        mMusicId = mExtra.getInt(KEY_MUSIC_LIST_ID);
        mMode = mExtra.getInt(KEY_MUSIC_MODE);
        long[] devs = mExtra.getLongArray(KEY_DEV_SN_ARRAY);
        if (!SysUtils.Arrays.isEmpty(devs)) {
            mDevSns = SysUtils.Arrays.asList(devs);
        }
        // Normalises the mode for the guide pages. A song guide started with mode 5 falls back to
        // 1, and an album guide started with mode 1 falls back to 5. Picker pages keep whatever
        // mode was passed.
        if (mPageType == TYPE_LIST_GUIDE) {
            if (mMode != 1 && mMode != 2) {
                mMode = 1;
            }
            // 单曲指导页，专辑应该固定为专辑 1
            mGroupId = 1;
        } else if (mPageType == TYPE_GROUP_GUIDE) {
            if (mMode != 3
                    && mMode != 4 &&
                    mMode != 5) {
                mMode = 5;
            }
        }

        // The OK button runs onClickOK, which is where every result of this page is set.
        mCtrlBarHelper.addRightTextButton(ThemeManager.getString(R.string.bsvw_comm_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickOK();
                    }
                });
    }

    @Override
    protected boolean initDatas() {
        // With no serials there is nothing to query, so the method reports failure just as it does
        // for an offline device.
        if (SysUtils.Arrays.isEmpty(mDevSns)) {
            return false;
        }

        // Asks the mediator for UI data of type 26 for these devices. Only a LnkgMusicInfo result
        // is kept; anything else leaves mLnkgMusicInfo null and fails the check below.
        LnkgUiDataBase uiData = LnkgUiMediator.getInstance().uiDataRequest(mDevSns,
                new LnkgUiBunder() {
                    @Override
                    public int getUiType() {
                        return 26;
                    }
                });

        if (uiData instanceof LnkgMusicInfo) {
            mLnkgMusicInfo = (LnkgMusicInfo) uiData;
        }

        // Success needs both the data object and an online device; the row builders and onClickOK
        // read mLnkgMusicInfo without checking it for null.
        return mLnkgMusicInfo != null && mLnkgMusicInfo.mDevOnline;
    }

    @Override
    protected void onInitDataFailed() {
        showAlert(ThemeManager.getString(R.string.bsvw_comm_device_offline));
        super.onInitDataFailed();
    }

    @Override
    protected void initView() {
        super.initView();
        // 分割线
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    /**
     * Builds the result for the current page type and then finishes in every case, so a page type
     * outside the four closes with no result set.
     */
    private void onClickOK() {
        Intent intent = new Intent();
        if (mPageType == TYPE_CHOSE_LIST) {
            // 如果是选歌界面，点击返回的音乐应该是被选中的单曲，所以直接返回音乐 ID
            intent.putExtra(KEY_PAGE_TYPE, mPageType);
            intent.putExtra(KEY_MUSIC_LIST_ID, mMusicId);
            setResult(Activity.RESULT_OK, intent);
        } else if (mPageType == TYPE_CHOSE_GROUP) {
            // 如果是选专辑界面，点击返回的音乐应该是被选中的专辑，所以直接返回专辑 ID
            intent.putExtra(KEY_PAGE_TYPE, mPageType);
            intent.putExtra(KEY_MUSIC_GROUP_ID, mGroupId);
            setResult(Activity.RESULT_OK, intent);
        } else if (mPageType == TYPE_LIST_GUIDE) {
            // Song-guide result is [CONFIG_TYPE_LIST, group, song, mode], where the group is the 1
            // fixed by initField.
            ArrayList<Integer> values = new ArrayList<>(4);
            values.add(LnkgMusicInfo.CONFIG_TYPE_LIST);
            int oriId = mMusicId;
            // 检查当前所选歌曲是否存在
            mMusicId = mLnkgMusicInfo.checkMusicItemIdExist(mGroupId, mMusicId);
            // mMusicId now holds whatever id the check returned, and that id goes into the list;
            // the log shows the id before and after.
            Log.Fragment.i("check music group id [%d] and music id from [%d] to [%d] is valid.", mGroupId, oriId,
                    mMusicId);
            values.add(mGroupId);
            values.add(mMusicId);
            values.add(mMode);

            intent.putExtra("k.ui_type.config", configName);
            intent.putExtra("k.ui_index.config", configIndex);
            intent.putExtra("k.ui_type.list", values);
            setResult(Activity.RESULT_OK, intent);
        } else if (mPageType == TYPE_GROUP_GUIDE) {
            // Album-guide result has the same layout led by CONFIG_TYPE_GROUP, e.g.
            // [CONFIG_TYPE_GROUP, 3, 7, 5] for album 3, song 7 and mode 5 (random play).
            ArrayList<Integer> values = new ArrayList<>(4);
            values.add(LnkgMusicInfo.CONFIG_TYPE_GROUP);
            int oriId = mMusicId;
            // 检查当前所选歌曲是否存在
            mMusicId = mLnkgMusicInfo.checkMusicItemIdExist(mGroupId, mMusicId);
            Log.Fragment.i("check music group id [%d] and music id from [%d] to [%d] is valid.", mGroupId, oriId,
                    mMusicId);
            values.add(mGroupId);
            values.add(mMusicId);
            values.add(mMode);

            intent.putExtra("k.ui_type.config", configName);
            intent.putExtra("k.ui_index.config", configIndex);
            intent.putExtra("k.ui_type.list", values);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from this fragment's own pickers are used. A missing page type falls back
        // to this page's own type, which on a guide page matches neither branch, so nothing
        // changes.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_NEXT_PAGE && data != null) {
            int pageType = data.getIntExtra(KEY_PAGE_TYPE, mPageType);
            if (pageType == TYPE_CHOSE_LIST) {
                // Only the field changes here; the rows show the new choice once refreshPageUi
                // runs again.
                mMusicId = data.getIntExtra(KEY_MUSIC_LIST_ID, mMusicId);
            } else if (pageType == TYPE_CHOSE_GROUP) {
                mGroupId = data.getIntExtra(KEY_MUSIC_GROUP_ID, mGroupId);
            }
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Each case sets the title and rebuilds the whole row list from the current fields.
        switch (mPageType) {
            case TYPE_LIST_GUIDE:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_pad_music_song));
                refreshListGuideData();
                break;
            case TYPE_CHOSE_LIST:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_pad_music_chose_song));
                refreshChoseListData();
                break;

            case TYPE_GROUP_GUIDE:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_pad_music_album));
                refreshGroupGuideData();
                break;
            case TYPE_CHOSE_GROUP:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_pad_music_chose_album));
                refreshChoseGroupData();
                break;
        }
    }

    // 跳转动作监听器
    private IItemClickListener<SimpleNextData> mNextPageListener = new IItemClickListener<SimpleNextData>() {
        @Override
        public void onItemClick(View view, SimpleNextData data) {
            // The row's extraObj holds the target page type. The album picker starts from the
            // current album. The song picker opens album 1 from the song guide and the current
            // album from the album guide.
            if (data.extraObj instanceof Integer) {
                int pageType = (int) data.extraObj;
                // 选择专辑
                if (pageType == TYPE_CHOSE_GROUP) {
                    showThisPage(CmtyLnkgUiTypeMusicFragment.this, TYPE_CHOSE_GROUP, mGroupId, mMusicId, mExtra);
                    // 选择音乐
                } else if (pageType == TYPE_CHOSE_LIST) {
                    if (mPageType == TYPE_LIST_GUIDE) {
                        showThisPage(CmtyLnkgUiTypeMusicFragment.this, TYPE_CHOSE_LIST, 1, mMusicId,
                                mExtra);
                        // 选专辑内的歌
                    } else if (mPageType == TYPE_GROUP_GUIDE) {
                        showThisPage(CmtyLnkgUiTypeMusicFragment.this, TYPE_CHOSE_LIST, mGroupId, mMusicId, mExtra);
                    }
                }
            }
        }
    };

    // 播放模式监听器
    private IItemClickListener<SimpleNextData> mChoseModeListener = new IItemClickListener<SimpleNextData>() {
        @Override
        public void onItemClick(View view, SimpleNextData data) {
            showMusicModeDialog(data);
        }
    };

    // 选择动作监听器
    private ICheckListener mListCheckListener = new ICheckListener() {
        @Override
        public void onChecked(@NonNull ICheckStateSet checkStateSet) {
            if (checkStateSet instanceof SimpleSelectData) {
                SimpleSelectData ssd = (SimpleSelectData) checkStateSet;
                // Makes the list behave as single choice. Checking a row stores its id and
                // rebuilds the list so only that row stays checked. Unchecking the checked row is
                // undone by setting it back to checked.
                if (checkStateSet.getChecked() == CheckState.ALL_CHECKED) {
                    if (mPageType == TYPE_CHOSE_GROUP) {
                        // extraObj holds the group or song id, set when the row was built.
                        mGroupId = (int) ssd.extraObj;
                        refreshChoseGroupData();
                    } else if (mPageType == TYPE_CHOSE_LIST) {
                        mMusicId = (int) ssd.extraObj;
                        refreshChoseListData();
                    }
                } else {
                    ssd.setChecked(CheckState.ALL_CHECKED);
                    ssd.notifyDataChanged();
                }
            }
        }
    };

    /**
     * 显示选择播放模式的滚轮
     */
    private void showMusicModeDialog(final SimpleNextData data) {
        // A single wheel column with id 2; the OK handler reads the selection back by the same id.
        final WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        // The song guide offers modes 1 and 2, the album guide modes 3 to 5, and the wheel starts
        // on the label for mMode.
        if (mPageType == TYPE_LIST_GUIDE) {
            item.addDataSource(
                    ThemeManager.getString(R.string.lnkg_pad_music_mode_single_play),
                    ThemeManager.getString(R.string.lnkg_pad_music_mode_single_loop));
        } else if (mPageType == TYPE_GROUP_GUIDE) {
            item.addDataSource(
                    ThemeManager.getString(R.string.lnkg_pad_music_mode_list_play),
                    ThemeManager.getString(R.string.lnkg_pad_music_mode_list_loop),
                    ThemeManager.getString(R.string.lnkg_pad_music_mode_random_play));
        }
        item.currentValue(parseMusicMode(mMode));

        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.lnkg_pad_music_mode), "");
        dialogFragment.addItems(item);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the chosen label back to a mode by comparing it with the same theme
                // strings. Text that matches none leaves mMode unchanged but still becomes the
                // row's description.
                String txt = dialogFragment.getSelectedValue(2);
                if (ThemeManager.getString(R.string.lnkg_pad_music_mode_single_play).equals(txt)) {
                    mMode = 1;
                } else if (ThemeManager.getString(R.string.lnkg_pad_music_mode_single_loop).equals(txt)) {
                    mMode = 2;
                } else if (ThemeManager.getString(R.string.lnkg_pad_music_mode_list_play).equals(txt)) {
                    mMode = 3;
                } else if (ThemeManager.getString(R.string.lnkg_pad_music_mode_list_loop).equals(txt)) {
                    mMode = 4;
                } else if (ThemeManager.getString(R.string.lnkg_pad_music_mode_random_play).equals(txt)) {
                    mMode = 5;
                }
                data.rightDesc = txt;
                data.notifyDataChanged();
            }
        });
        dialogFragment.show(this);
    }

    /**
     * Turns modes 1 to 5 into their labels; any other mode gives an empty label.
     */
    private String parseMusicMode(int mode) {
        String txt = "";
        switch (mode) {
            case 1:
                txt = ThemeManager.getString(R.string.lnkg_pad_music_mode_single_play);
                break;
            case 2:
                txt = ThemeManager.getString(R.string.lnkg_pad_music_mode_single_loop);
                break;
            case 3:
                txt = ThemeManager.getString(R.string.lnkg_pad_music_mode_list_play);
                break;
            case 4:
                txt = ThemeManager.getString(R.string.lnkg_pad_music_mode_list_loop);
                break;
            case 5:
                txt = ThemeManager.getString(R.string.lnkg_pad_music_mode_random_play);
                break;
        }
        return txt;
    }

    /**
     * 单曲指导页
     */
    private void refreshListGuideData() {
        // Two rows: the song, named from the group and song id, which opens the song picker; and
        // the play mode, which opens the wheel.
        List datas = new ArrayList<>();

        // 选择音乐
        SimpleNextData chosedata = new SimpleNextData();
        chosedata.title = ThemeManager.getString(R.string.lnkg_pad_music_chose_song);
        chosedata.rightDesc = mLnkgMusicInfo.getMusicNameById(mGroupId, mMusicId);
        chosedata.extraObj = TYPE_CHOSE_LIST;
        chosedata.mItemClickListener = mNextPageListener;
        datas.add(chosedata);

        // 播放模式
        SimpleNextData modedata = new SimpleNextData();
        modedata.title = ThemeManager.getString(R.string.lnkg_pad_music_mode);
        modedata.rightDesc = parseMusicMode(mMode);
        modedata.mItemClickListener = mChoseModeListener;
        datas.add(modedata);

        // 刷新一遍 list
        updateListDatas(datas);
    }

    /**
     * 专辑指导页
     */
    private void refreshGroupGuideData() {
        // Three rows: the album, the starting song within that album, and the play mode. Both
        // picker rows share mNextPageListener and differ only by extraObj.
        List datas = new ArrayList<>();

        // 选择专辑
        SimpleNextData chosegroup = new SimpleNextData();
        chosegroup.title = ThemeManager.getString(R.string.lnkg_pad_music_album);
        chosegroup.rightDesc = mLnkgMusicInfo.getGroupNameById(mGroupId);
        chosegroup.mItemClickListener = mNextPageListener;
        chosegroup.extraObj = TYPE_CHOSE_GROUP;
        datas.add(chosegroup);

        // 选择音乐
        SimpleNextData chosedata = new SimpleNextData();
        chosedata.title = ThemeManager.getString(R.string.lnkg_pad_music_start_song);
        chosedata.rightDesc = mLnkgMusicInfo.getMusicNameById(mGroupId, mMusicId);
        chosedata.mItemClickListener = mNextPageListener;
        chosedata.extraObj = TYPE_CHOSE_LIST;
        datas.add(chosedata);

        // 播放模式
        SimpleNextData modedata = new SimpleNextData();
        modedata.title = ThemeManager.getString(R.string.lnkg_pad_music_mode);
        modedata.rightDesc = parseMusicMode(mMode);
        modedata.mItemClickListener = mChoseModeListener;
        datas.add(modedata);

        // 刷新一遍 list
        updateListDatas(datas);
    }

    /**
     * 选专辑页
     */
    private void refreshChoseGroupData() {
        // Lists the albums and checks the one whose id equals mGroupId; if none matches, no row
        // starts checked.
        List datas = new LinkedList<>();
        if (!SysUtils.Arrays.isEmpty(mLnkgMusicInfo.mMusicGroups)) {
            for (LnkgMusicGroup group : mLnkgMusicInfo.mMusicGroups) {
                // Empty albums get no row, so they cannot be picked.
                if (group.isEmpty())
                    continue;
                SimpleSelectData data = new SimpleSelectData();
                data.title = group.mName;
                data.setChecked(group.mId == mGroupId ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
                data.setCheckListener(mListCheckListener);
                data.extraObj = group.mId;
                datas.add(data);
            }
        }
        // 刷新一遍 list
        updateListDatas(datas);
    }

    /**
     * 选歌页
     */
    private void refreshChoseListData() {
        List datas = new LinkedList<>();
        // Songs of the current album, each described by its album name, three spaces and the
        // duration formatted from whole seconds.
        List<LnkgMusicItem> items = mLnkgMusicInfo.getGroupItemsById(mGroupId);
        if (!SysUtils.Arrays.isEmpty(items)) {
            for (LnkgMusicItem item : items) {
                SimpleSelectData data = new SimpleSelectData();
                data.title = item.mName;
                data.desc = item.mAlbum + "   " + SysUtils.Time.formatSeconds((int) item.mDuration, false);
                // The row whose id equals mMusicId starts checked.
                data.setChecked(item.mId == mMusicId ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
                data.setCheckListener(mListCheckListener);
                data.extraObj = item.mId;
                datas.add(data);
            }
        }

        // 刷新一遍 list
        updateListDatas(datas);
    }
}
