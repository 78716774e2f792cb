/*
 * Lists each line of a switch panel with its memory mode and lets the user change one line's mode
 * with a wheel dialog. The mode array from the device holds 1-based indexes into mSelections. The
 * dialog writes the chosen entry back and sends the whole array with controlSingleMode. Kit event
 * 4 reloads the data, and the list is redrawn only when no dialog is showing.
 */
package com.galmevo.switchpanel.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.switchpanel.ui.data.DDSettingsData;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

public class SwitchPanelDDSetingChildFragment extends BaseListFragment implements IItemClickListener<DDSettingsData>, KitEventHandler {

    private SwitchPanelSlave                mSlave;
    private List<DDSettingsData>            mListData;
    private List<String>                    mSelections;
    private SwpnWheelDialogFragment         mDialog;

    /**
     * One byte per line: a value n above 0 selects mSelections entry n-1, and 0 or below is shown
     * as the first entry.
     */
    private byte[]                          mKeyMode;
    private static final int            CMD_ITEM_KEY_MODE = 7;
    private CommCmdHandler cmdHandler;
    /**
     * Opens this page single-top, passing the device handle and a true "bf.k.st" flag.
     */
    public static void showThisPage(Context context, int handel){
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle",handel);
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragmentSingleTop(context, SwitchPanelDDSetingChildFragment.class, bundle);
    }

    @Override
    protected void initField() {
        // The order matters, because the stored mode value is the list position plus one.
        mListData = new ArrayList<>();
        mSelections = new ArrayList<>();
        mSelections.add(getStringSafely(R.string.swpn_interrupte_memory_item));
        mSelections.add(getStringSafely(R.string.swpn_interrupte_memory_close));
        mSelections.add(getStringSafely(R.string.swpn_interrupte_memory_open));
        cmdHandler = new CommCmdHandler() {
            @Override
            public void doAction(int cmd, boolean isFirst, Object arg) {
                switch (cmd){
                    case CMD_ITEM_KEY_MODE:
                        // The argument is the row's line index, boxed as an Integer by
                        // onItemClick.
                        int mIndex = (int) arg;
                        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
                        item.setDataSource(mSelections);
                        // Worked example: mKeyMode[1] = 3 opens the wheel at entry 2. A value of
                        // 0, or an index past the array, opens it at entry 0.
                        item.currentIndex(mIndex < mKeyMode.length && mKeyMode[mIndex] > 0 ? mKeyMode[mIndex] - 1 : 0);
                        mDialog = new SwpnWheelDialogFragment();
                        mDialog.addItems(item);
                        mDialog.setTitle(R.string.swpn_interrupte_memory_siple_line);
                        mDialog.setPositiveMsg(ThemeManager.getString(R.string.bsvw_comm_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Wheel position 1 is stored as mode 2; the dialog closes only
                                // when the device returns 0, so it stays open after a failure.
                                int index = mDialog.getSelectedIndex(2);
                                if (mIndex <mKeyMode.length){
                                    mKeyMode[mIndex] = (byte) (index + 1);
                                    int result = mSlave.controlSingleMode(mKeyMode);
                                    if (result == 0) {
                                        refreshPageUi();
                                        mDialog.dismiss();
                                    }else {
                                        AlertToast.showAlert(getStringSafely(R.string.bsvw_comm_fail));
                                    }
                                }else {
                                    AlertToast.showAlert(getStringSafely(R.string.bsvw_comm_fail));
                                }

                            }
                        });
                        mDialog.setNegativeMsg(ThemeManager.getString(R.string.bsvw_comm_cancel), null);
                        mDialog.show(SwitchPanelDDSetingChildFragment.this);
                        break;
                    default:break;
                }
            }

            @Override
            public void doRefresh() {
                if (initDatas()) {
                    // Skips the redraw while the dialog is visible so the list does not change
                    // under it; the next refresh or a success redraws it.
                    if (mDialog == null || !mDialog.isVisible()) {
                        refreshPageUi(false);
                    }
                }
            }
        };
    }
    @Override
    protected boolean initDatas() {
        SwitchPanelSlave dev = (SwitchPanelSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (null != dev){
            mSlave = dev;
            mKeyMode = mSlave.getSingleMode();
        }
        return  null != mSlave;
    }
    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }
    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(SwitchPanelDDSetingChildFragment.this);
    }
    @Override
    protected void initView() {
        super.initView();
        setTitle(getStringSafely(R.string.swpn_interrupte_memory_siple_line));
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        mListData.clear();
        // Row count follows the line count, and mode values are read fresh for each redraw. For
        // example, i = 0 is titled with key number 1, and mode 2 shows mSelections entry 1.
        byte lineNumber = mSlave.getLineNum();//获取当前开关数目
        byte[] modeKey = mSlave.getSingleMode();//获取开关记忆信息
        for(int i = 0; i < lineNumber;i++){
            DDSettingsData data = new DDSettingsData();
            data.isShowSelect = false;
            Formatter formatter = new Formatter();
            data.mTitle = formatter.format(ThemeManager.getString(R.string.swpn_hk_key), i+1).toString();
            String selection = mSelections.get(modeKey[i] > 0 ? (modeKey[i] - 1) : 0);
            data.mDesc = selection;
            data.mIndex = i;
            data.mItemClickListener = this;
            mListData.add(data);
        }
        updateListDatas(mListData);
    }

    @Override
    public void onItemClick(View v, DDSettingsData data) {
        // Routes through cmdHandler so the dialog is built from the current mKeyMode.
        cmdHandler.onHappened(CMD_ITEM_KEY_MODE, data.mIndex);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errCode) {
        if (eventId == 4) {
            cmdHandler.doRefreshNow();
        }
    }

}
