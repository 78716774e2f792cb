/*
 * Backs a linkage card for a multi-control box. setExtraBundle reads device serials from the
 * bundle, asks LnkgUiMediator for the matching LnkgMulCtrlBoxInfo and keeps it for the later
 * checks. A click either opens a three-choice wheel dialog that sets value and copies the box's
 * device type into type, or opens the DhxCtrlBox page with the box's line count. updateViewData
 * has the mediator turn serials, ui type, type and value into the card text, and uses the
 * lnkg_click_config string when that text is empty.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.decouple.lnkg.LnkgUiBunder;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.decouple.lnkg.data.LnkgMulCtrlBoxInfo;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.ui.CmtyLnkgUiTypeDhxCtrlBoxFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CmtyUiTypeMulCtrlBoxData extends CmtyUiTypeTextData implements LnkgUiBunder {
    public int type;
    public int value;
    public int requestCode;

    /**
     * Filled only by setExtraBundle, and cleared before each refill so a new bundle replaces the
     * serials instead of appending to them.
     */
    private List<Long> mDevSn;

    private LnkgMulCtrlBoxInfo mMulCtrlBoxInfo;

    /**
     * Captured at click time and copied into type only on confirm, so a cancelled dialog leaves
     * type unchanged.
     */
    private int devType;

    CmtyUiTypeMulCtrlBoxData(@NonNull BaseFragment fragment) {
        super(fragment);
        mDevSn = new ArrayList<>();
    }

    @Override
    protected boolean checkDataValid() {
        return true;
    }

    @Override
    protected void updateViewData() {
        super.updateViewData();
        desc = LnkgUiMediator.getInstance().uiDataParse(mDevSn, getUiType(), type, value);
        if (SysUtils.Text.isEmpty(desc)) {
            desc = ThemeManager.getString(R.string.lnkg_click_config);
        }
    }

    @Override
    public boolean setExtraBundle(Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            return false;
        }
        // A missing or empty array returns before mDevSn is cleared, so the earlier serials
        // survive a bad bundle.
        long[] devSns = bundle.getLongArray("k.ui_type.dev_sn");
        if (SysUtils.Arrays.isEmpty(devSns)) {
            return false;
        }
        mDevSn.clear();
        mDevSn.addAll(SysUtils.Arrays.asList(devSns));
        // A result of any other class leaves mMulCtrlBoxInfo at its previous value.
        final LnkgUiDataBase data = LnkgUiMediator.getInstance().uiDataRequest(mDevSn, this);
        if (data instanceof LnkgMulCtrlBoxInfo) {
            mMulCtrlBoxInfo = (LnkgMulCtrlBoxInfo) data;
        }
        // Needs exactly one device whose info has a valid type; two serials give false even though
        // the list has been stored.
        return mDevSn.size() == 1 && mMulCtrlBoxInfo != null && mMulCtrlBoxInfo.checkTypeValid();
    }

    @Override
    public boolean checkChoseStateValid() {
        // The stored type must also equal the box's current device type, so an action saved for
        // another device type does not count as chosen.
        return mMulCtrlBoxInfo != null
                && mMulCtrlBoxInfo.checkTypeValid()
                && mMulCtrlBoxInfo.getDevType() == type
                && super.checkChoseStateValid();
    }

    @Override
    public void onClickItem(View view) {
        devType = mMulCtrlBoxInfo.getDevType();
        if (mMulCtrlBoxInfo.isMotorDev()) {
            showChoseActionDialog();
        } else if (mMulCtrlBoxInfo.isRelayDev()) {
            CmtyLnkgUiTypeDhxCtrlBoxFragment.showThisPage(mFragment, configName, configIndex,
                    mMulCtrlBoxInfo.maxLineCnt, value, requestCode);
        } else { // unknown device type: handled like a motor device
            devType = 2;
            showChoseActionDialog();
        }
    }

    private void showChoseActionDialog() {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, "");
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.addDataSource(ThemeManager.getString(R.string.bsvw_swipe_menu_open_all),
                ThemeManager.getString(R.string.bsvw_swipe_menu_close_all),
                ThemeManager.getString(R.string.bsvw_comm_stop));
        // The values 1, 2 and 4 select open-all, close-all and stop in the order they were added;
        // any other value, including the initial 0, starts on open-all.
        if (value == 1) {
            item.currentIndex(0);
        } else if (value == 2) {
            item.currentIndex(1);
        } else if (value == 4) {
            item.currentIndex(2);
        } else {
            item.currentIndex(0);
        }
        dialogFragment.addItems(item);
        dialogFragment.setNegativeMsg(R.string.common_cancel);
        dialogFragment.setTouchCancelEnable(false);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the wheel built with key 2. Text that matches none of the three resources
                // leaves value unchanged, but type is still set.
                String chose = dialogFragment.getSelectedValue(2);
                if (ThemeManager.getString(R.string.bsvw_swipe_menu_open_all).equals(chose)) {
                    value = 1;
                } else if (ThemeManager.getString(R.string.bsvw_swipe_menu_close_all).equals(chose)) {
                    value = 2;
                } else if (ThemeManager.getString(R.string.bsvw_comm_stop).equals(chose)) {
                    value = 4;
                }
                type = devType;
                // desc is refreshed before the new pair is reported and listeners are notified.
                updateViewData();
                invokeSetValue(type, value);
                notifyDataChanged();
            }
        });
        dialogFragment.show(mFragment);
    }

    @Override
    public int getUiType() {
        return LnkgManifestCfgItemV2.UiType.MUL_CTRL_BOX.ordinal();
    }

}
