/*
 * Infrared key data that keeps all of its parent's behaviour and only reports a different UI type,
 * the ordinal of MUL_6IN1_IRT_KEY.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;

/**
 * 六合一传感器红外按键子UI数据: 与中继器按键相同, 按键列表由六合一的生成器提供
 */
public class CmtyUiType6In1IrtKeysData extends CmtyUiTypeIrtKeysData {

    /**
     * Package-private, so only code in this package creates it.
     */
    CmtyUiType6In1IrtKeysData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public int getUiType() {
        return LnkgManifestCfgItemV2.UiType.MUL_6IN1_IRT_KEY.ordinal();
    }
}
