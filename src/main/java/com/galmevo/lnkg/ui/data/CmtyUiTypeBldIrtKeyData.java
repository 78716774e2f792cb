/*
 * Text row for choosing one key of a remote. The remote and key ids are turned into a description
 * by LnkgUiMediator, using the device serials from the extra bundle. A click sends the mediator a
 * bundle with the first serial, the config name and index, and the request code.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.decouple.lnkg.LnkgUiBunder;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class CmtyUiTypeBldIrtKeyData extends CmtyUiTypeTextData implements LnkgUiBunder {
    public static final String KEY_HANDLE = "bf.k.handle";

    public int remoterId;
    public int keyId;
    public int requestCode;

    private List<Long> mDevSn;

    public CmtyUiTypeBldIrtKeyData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public boolean checkChoseStateValid() {
        // Both ids must be positive before the parent check is consulted. For example, keyId 0
        // returns false.
        if (this.remoterId <= 0) return false;
        if (this.keyId <= 0) return false;
        return super.checkChoseStateValid();
    }

    @Override
    protected void updateViewData() {
        super.updateViewData();
        // The mediator's text replaces whatever desc the parent just set.
        this.desc = LnkgUiMediator.getInstance().uiDataParse(mDevSn, getUiType(), remoterId, keyId);
    }

    @Override
    public boolean setExtraBundle(Bundle bundle) {
        // The parent's result is ignored here; only the serials decide the return value.
        super.setExtraBundle(bundle);
        if (bundle == null || bundle.isEmpty()) return false;

        // 如果没有设备sn, 则错误
        long[] devSns = bundle.getLongArray("k.ui_type.dev_sn");
        if (devSns != null && devSns.length > 0) {
            // Each call replaces the whole list, unlike the angle and DHX rows, which keep their
            // first serials.
            mDevSn = SysUtils.Arrays.asList(devSns);
            return !mDevSn.isEmpty();
        }
        return false;
    }

    @Override
    public void onClickItem(View ibCheck) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_lnk", true);
        // Only the first serial is sent. With no serials the click ends without calling the
        // mediator.
        if (!SysUtils.Arrays.isEmpty(mDevSn)) {
            bundle.putLong("dev_sn", mDevSn.get(0));
        } else {
            return;
        }
        bundle.putString("k.ui_type.config", this.configName);
        bundle.putInt("k.ui_index.config", this.configIndex);
        bundle.putInt("request_code", this.requestCode);
        // The request code is passed twice: once in the bundle and once as an argument.
        LnkgUiMediator.getInstance().onItemClick(this, mFragment, bundle, this.requestCode);
    }

    @Override
    public int getUiType() {
        return LnkgManifestCfgItemV2.UiType.BLD_IRT_KEY.ordinal();
    }

    @Override
    protected boolean checkDataValid() {
        return true;
    }
}
