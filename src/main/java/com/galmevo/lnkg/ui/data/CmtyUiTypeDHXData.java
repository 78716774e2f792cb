/*
 * Text row for a circuit line count choice bound to linked devices. setExtraBundle fills the
 * serial list and asks LnkgUiMediator for a CircuitCount, which supplies the mutex style and the
 * maximum line count. The row counts as valid only once a CircuitCount has been obtained.
 * updateViewData asks the mediator to describe currentValue, and a click opens the DHX page with
 * the circuit limits and the current value.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.decouple.lnkg.LnkgUiBunder;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.decouple.lnkg.data.CircuitCount;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.ui.CmtyLnkgUiTypeDHXFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CmtyUiTypeDHXData extends CmtyUiTypeTextData implements LnkgUiBunder {
    public int currentValue;
    public int requestCode;

    /**
     * Filled only by the first setExtraBundle call that carries serials.
     */
    private List<Long> mDevSn = new ArrayList<>();
    /**
     * Stays null until the mediator returns a CircuitCount. checkDataValid requires it, so
     * onClickItem only runs once it is set.
     */
    private CircuitCount mCircuitCount;

    CmtyUiTypeDHXData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onClickItem(View ibCheck) {
        // The mutex style and the maximum line count come from the mediator's CircuitCount; the
        // config name, index and current value come from this row.
        CmtyLnkgUiTypeDHXFragment.showThisPage(mFragment,
                this.configName, this.configIndex,
                mCircuitCount.getMutexStyle(),
                mCircuitCount.getMaxLine(),
                this.currentValue, this.requestCode);
    }

    @Override
    public int getUiType() {
        return LnkgManifestCfgItemV2.UiType.DHX.ordinal();
    }

    @Override
    public boolean setExtraBundle(Bundle bundle) {
        super.setExtraBundle(bundle);
        if (bundle == null || bundle.isEmpty()) return false;

        // 如果没有设备sn, 则错误
        long[] sns = bundle.getLongArray("k.ui_type.dev_sn");
        if (sns == null || sns.length <= 0) return false;

        // 初始化设备sn
        if (mDevSn.isEmpty()) {
            mDevSn.addAll(SysUtils.Arrays.asList(sns));
        }

        // The two-argument request returns its data directly, and only a CircuitCount result is
        // kept.
        LnkgUiDataBase dataBase = LnkgUiMediator.getInstance()
                .uiDataRequest(mDevSn, this);
        // Any other result type, or null, leaves the previous mCircuitCount in place.
        if (dataBase != null && dataBase instanceof CircuitCount) {
            mCircuitCount = (CircuitCount) dataBase;
        }

        // A CircuitCount kept from an earlier call also makes this return true.
        return mCircuitCount != null;
    }

    @Override
    protected void updateViewData() {
        super.updateViewData();
        this.desc = LnkgUiMediator.getInstance().uiDataParse(mDevSn,
                getUiType(), this.currentValue);
    }

    @Override
    protected boolean checkDataValid() {
        // Requires a non-empty title, a fragment and a CircuitCount. Because onItemClick checks
        // this first, showThisPage is never reached with a null mCircuitCount.
        if (SysUtils.Text.isEmpty(this.title)) return false;
        if (this.mFragment == null) return false;
        return mCircuitCount != null;
    }
}
