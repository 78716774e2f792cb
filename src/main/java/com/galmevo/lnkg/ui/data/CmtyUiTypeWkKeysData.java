/*
 * Presents a grid of learned keys where the stored value is the key ID alone. setExtraBundle reads
 * the device SN array from the bundle and asks LnkgUiMediator for an LnkgKeyInfo whose key items
 * it keeps. updateDataView rebuilds the grid from the valid items and marks the one whose ID
 * matches mValue. If none matches, the first item is chosen and reported through
 * invokeSetDefValue. A user pick is reported through invokeSetValue.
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
 * @描    述: 悟空按键的数据
 */
public class CmtyUiTypeWkKeysData extends CmtyUiTypeGridData {

    private final static int            DEF_KEY_SIZE   = 10;

    /**
     * Key items accumulate across setExtraBundle calls; updateDataView reads them to rebuild the
     * grid.
     */
    private List<LnkgKeyItem>           mKeyItems      = new ArrayList<>(DEF_KEY_SIZE);
    public int                          mValue;

    CmtyUiTypeWkKeysData(@NonNull BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    public int getUiType() {
        return LnkgManifestCfgItemV2.UiType.WUKONG_LEARNING_KEY.ordinal();
    }

    @Override
    protected void updateDataView() {
        super.updateDataView();
        // Clearing before refilling keeps repeated refreshes from duplicating grid items; invalid
        // keys are skipped.
        mGridItems.clear();
        for (LnkgKeyItem keyItem : mKeyItems) {
            if (keyItem.valid) {
                mGridItems.add(buildItem(keyItem.name, keyItem.keyId));
            }
        }
        setValueSelected();
    }

    private GridItem buildItem(String name, short keyId) {
        GridItem gridItem = new GridItem(SysUtils.Text.stringNotNull(name));
        gridItem.setKeyId(keyId);
        return gridItem;
    }

    private void setValueSelected() {
        clearSelectedItem();
        // An unchecked item leaves every grid entry unselected and reports nothing.
        if (!isChecked()) {
            return;
        }

        // mValue低8位代表键值
        byte selectKeyId = (byte) (mValue & 0xFF);
        boolean hasSetDefValue = false;
        // Without a break, all items sharing the key ID end up selected.
        for (GridItem gridItem : mGridItems) {
            if (gridItem.getKeyId() == selectKeyId) {
                gridItem.selected = true;
                hasSetDefValue = true;
            }
        }
        // Falling back to the first item also rewrites mValue, so the next refresh finds a match.
        if (!hasSetDefValue && !mGridItems.isEmpty()) {
            GridItem gridItem = mGridItems.get(0);
            gridItem.selected = true;
            mValue = gridItem.getKeyId();
            invokeSetDefValue(mValue);
        }
    }

    @Override
    protected void onSeltPosition(GridItem gridItem) {
        // The key ID is widened to int and stored unchanged as the value.
        mValue = gridItem.getKeyId();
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
        // Only an LnkgKeyInfo result adds keys; anything else leaves the list unchanged.
        LnkgUiDataBase infoBase = mediator.uiDataRequest(SysUtils.Arrays.asList(sns), this);
        if (infoBase != null && infoBase instanceof LnkgKeyInfo) {
            LnkgKeyInfo keyInfo = (LnkgKeyInfo) infoBase;
            mKeyItems.addAll(keyInfo.getKeyItems());
        }
        // False means there is nothing to show, either because the bundle lacked SNs or because no
        // keys were returned.
        return !mKeyItems.isEmpty();
    }
}
