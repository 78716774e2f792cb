/*
 * Trigger item for a circuit-count device. setExtraBundle fetches the CircuitCount for the bundled
 * device serials through the linkage mediator. updateViewData asks the mediator to turn
 * currentValue into the description text. A tap opens the trigger selection page with the config
 * name and index, the circuit's maximum line, the current value and requestCode.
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
import com.galmevo.lnkg.ui.CmtyLnkgUiTypeDhxTriggerFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * LHX_TRIGGER 子UI类型数据类
 */
public class CmtyUiTypeLhxTriggerData extends CmtyUiTypeTextData implements LnkgUiBunder {

    /** 电路数量设备数据 */
    private CircuitCount mCircuitCount;
    /** 当前值 */
    public int currentValue;
    /** 在fragment中选择后, 回调给这里的请求码 */
    public int requestCode;

    /**
     * Device serials. They are filled from the first bundle only and reused for later requests and
     * for value parsing.
     */
    private List<Long> mDevSn = new ArrayList<>();

    CmtyUiTypeLhxTriggerData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onClickItem(View view) {
        CmtyLnkgUiTypeDhxTriggerFragment.showThisPage(mFragment, configName, configIndex,
                mCircuitCount.getMaxLine(), currentValue, requestCode);
    }

    @Override
    public int getUiType() {
        return LnkgManifestCfgItemV2.UiType.LHX_TRIGGER.ordinal();
    }

    @Override
    public boolean setExtraBundle(Bundle data) {
        super.setExtraBundle(data);
        if (data == null || data.isEmpty()) {
            return false;
        }

        long[] devSns = data.getLongArray("k.ui_type.dev_sn");
        if (devSns == null || devSns.length <= 0) {
            return false;
        }

        // Later bundles do not replace the serials captured first.
        if (mDevSn.isEmpty()) {
            mDevSn.addAll(SysUtils.Arrays.asList(devSns));
        }

        LnkgUiDataBase uiData = LnkgUiMediator.getInstance().uiDataRequest(mDevSn, this);
        // A reply of another type keeps any CircuitCount from an earlier call, and the result
        // reports whether one is held.
        if (uiData instanceof CircuitCount) {
            mCircuitCount = (CircuitCount) uiData;
        }
        return mCircuitCount != null;
    }

    @Override
    protected void updateViewData() {
        super.updateViewData();

        // The description is rebuilt from currentValue on every update, using the same serials as
        // the request.
        desc = LnkgUiMediator.getInstance().uiDataParse(mDevSn, getUiType(), currentValue);
    }

    @Override
    protected boolean checkDataValid() {
        if (SysUtils.Text.isEmpty(title)) {
            return false;
        }
        if (mFragment == null) {
            return false;
        }
        // 需要先获取到电路数量数据
        return mCircuitCount != null;
    }
}
