/*
 * Builds linkage UI data for a scene panel slave device. generatUiData turns the first device
 * handle into a panel description that lists every key, and parseUiValue turns a stored key number
 * back into that key's display name. Both look the device up through the shared API factory and
 * only handle a ScpnCpSlave. Other devices produce null or an empty string.
 */
package com.galmevo.scpn.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiDataGenerator;
import com.galmevo.decouple.lnkg.data.LnkgPanelInfo;
import com.galmevo.decouple.lnkg.data.LnkgPanelKey;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.LinkedList;
import java.util.List;

public class LnkgPanelKeyGenerator implements LnkgUiDataGenerator {

    @Override
    public LnkgUiDataBase generatUiData(List<Long> deviceHandleList, Object... data) {
        // Only the first handle is used. An empty list, a device that is not a slave, or an
        // offline slave all yield null.
        if (!SysUtils.Arrays.isEmpty(deviceHandleList)) {
            BaseDev dev = UiShareData.sApiFactory.getDev(deviceHandleList.get(0));
            if (dev instanceof ScpnCpSlave && dev.isOnline()) {
                ScpnCpSlave slave = (ScpnCpSlave) dev;

                LnkgPanelInfo panelInfo = new LnkgPanelInfo();
                panelInfo.mMaxKeys = slave.getKeyCount();
                panelInfo.mKeys = new LinkedList<>();
                // Key ids start at 1, so a slave reporting 4 keys gives entries 1 to 4, each
                // marked valid and named by getKeyShowName.
                for (int i = 1; i <= panelInfo.mMaxKeys; i++) {
                    LnkgPanelKey key = new LnkgPanelKey();
                    key.mKeyId = i;
                    key.mName = slave.getKeyShowName((byte) i);
                    key.mValid = true;
                    panelInfo.mKeys.add(key);
                }
                return panelInfo;
            }
        }
        return null;
    }

    @Override
    public String parseUiValue(List<Long> deviceHandleList, Integer... data) {
        String result = "";
        // Unlike generatUiData, this makes no online check. data[0] is the key id, and any missing
        // input leaves the empty string as the result.
        if (!SysUtils.Arrays.isEmpty(deviceHandleList) && !SysUtils.Arrays.isEmpty(data)) {
            int keyId = data[0];
            BaseDev dev = UiShareData.sApiFactory.getDev(deviceHandleList.get(0));
            if (dev instanceof ScpnCpSlave) {
                result = ((ScpnCpSlave) dev).getKeyShowName((byte) keyId);
            }
        }
        return result;
    }

    @Override
    public boolean onClickUiItem(@NonNull BaseFragment fragment, Bundle extra, int pos) {
        return false;
    }
}
