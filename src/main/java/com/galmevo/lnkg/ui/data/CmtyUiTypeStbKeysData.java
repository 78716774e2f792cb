/*
 * Shows a grid of set-top-box remote keys for a linkage item. setExtraBundle looks up key data for
 * the device serial numbers in the bundle and keeps its IR id and key items. updateDataView
 * rebuilds the grid from the valid keys listed in sDefaultKeyIds and selects the one matching
 * mValue. Tapping a key packs its id with the IR id into mValue and sends it through
 * invokeSetValue.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.decouple.lnkg.data.LnkgKeyInfo;
import com.galmevo.decouple.lnkg.data.LnkgKeyItem;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CmtyUiTypeStbKeysData extends CmtyUiTypeGridData {
    private static final int DEF_KEY_SIZE = 6;
    /**
     * Shared by all instances of this class and filled once, on first use; keys not listed here
     * never get a grid button.
     */
    private static List<Byte> sDefaultKeyIds = new ArrayList<>(DEF_KEY_SIZE);

    private static final byte KEY_STV_ONOFF = 0x0C; // 12
    private static final byte KEY_STV_VOLUP = 0x0F; // 15
    private static final byte KEY_STV_VOLDOWN = 0x10; // 16
    private static final byte KEY_STV_CHUP = 0x0D; // 13
    private static final byte KEY_STV_CHDOWN = 0x0E; // 14
    private static final byte KEY_STV_MUTE = 0x21; // 33

    /**
     * Packed value: key id in the low byte, mIrId from bit 16 up.
     */
    public int mValue;
    private int mIrId;
    private List<LnkgKeyItem> mKeyItems = new ArrayList<>(DEF_KEY_SIZE);

    CmtyUiTypeStbKeysData(@NonNull BaseFragment fragment) {
        super(fragment);
        initDefaultKey();
    }

    @Override
    public int getUiType() {
        return LnkgManifestCfgItemV2.UiType.STB_KEY.ordinal();
    }

    /**
     * Returns null for an id with no case; each id in sDefaultKeyIds has one.
     */
    @Nullable
    private GridItem buildItem(short keyId) {
        GridItem item = null;
        switch (keyId) {
            case KEY_STV_ONOFF:
                item = GridItem.buildKeyPower();
                break;
            case KEY_STV_VOLUP:
                item = GridItem.buildKeyVolUp();
                break;
            case KEY_STV_VOLDOWN:
                item = GridItem.buildKeyVolDown();
                break;
            case KEY_STV_MUTE:
                item = GridItem.buildKeyMute();
                break;
            case KEY_STV_CHUP:
                item = GridItem.buildKeyChUp();
                break;
            case KEY_STV_CHDOWN:
                item = GridItem.buildKeyChDown();
                break;
            default:
                break;
        }
        if (item != null) {
            item.setKeyId(keyId);
        }
        return item;
    }

    /**
     * Adds only while the list is empty, so calls from both the constructor and checkDataValid add
     * no duplicates.
     */
    private void initDefaultKey() {
        if (sDefaultKeyIds.isEmpty()) {
            sDefaultKeyIds.add(KEY_STV_ONOFF);
            sDefaultKeyIds.add(KEY_STV_VOLUP);
            sDefaultKeyIds.add(KEY_STV_VOLDOWN);
            sDefaultKeyIds.add(KEY_STV_MUTE);
            sDefaultKeyIds.add(KEY_STV_CHUP);
            sDefaultKeyIds.add(KEY_STV_CHDOWN);
        }
    }

    @Override
    protected boolean checkDataValid() {
        initDefaultKey();
        return super.checkDataValid();
    }

    @Override
    protected void updateDataView() {
        super.updateDataView();

        // 初始化
        mGridItems.clear();
        // 过滤一下, 此处只支持添加部分按键值(sDefaultKeyIds)的按钮
        for (LnkgKeyItem item : mKeyItems) {
            if (item.valid && sDefaultKeyIds.contains(item.getKeyId())) {
                mGridItems.add(buildItem(item.keyId));
            }
        }

        setValueSelected();
    }

    private void setValueSelected() {
        // 先清空已选中，再重新选中项
        clearSelectedItem();
        if (!isChecked()) {
            return;
        }

        // Only the low byte is compared, so mValue 0x3000F asks for key 0x0F.
        byte reqKeyId = (byte) (mValue & 0xFF);
        boolean hasKeyId = false;
        for (GridItem item : mGridItems) {
            if (item.getKeyId() == reqKeyId) {
                // 选中来自于设备定义的按键
                item.selected = true;
                hasKeyId = true;
            }
        }

        // 没有与请求值对应的按键时，默认选中第一个按键
        if (!hasKeyId && !mGridItems.isEmpty()) {
            // No grid item matched, so the first one is chosen and mValue is rewritten. Key 0x0C
            // with IR id 3 gives 0x3000C, which is sent as the default value.
            GridItem item = mGridItems.get(0);
            item.selected = true;
            // 将请求的值强制改成第一个按键，并重新请求设置。
            mValue = item.getKeyId() | (mIrId << 16);
            invokeSetDefValue(mValue);
        }
    }

    @Override
    public boolean setExtraBundle(Bundle bundle) {
        super.setExtraBundle(bundle);
        if (bundle != null && !bundle.isEmpty()) {
            // Without serial numbers nothing can be looked up, so the item reports no data.
            long[] snArray = bundle.getLongArray("k.ui_type.dev_sn");
            if (snArray == null || snArray.length <= 0) {
                return false;
            }

            // 通过设备SN找到该项需要的数据
            LnkgUiDataBase uiData = LnkgUiMediator.getInstance()
                    .uiDataRequest(SysUtils.Arrays.asList(snArray), this);
            // A null result, or one of another type, leaves mIrId and the key items unchanged.
            if (uiData != null && uiData instanceof LnkgKeyInfo) {
                LnkgKeyInfo keyInfo = (LnkgKeyInfo) uiData;
                mIrId = keyInfo.getIrId();
                mKeyItems.addAll(keyInfo.getKeyItems());
            }
            // True when any key item is held, valid or not.
            return !mKeyItems.isEmpty();
        }
        return false;
    }

    /**
     * Packs the tapped key id with the IR id, as the fallback in setValueSelected does, and sends
     * the new value.
     */
    @Override
    protected void onSeltPosition(GridItem item) {
        // 获取到指定按键，设置对应的值
        mValue = item.getKeyId() | (mIrId << 16);
        invokeSetValue(mValue);
    }
}
