/*
 * Settings page for a smart switch. It lists a title, a desktop shortcut, a memory checkbox when
 * the device supports it, and the common device info. The checkbox needs admin permission and
 * sends CMD_LIGHT_OFFJY through mCmdHandler. That command returns to doCmdAction, which calls
 * setOffJiyi and treats 0 as success. initData must bind the device before provideItemData is
 * called.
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
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能开关设置类
 */

public class McbSmartSwitchSettingImpl extends DefaultDevSettingImpl {

    // 开关类型控制指令
    private static final int CMD_LIGHT_OFFJY = 257;
    /**
     * Set in initData only when the bound device is a McbLightSlave; buildJyItem and doCmdAction
     * read it without checking.
     */
    private McbLightSlave mLightSlave;

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        if (mBaseDev instanceof McbLightSlave) {
            mLightSlave = (McbLightSlave) mBaseDev;
        }
        // Returns false for any other device type, leaving mLightSlave unset.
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

        // Unlike the light page, this list has no delay slider and no segment switch row.
        dataList.add(buildCommDesktopShortcut());

        SimpleCheckData jyItem = buildJyItem();
        // A null item means memory switching isn't supported, so the row is left out.
        if (jyItem != null) {
            dataList.add(jyItem);
        }

        dataList.addAll(buildCommDevInfoItems(mBaseDev));

        return dataList;
    }

    /**
     * 记忆开关设置
     */
    private SimpleCheckData buildJyItem() {
        // Support is read from the same flag the light page uses for its segment and memory rows.
        if (!mLightSlave.isSupportFdJy()) {
            return null;
        }
        SimpleCheckData item = buildCheckItem(ThemeManager.getString(R.string.mlgt_setting_sw_off_jiyi),
                null, mLightSlave.isOpenJiyi(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A non-admin click sends no command, and the checkbox is not reset here.
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }

                        // The flag is true only if the clicked view is a checked CheckBox.
                        boolean needOpen = v instanceof CheckBox && ((CheckBox) v).isChecked();
                        mCmdHandler.onHappened(CMD_LIGHT_OFFJY, needOpen);
                    }
                });
        item.desc = ThemeManager.getString(R.string.mlgt_setting_sw_off_jiyi_desc);
        return item;
    }

    @Override
    public boolean doCmdAction(int actionId, Object obj) {
        // Starts at -1, so any id other than CMD_LIGHT_OFFJY returns false.
        int result = -1;
        switch (actionId) {
            case CMD_LIGHT_OFFJY:
                result  = mLightSlave.setOffJiyi((boolean) obj);
            default:
        }

        // Success only when setOffJiyi returned 0.
        return result == 0;
    }

}
