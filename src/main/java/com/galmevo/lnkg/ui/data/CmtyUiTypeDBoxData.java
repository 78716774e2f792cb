/*
 * Text row that sums up a selection mask as a count, shown through a themed format string, for a
 * device whose serials come from the extra bundle.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class CmtyUiTypeDBoxData extends CmtyUiTypeTextData {
    /**
     * onoff is not read anywhere in this class.
     */
    public int onoff;
    public int mask;

    /**
     * Replaced on each setExtraBundle call that carries serials.
     */
    private List<Long> mDevSn;

    CmtyUiTypeDBoxData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    protected void updateViewData() {
        super.updateViewData();
        // The count returned by SysUtils.Format.countBinaryBit for the mask and 1 fills the
        // lnkg_dbox_selt_format string.
        int selCount = SysUtils.Format.countBinaryBit(this.mask, 1);
        this.desc = SysUtils.Text.format(ThemeManager.getString(R.string.lnkg_dbox_selt_format), selCount);
    }

    @Override
    public boolean setExtraBundle(Bundle bundle) {
        // The parent's result is ignored; the return value depends only on the serials.
        super.setExtraBundle(bundle);
        if (bundle == null || bundle.isEmpty()) return false;

        // 如果没有设备sn, 则错误
        long[] devSns = bundle.getLongArray("k.ui_type.dev_sn");
        if (devSns != null && devSns.length > 0) {
            mDevSn = SysUtils.Arrays.asList(devSns);
            return !mDevSn.isEmpty();
        }
        return false;
    }

    @Override
    public void onClickItem(View ibCheck) {
        // TODO: 进入数字盒选择界面
        AlertToast.showAlert(mFragment, "进入选择页面！！" + String.valueOf(mDevSn.get(0)));
    }

    @Override
    protected boolean checkDataValid() {
        // Always true, so any tap that passes the mutex check reaches onClickItem.
        return true;
    }
}
