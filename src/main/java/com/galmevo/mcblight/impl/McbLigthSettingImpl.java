/*
 * Settings page for a light: initData binds the device, and provideItemData then builds the rows,
 * so that order is required. Checkbox clicks are allowed only for admin users; they send a command
 * id through mCmdHandler, which later calls doCmdAction to run the device setter. The delay slider
 * saves per device serial under the DEVICE key. The command handler is told to refresh after 10
 * seconds.
 */
package com.galmevo.mcblight.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleProgressData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 灯设置实现类
 *
 */
public class McbLigthSettingImpl extends DefaultDevSettingImpl {

    // 开关类型控制指令
    private static final int CMD_LIGHT_FENDUAN = 257;
    /**
     * The command ids are private to this class; the value 257 means something else in
     * McbSmartSwitchSettingImpl.
     */
    private static final int CMD_LIGHT_OFFJY = 258;
    private McbLightDelayPowerHelper mDelayHelper;
    /**
     * Set only in initData, when the bound device is a McbLightSlave.
     */
    private McbLightSlave mLightSlave;

    public McbLigthSettingImpl() {
        mDelayHelper = McbLightDelayPowerHelper.getInstance();
    }

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        // Returning false reports a device of the wrong type, and mLightSlave then stays unset.
        if (mBaseDev instanceof McbLightSlave) {
            mLightSlave = (McbLightSlave) mBaseDev;
        }
        return mBaseDev instanceof McbLightSlave;
    }

    @Override
    public boolean setCmdHandler(CommCmdHandler cmdHandler) {
        boolean result = super.setCmdHandler(cmdHandler);

        if (cmdHandler != null) {
            // Sets the handler's refresh delay to 10000 ms once the base class has accepted it.
            cmdHandler.setRefreshDelayMs(10000);
        }

        return result;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void aVoid) {
        List<BaseHolderData> dataList = new ArrayList<>();
        dataList.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));

        // 支持延时时才显示延时开关设置
        if (mLightSlave.isSupportDelay()) {
            dataList.add(buildDelayOnOffItem());
        }

        dataList.add(buildCommDesktopShortcut());

        // A null item means segment switching isn't supported, so the row is skipped.
        SimpleCheckData fdItem = buildFdItem();
        if (fdItem != null) {
            dataList.add(fdItem);
        }

        SimpleCheckData jyItem = buildJyItem();
        if (jyItem != null) {
            dataList.add(jyItem);
        }

        dataList.addAll(buildCommDevInfoItems(mBaseDev));

        return dataList;
    }

    /**
     * 分段开关设置
     */
    private SimpleCheckData buildFdItem() {
        if (!mLightSlave.isSupportFdJy()) {
            return null;
        }

        SimpleCheckData item = buildCheckItem(ThemeManager.getString(R.string.mlgt_setting_fenduan),
                null, mLightSlave.isOpenFenduan(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A non-admin click sends no command; this code does not roll back the
                        // checkbox.
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }

                        // The flag is true only when the clicked view is a CheckBox that is now
                        // checked.
                        boolean needOpen = v instanceof CheckBox && ((CheckBox) v).isChecked();
                        mCmdHandler.onHappened(CMD_LIGHT_FENDUAN, needOpen);
                    }
                });
        item.desc = ThemeManager.getString(R.string.mlgt_setting_fenduan_desc);
        return item;
    }

    /**
     * 记忆开关设置
     */
    private SimpleCheckData buildJyItem() {
        if (!mLightSlave.isSupportFdJy()) {
            return null;
        }
        SimpleCheckData item = buildCheckItem(ThemeManager.getString(R.string.mlgt_setting_off_jiyi),
                null, mLightSlave.isOpenJiyi(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }
                        boolean needOpen = v instanceof CheckBox && ((CheckBox) v).isChecked();
                        mCmdHandler.onHappened(CMD_LIGHT_OFFJY, needOpen);
                    }
                });
        item.desc = ThemeManager.getString(R.string.mlgt_setting_off_jiyi_desc);
        return item;
    }

    @Override
    public boolean doCmdAction(int actionId, Object obj) {
        // Starts at -1 so that an unknown action id reports failure.
        int result = -1;
        switch (actionId) {
            case CMD_LIGHT_FENDUAN:
                result = mLightSlave.setFenduan((boolean) obj);
                break;
            // This case falls into the empty default, which has no effect.
            case CMD_LIGHT_OFFJY:
                result  = mLightSlave.setOffJiyi((boolean) obj);
            default:
        }

        // Success means the device setter returned 0.
        return result == 0;
    }

    private SimpleProgressData buildDelayOnOffItem() {
        // The single-argument overload uses the DEVICE type with typeId 0, so the key is
        // "type0_<sn>_0".
        int delayValue = mDelayHelper.getDelayValue(mLightSlave.getSn());
        int delayIdx = mDelayHelper.valueToIndex(delayValue);
        SimpleProgressData item = new SimpleProgressData();
        item.title = ThemeManager.getString(R.string.cmlt_power_switch_delay);
        item.minValue = 0;
        item.maxValue = mDelayHelper.getMaxDelayLength() - 1;
        item.value = delayIdx;
        item.valueDesc = mDelayHelper.getDelayValueDesc(delayIdx);
        item.mProgressListener = new SimpleProgressData.OnProgressListener() {
            @Override
            public void onProgress(SimpleProgressData data, int value) {
                // Positions outside 0 to 3 are dropped. Otherwise the mapped section value is
                // saved (position 2 saves 12), and the row text is updated and redrawn.
                if (value >= 0 && value < mDelayHelper.getMaxDelayLength()) {
                    mDelayHelper.saveDelayValue(mLightSlave.getSn(), mDelayHelper.indexToValue(value));
                    data.value = value;
                    data.valueDesc = mDelayHelper.getDelayValueDesc(value);
                    data.notifyDataChanged();
                }
            }
        };

        return item;
    }

    @Override
    public boolean onKitEventReceived(int event, int handle, int errId) {
        // Only forwards to the base class; no light-specific events are handled here.
        return super.onKitEventReceived(event, handle, errId);
    }

}
