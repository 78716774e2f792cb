/*
 * Adds a 6-in-1 detector's IR keys to the linkage key list and returns its IR code id. If the
 * first handle's info is of another type, it uses the IR repeater logic instead.
 */
package com.galmevo.multisensor6.lnkg;

import android.support.annotation.NonNull;

import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.irrt.lnkg.LnkgIrtKeyGenerator;
import com.galmevo.multisensor6.data.McbMul6Info;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 联动中 6合1 探测器红外遥控的按键: 与红外转发器相同, 按键和红外编码Id取自 McbMul6Info
 */
public class Lnkg6In1IrtKeyGenerator extends LnkgIrtKeyGenerator {

    @Override
    protected short getCmacIrKeys(List<Long> handles, @NonNull List<ClibCmacIrKey> infoList) {
        if (SysUtils.Arrays.isEmpty(handles)) {
            return 0;
        }
        // Only the first handle decides the device type, the keys and the returned id.
        DevInfoInterface info = ShareData.sDataManager.cloneInfoInterface(handles.get(0));
        if (!(info instanceof McbMul6Info)) {
            // the IR child under the 6-in-1 is an irrt device
            return super.getCmacIrKeys(handles, infoList);
        }
        McbMul6Info mul6Info = (McbMul6Info) info;
        if (!SysUtils.Arrays.isEmpty(mul6Info.mIrKeys)) {
            infoList.addAll(Arrays.asList(mul6Info.mIrKeys));
        }
        // Returns 0 when there is no IR state; e.g. a null mIrStat gives 0 even if keys were added
        // above.
        return mul6Info.mIrStat != null ? mul6Info.mIrStat.getIrId() : 0;
    }
}
