/*
 * Connects the remote to the linkage UI by building a four-key panel for choosing a key and
 * turning a stored key id back into a key name. Only the first device handle in the list is used.
 * Building the panel requires the device to be online, while naming a key only requires it to be
 * the remote type.
 */
package com.galmevo.scrm.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiDataGenerator;
import com.galmevo.decouple.lnkg.data.LnkgPanelInfo;
import com.galmevo.decouple.lnkg.data.LnkgPanelKey;
import com.galmevo.scrm.dev.ScrmSlave;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 联动设备的生成器，支持联动无线遥控器
 *
 */
public class LnkgRemoterKeyGenerator implements LnkgUiDataGenerator {

    @Override
    public LnkgUiDataBase generatUiData(List<Long> devHandles, Object... extras) {
        if (!SysUtils.Arrays.isEmpty(devHandles)) {
            // Null is returned for an empty list, a non-remote device or an offline one.
            BaseDev dev = UiShareData.sApiFactory.getDev(devHandles.get(0));
            if (dev instanceof ScrmSlave && dev.isOnline()) {
                ScrmSlave remoter = (ScrmSlave)dev;
                // 设备在线的情况下生成遥控器面板信息
                LnkgPanelInfo info = new LnkgPanelInfo();
                info.mMaxKeys = 4; // 遥控器最大按键数量
                info.mKeys = new LinkedList<>();
                // Key ids run from 1 to 4, not 0 to 3, and each id is cast to byte for the name
                // lookup; for example, panel key 2 takes the name of device key 2.
                for (int i = 1; i <= info.mMaxKeys; i++) {
                    LnkgPanelKey key = new LnkgPanelKey();
                    key.mKeyId = i;
                    key.mName = ScrmSlave.getRealOrDefaultKeyName(remoter, (byte) key.mKeyId);
                    key.mValid = true;
                    info.mKeys.add(key);
                }
                return info;
            }
        }
        return null;
    }

    @Override
    public String parseUiValue(List<Long> devHandles, Integer... params) {
        String value = "";
        if (!SysUtils.Arrays.isEmpty(devHandles) && !SysUtils.Arrays.isEmpty(params)) {
            // The first param is the key id and extra params are ignored. If any check fails, the
            // empty string is returned.
            int exeValue = params[0];
            BaseDev dev = UiShareData.sApiFactory.getDev(devHandles.get(0));
            if (dev instanceof ScrmSlave) {
                value = ScrmSlave.getRealOrDefaultKeyName((ScrmSlave) dev, (byte) exeValue);
            }
        }
        return value;
    }

    @Override
    public boolean onClickUiItem(@NonNull BaseFragment fragment, Bundle sceneArgs, int key) {
        // This returns false for every key without acting on the click.
        return false;
    }

}
