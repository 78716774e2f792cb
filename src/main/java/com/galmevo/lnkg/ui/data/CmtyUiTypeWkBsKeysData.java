/*
 * Presents a grid of learned keys whose stored value packs an infrared ID together with a key ID.
 * setExtraBundle reads the device SN array from the bundle, asks LnkgUiMediator for an
 * LnkgKeyInfo, and keeps its IR ID and key items. updateDataView rebuilds the grid from the valid
 * key items and then marks the item whose key matches mValue. If nothing matches, the first item
 * is selected and its packed value is reported through invokeSetDefValue. A user pick goes through
 * onSeltPosition and invokeSetValue with the same packing.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.decouple.lnkg.data.LnkgKeyInfo;
import com.galmevo.decouple.lnkg.data.LnkgKeyItem;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.ui.helper.CommLnkgData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @描    述: 悟空学习按键的数据（键值带红外ID）
 */
public class CmtyUiTypeWkBsKeysData extends CmtyUiTypeGridData {

    private final static int            DEF_KEY_SIZE    = 10;
    private int                         mIrId;
    /**
     * Items from every successful setExtraBundle call are appended here and never cleared, so this
     * list is the source the grid is rebuilt from.
     */
    private List<LnkgKeyItem>           mKeyItems       = new ArrayList<>(DEF_KEY_SIZE);
    public int                          mValue;

    CmtyUiTypeWkBsKeysData(@NonNull BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    public int getUiType() {
        return LnkgManifestCfgItemV2.UiType.EHWUKONG_LEANING_KEY.ordinal();
    }

    @Override
    protected void updateDataView() {
        super.updateDataView();
        // The grid is cleared first so repeated refreshes don't duplicate entries; items flagged
        // invalid are left out.
        mGridItems.clear();
        for (LnkgKeyItem keyItem : mKeyItems) {
            if (keyItem.valid) {
                mGridItems.add(buildItem(keyItem.name, keyItem.keyId));
            }
        }
        setValueSelected();
    }

    private GridItem buildItem(String name, short keyId) {
        GridItem item = new GridItem(SysUtils.Text.stringNotNull(name));
        item.setKeyId(keyId);
        return item;
    }

    private void setValueSelected() {
        clearSelectedItem();
        // When the item is unchecked the selection stays cleared and no value is reported.
        if (!isChecked()) {
            return;
        }

        // mValue低8位代表键值，高16位为红外ID
        byte selectKeyId = (byte) (mValue & 0xFF);
        boolean hasSetDefValue = false;
        // There is no break, so every item with a matching key ID is marked selected.
        for (GridItem gridItem : mGridItems) {
            if (gridItem.getKeyId() == selectKeyId) {
                gridItem.selected = true;
                hasSetDefValue = true;
            }
        }
        if (!hasSetDefValue && !mGridItems.isEmpty()) {
            GridItem gridItem = mGridItems.get(0);
            gridItem.selected = true;
            // The key ID goes in the low bits and the IR ID is shifted into bits 16 and up; e.g.
            // key 5 with IR ID 3 gives 0x30005.
            mValue = gridItem.getKeyId() | (mIrId << 16);
            invokeSetDefValue(mValue);
        }
    }

    @Override
    protected void onSeltPosition(GridItem gridItem) {
        mValue = gridItem.getKeyId() | (mIrId << 16);
        invokeSetValue(mValue);
    }

    @Override
    public boolean setExtraBundle(Bundle bundle) {
        super.setExtraBundle(bundle);
        if (bundle == null || bundle.isEmpty()) {
            return false;
        }

        long[] sns = bundle.getLongArray(CommLnkgData.KEY_UI_TYPE_SNS);
        if (sns == null || sns.length <= 0) {
            return false;
        }
        LnkgUiMediator mediator = LnkgUiMediator.getInstance();
        // A result that is null or not an LnkgKeyInfo is ignored, leaving the IR ID and key list
        // as they were.
        LnkgUiDataBase infoBase = mediator.uiDataRequest(SysUtils.Arrays.asList(sns), this);
        if (infoBase != null && infoBase instanceof LnkgKeyInfo) {
            LnkgKeyInfo keyInfo = (LnkgKeyInfo) infoBase;
            mIrId = keyInfo.getIrId();
            mKeyItems.addAll(keyInfo.getKeyItems());
        }
        // Returns true whenever any key items are held, including items kept from an earlier call.
        return !mKeyItems.isEmpty();
    }
}
