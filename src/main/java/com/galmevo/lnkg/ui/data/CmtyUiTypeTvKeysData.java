/*
 * Shows a grid of TV remote keys for a linkage item. setExtraBundle asks the mediator for key data
 * for the device serial numbers in the bundle and keeps its IR id and key list. updateDataView
 * turns the valid keys found in sDefaultKeyIds into grid buttons and selects the one named by
 * mValue. A tap stores the key id with the IR id in mValue and passes it to invokeSetValue.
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

public class CmtyUiTypeTvKeysData extends CmtyUiTypeGridData {
    private static final int DEF_KEY_SIZE = 6;
    /**
     * Static, so every instance of this class shares it. It holds the five supported ids, added
     * once, and filters which device keys appear.
     */
    private static List<Byte> sDefaultKeyIds = new ArrayList<>(DEF_KEY_SIZE);

    private static final byte KEY_TV_ONOFF = 0;
    private static final byte KEY_TV_VOLUP = 0x21; // 33
    private static final byte KEY_TV_VOLDOWN = 0x22; // 34
    private static final byte KEY_TV_MUTE = 0x25; // 37
    private static final byte KEY_TV_TVAV = 0x1F; // 31

    /**
     * Key id in the low byte, IR id shifted left by 16, so IR id 2 with key 0x21 gives 0x20021.
     */
    public int mValue;
    private int mIrId;
    private List<LnkgKeyItem> mKeyItems = new ArrayList<>(DEF_KEY_SIZE);

    CmtyUiTypeTvKeysData(@NonNull BaseFragment fragment) {
        super(fragment);
        initDefaultKey();
    }

    @Override
    public int getUiType() {
        return LnkgManifestCfgItemV2.UiType.TV_KEY.ordinal();
    }

    /**
     * Guarded by isEmpty, so the constructor and checkDataValid can both call it without adding an
     * id twice.
     */
    private void initDefaultKey() {
        if (sDefaultKeyIds.isEmpty()) {
            sDefaultKeyIds.add(KEY_TV_ONOFF);
            sDefaultKeyIds.add(KEY_TV_VOLUP);
            sDefaultKeyIds.add(KEY_TV_VOLDOWN);
            sDefaultKeyIds.add(KEY_TV_MUTE);
            sDefaultKeyIds.add(KEY_TV_TVAV);
        }
    }

    /**
     * Returns null for any id without a case; the filter in updateDataView lets through only ids
     * that have one.
     */
    @Nullable
    private GridItem buildItem(short keyId) {
        GridItem item = null;
        switch (keyId) {
            case KEY_TV_ONOFF:
                item = GridItem.buildKeyPower();
                break;
            case KEY_TV_VOLUP:
                item = GridItem.buildKeyVolUp();
                break;
            case KEY_TV_VOLDOWN:
                item = GridItem.buildKeyVolDown();
                break;
            case KEY_TV_MUTE:
                item = GridItem.buildKeyMute();
                break;
            case KEY_TV_TVAV:
                item = GridItem.buildKeyTvAv();
                break;
            default:
                break;
        }
        if (item != null) {
            item.setKeyId(keyId);
        }
        return item;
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
            // Invalid keys and ids outside the supported set are skipped, so the grid can hold
            // fewer than five buttons, or none.
            if (item.valid && sDefaultKeyIds.contains(item.getKeyId())) {
                mGridItems.add(buildItem(item.keyId));
            }
        }

        setValueSelected();
    }

    private void setValueSelected() {
        // 先清空已选中，再重新选中项
        clearSelectedItem();
        // An unchecked item keeps every button unselected and leaves mValue alone.
        if (!isChecked()) {
            return;
        }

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
            // No button matches the low byte of mValue, so the first button is chosen. mValue
            // becomes its key id plus the IR id and is sent as the default value.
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
            // A missing or empty serial array means no lookup and a false result.
            long[] snArray = bundle.getLongArray("k.ui_type.dev_sn");
            if (snArray == null || snArray.length <= 0) {
                return false;
            }

            // 通过设备SN找到该项需要的数据
            LnkgUiDataBase uiData = LnkgUiMediator.getInstance()
                    .uiDataRequest(SysUtils.Arrays.asList(snArray), this);
            if (uiData != null && uiData instanceof LnkgKeyInfo) {
                LnkgKeyInfo keyInfo = (LnkgKeyInfo) uiData;
                mIrId = keyInfo.getIrId();
                mKeyItems.addAll(keyInfo.getKeyItems());
            }
            // False when the lookup gave no key items, so the item has nothing to show.
            return !mKeyItems.isEmpty();
        }
        return false;
    }

    /**
     * Builds the value the same way as the fallback in setValueSelected.
     */
    @Override
    protected void onSeltPosition(GridItem item) {
        // 获取到指定按键，设置对应的值
        mValue = item.getKeyId() | (mIrId << 16);
        invokeSetValue(mValue);
    }
}
