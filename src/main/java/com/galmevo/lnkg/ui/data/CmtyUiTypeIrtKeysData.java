/*
 * Grid of learned infrared repeater keys for a set of devices. setExtraBundle asks the linkage
 * mediator for the devices' key info and keeps the irId and the key items. On each bind,
 * updateDataView turns the valid keys into grid cells and restores the earlier choice from mValue.
 * Tapping a key stores its full 16-bit id in mValue and passes it on through invokeSetValue.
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
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * IRT遥控器子UI数据
 */
public class CmtyUiTypeIrtKeysData extends CmtyUiTypeGridData {

    /** 按键列表的初始容量 */
    private static final int DEF_KEY_SIZE = 10;
    /** IRT分类ID */
    private int mIrId;
    /** 之前选中的按键 */
    public int mValue;

    /**
     * Raw key list from the mediator; only items flagged valid become cells.
     */
    private List<LnkgKeyItem> mKeyItems = new ArrayList<>(DEF_KEY_SIZE);

    CmtyUiTypeIrtKeysData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public int getUiType() {
        return LnkgManifestCfgItemV2.UiType.IRREPEATER_LEARNING_KEY.ordinal();
    }

    @Override
    protected void onSeltPosition(GridItem item) {
        // The short key id widens to int with its sign, so key id -1 is stored as -1 and still
        // matches after the 0xFFFF mask in setValueSelected.
        mValue = item.getFullKeyId();
        invokeSetValue(mValue);
    }

    @Override
    protected void updateDataView() {
        super.updateDataView();

        mGridItems.clear();
        for (LnkgKeyItem item : mKeyItems) {
            if (!item.valid) {
                continue;
            }

            mGridItems.add(buildItem(item.name, item.keyId));
        }

        // 设置之前选中状态
        setValueSelected();
    }

    private GridItem buildItem(String name, short keyId) {
        name = SysUtils.Text.stringNotNull(name);
        // 这里的name可能为空, 为空时也是允许有项的, 只是按键的文字没有显示而已
        GridItem item = new GridItem(name);
        item.setKeyId(keyId);
        return item;
    }

    private void setValueSelected() {
        // 全部未选中
        clearSelectedItem();
        // An unchecked item shows no selected key and leaves mValue unchanged.
        if (!isChecked()) {
            return;
        }

        boolean hasSelt = false;
        // Compares on the low 16 bits of mValue. For example, mValue 0x1FFFF becomes 0xFFFF, which
        // is short -1, and matches a key whose id is -1.
        short keyId = (short) (mValue & 0xFFFF);
        for (GridItem item :mGridItems) {
            if (item.getFullKeyId() == keyId) {
                item.selected = true;
                hasSelt = true;
            }
        }
        if (!hasSelt && !mGridItems.isEmpty()) {
            // 按键列表中没找到之前的按键数据, 将第一个key设置为之前选中, 并通知下库
            GridItem firstItem = mGridItems.get(0);
            firstItem.selected = true;
            mValue = firstItem.getFullKeyId();
            invokeSetDefValue(mValue);
        }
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
        LnkgUiDataBase uiData = LnkgUiMediator.getInstance().uiDataRequest(
                SysUtils.Arrays.asList(devSns), this);
        if (uiData != null && uiData instanceof   LnkgKeyInfo) {
            LnkgKeyInfo keyInfo = (LnkgKeyInfo) uiData;
            mIrId = keyInfo.getIrId();
            mKeyItems.addAll(keyInfo.getKeyItems());
        }

        return !mKeyItems.isEmpty();
    }
}
