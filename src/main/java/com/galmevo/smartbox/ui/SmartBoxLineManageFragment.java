/*
 * Lists the lines of a smart box and sends a tapped line either to the rename page or to
 * SmartBoxRmtListFragment, depending on the type stored in the start arguments. The rows are
 * rebuilt from the device on every refresh. While the page is resumed, kit event 4 for the device
 * handle triggers such a refresh.
 */
package com.galmevo.smartbox.ui;

import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.data.ClibSmartBox;
import com.galmevo.smartbox.dev.SmartBoxSlave;
import com.galmevo.smartbox.ui.data.LineListData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class SmartBoxLineManageFragment extends BaseListFragment implements KitEventHandler, IItemClickListener {
    /**
     * Page modes. The default 0, used when no type was given, matches neither mode, so the page
     * gets no title and taps do nothing.
     */
    public static final byte TYPE_RENAME = 0x01;
    public static final byte TYPE_PAIR = 0x02;

    private static final String KEY_MANAGE_TYPE = "sbox_manage_type";

    private byte mManageType;

    private ClibSmartBox mSbox;
    private SmartBoxSlave mSboxSlave;

    private List<BaseHolderData> mListData;

    /**
     * Packs the device handle and the mode into the arguments and opens this fragment in a
     * SimpleActivity; initField reads the mode back from mExtra.
     */
    public static void showThisPage(BaseFragment from, int handle, byte manageType) {
        Bundle extra = new Bundle();
        extra.putInt("bf.k.handle", handle);
        extra.putByte(KEY_MANAGE_TYPE, manageType);
        SimpleActivity.startFragment(from.getContext(), SmartBoxLineManageFragment.class, extra);
    }

    @Override
    protected void initField() {
        mManageType = mExtra.getByte(KEY_MANAGE_TYPE, (byte) 0x00);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        if (!(dev instanceof SmartBoxSlave)) {
            return false;
        }
        mSboxSlave = (SmartBoxSlave) dev;
        ClibSmartBox sbox = mSboxSlave.getSmartBoxInfo();
        // If the slave returns null info, the last info seen is kept so the page stays usable; the
        // call fails only if no info was ever seen.
        mSbox = sbox != null ? sbox : mSbox;

        return mSbox != null;
    }

    @Override
    protected void initView() {
        super.initView();
        if (mManageType == TYPE_RENAME) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.sbox_line_rename_simple));
        } else if (mManageType == TYPE_PAIR) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.sbox_pair_manager));
        }
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int what, int handle, int errId) {
        switch (what) {
            case 4:
                // Device updates rebuild the list only while the device is still a smart box with
                // info.
                if (initDatas()) {
                    refreshPageUi();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        prepareListData();
        updateListDatas(mListData);
    }

    private void prepareListData() {
        // One list object is reused and cleared, so updateListDatas always gets the same instance.
        if (mListData == null) {
            mListData = new ArrayList<>();
        } else {
            mListData.clear();
        }

        if (mSbox == null) {
            return;
        }

        // The row count comes from the cached info's group number, while the names are read live
        // from the slave by index.
        byte lineNum = mSbox.getGroupNum();
        for (int index = 0; index < lineNum; ++index) {
            LineListData lineData = new LineListData();
            lineData.mIndex = (byte) index;
            // Fixed labels L1, L2 and so on; a label also stands in when a line has no custom
            // name.
            lineData.mStaticName = "L" + (index + 1);

            String lineName = mSboxSlave.getLineName(index);
            lineData.mEditName = SysUtils.Text.isEmpty(lineName) ? lineData.mStaticName : lineName;
            lineData.mItemClickListener = this;
            mListData.add(lineData);
        }
    }

    @Override
    public void onItemClick(View v, BaseHolderData holderData) {
        if (holderData instanceof LineListData) {
            LineListData listData = (LineListData) holderData;
            // The rename page gets the line index; the pair page gets the index and the fixed
            // label.
            if (mManageType == TYPE_RENAME) {
                SmartBoxRenameFragment.showThisPage(this, mHandle,
                        (byte) 1, listData.mIndex);
            } else if (mManageType == TYPE_PAIR) {
                SmartBoxRmtListFragment.showThisPage(this, mHandle,
                        listData.mIndex, listData.mStaticName);
            }
        }
    }
}
