/*
 * Builds the device settings list for a switch panel and handles the key linkage flow it offers.
 * initData must succeed first: it keeps the device as a SwitchPanelSlave, and the item builders
 * read that field. provideItemData assembles a control section (linkage, memory, desktop shortcut)
 * and an info section (device info, upgrade). Choosing a key in the linkage dialog stores its
 * number in mId, sends a query and shows a loading dialog. onKitEventReceived then closes that
 * dialog and, for event 1731, opens the linkage page for the stored key.
 */
package com.galmevo.switchpanel.impl;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.switchpanel.dev.hk.SwitchPanelHkSlave;
import com.galmevo.switchpanel.ui.SwitchPanelDDSettingsFragment;
import com.galmevo.switchpanel.ui.hk.SwitchPanelHkUnionShowFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.OnDefaultDialogListener;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

public class SwitchPanelDevSettingImpl extends DefaultDevSettingImpl {

    /**
     * Set only by initData, and only when the base device is a SwitchPanelSlave; the builders and
     * click handlers read it without casting again.
     */
    private SwitchPanelSlave mPanelSlave;
    /**
     * Created on first use and then reused for every later query, so only one loading dialog
     * instance exists.
     */
    private MsgDialogFragment mLoadingDialog;
    //选中的按键序号
    private byte mId = 1;
    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        super.initData(baseFragment);
        if (mBaseDev != null && mBaseDev instanceof SwitchPanelSlave) {
            mPanelSlave = (SwitchPanelSlave) mBaseDev;
            return true;
        }
        return false;
    }
    @Override
    public List<BaseHolderData> provideItemData(Void init) {
        final List<BaseHolderData> list = new ArrayList<>();

        // Items are shown in list order: this title, then the optional control rows, then the info
        // title and its rows.
        list.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));

        //联动
        SimpleNextData unionItem = buildUnionControlItem();
        // The optional builders return null when the device lacks the feature, so their rows are
        // simply left out.
        if (unionItem != null) {
            list.add(unionItem);
        }
        //记忆设置
        SimpleNextData memroyItem = buildMemroyItem();
        if (memroyItem != null) {
            list.add(memroyItem);
        }
        //创建app快捷方式
        list.add(buildCommDesktopShortcut());

        //产品信息
        list.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_dev_info), null, null));
        SimpleNextData devInfoItem = buildCommDeviceInfoItem(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The info page receives this device's handle under the "bf.k.handle" key.
                bundle.putInt("bf.k.handle", mHandle);
                UiShareData.sCmpgManager.gotoDevInfoPage(getContext(), bundle);
            }
        });
        if (devInfoItem != null) {
            list.add(devInfoItem);
        }
        //设备升级
        SimpleNextData upgradeItem = buildCommCheckUpgradeItem(mBaseDev);
        if (upgradeItem != null) {
            list.add(upgradeItem);
        }

        return list;
    }

    /**联动控制*/
    @Nullable
    private SimpleNextData buildUnionControlItem() {
        // Returns null, and so adds no linkage row, unless the slave is the Hk variant.
        if (!(mPanelSlave instanceof SwitchPanelHkSlave)) {
            return null;
        }
        SimpleNextData nextData = new SimpleNextData();
        nextData.title = ThemeManager.getString(R.string.swpn_hk_union);
        nextData.showArrow = true;

        String format = ThemeManager.getString(R.string.swpn_hk_key);
        // Labels for keys 1 to 4, built once from the format string; the dialog shows only the
        // first getLineNum of them.
        final String[] itemsDefalut = {
                new Formatter().format(format, 1).toString(),
                new Formatter().format(format, 2).toString(),
                new Formatter().format(format, 3).toString(),
                new Formatter().format(format, 4).toString()
        };
        final int[] itemColorsDefalut = {
                ThemeManager.getColor(R.color.bsvw_strip_text),
                ThemeManager.getColor(R.color.bsvw_strip_text),
                ThemeManager.getColor(R.color.bsvw_strip_text),
                ThemeManager.getColor(R.color.bsvw_strip_text)
        };
        nextData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View view, BaseHolderData itemData) {
                if (mBaseFragment != null) {
                    // The line count is read on each click, so the dialog follows the device's
                    // current value. For example, 2 lines show only the key 1 and key 2 labels.
                    byte lineNum = mPanelSlave.getLineNum();
                    final String[] items = new String[lineNum];
                    final int[] itemColors = new int[lineNum];
                    for (int i = 0; i < lineNum; ++i) {
                        items[i] = itemsDefalut[i];
                        itemColors[i] = itemColorsDefalut[i];
                    }
                    StripDialogFragment stripDialog = DialogFactory.buildStripDialog("",
                            items, itemColors);
                    stripDialog.setColorCancel(ThemeManager.getColor(R.color.comm_gray));
                    stripDialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
                        @Override
                        public void onItemClick(String itemStr) {
                            // The chosen label is matched back to its key number by formatting 1
                            // to 4 again and comparing strings. If nothing matches, mId keeps its
                            // previous value, which starts at 1.
                            String format = ThemeManager.getString(R.string.swpn_hk_key);
                            if (new Formatter().format(format, 1).toString().equals(itemStr)) {
                                mId = 1;
                            } else if (new Formatter().format(format, 2).toString().equals(itemStr)) {
                                mId = 2;
                            } else if (new Formatter().format(format, 3).toString().equals(itemStr)) {
                                mId = 3;
                            } else if (new Formatter().format(format, 4).toString().equals(itemStr)) {
                                mId = 4;
                            }

                            // A non-zero return means the query was not sent: a failure toast is
                            // shown and no loading dialog appears.
                            int queryDhxHukong = ((SwitchPanelHkSlave ) mPanelSlave).queryDhxHukong(mId);
                            if (queryDhxHukong != 0) {
                                AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                            } else {
                                // The loading dialog stays up until onKitEventReceived dismisses
                                // it.
                                showLaodingDialog();
                            }
                        }
                    });
                    stripDialog.show(mBaseFragment);
                }
            }
        };
        return nextData;
    }

    /**断电记忆*/
    private SimpleNextData buildMemroyItem() {
        // The row appears only when the panel supports the on mode. Its right-hand text shows
        // whole mode or single-line mode as read when the list is built.
        if (mPanelSlave != null && mPanelSlave.isSupportOnMode()) {
            SimpleNextData memroyData = new SimpleNextData();
            memroyData.title = ThemeManager.getString(R.string.swpn_interrupte_memory_item);
            if (mPanelSlave.isOnWholeMode()) {
                memroyData.rightDesc = ThemeManager.getString(R.string.swpn_interrupte_memory_whole);
            } else {
                memroyData.rightDesc = ThemeManager.getString(R.string.swpn_interrupte_memory_siple_line);
            }

            memroyData.showArrow = true;
            memroyData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View itemView, BaseHolderData itemData) {
                    // Opens the memory settings page for this device's handle.
                    SwitchPanelDDSettingsFragment.showThisPage(getContext(), mHandle);
                }
            };
            return memroyData;
        }
        return null;
    }

    private void showLaodingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.buildLoadingDialog(null, new OnDefaultDialogListener() {
            });
        }
        // Touch cancelling is turned off, so the dialog is left for dismissLoadingDialog to close.
        mLoadingDialog.setTouchCancelEnable(false);
        if (mBaseFragment != null) {
            mLoadingDialog.show(mBaseFragment);
        }
    }

    private void dismissLoadingDialog() {
        // The visibility check makes this a no-op when the dialog was never created or is not
        // showing.
        if (mLoadingDialog != null && mLoadingDialog.isVisible()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public boolean onKitEventReceived(int event, int handle, int errId) {
        switch (event) {
            // Closes the loading dialog and opens the linkage page for the key stored in mId by
            // the strip dialog.
            case 1731:
                dismissLoadingDialog();
                SwitchPanelHkUnionShowFragment.showThisPage(getContext(), mHandle, mId);
                break;
            // Event 2 only closes the loading dialog, with no navigation.
            case 2:
                dismissLoadingDialog();
                break;
            default:
                break;
        }
        // Every event, including the two handled above, is still passed to the superclass, and its
        // result is returned.
        return super.onKitEventReceived(event, handle, errId);
    }

}
