/*
 * Hands the type tables to DevType and returns a new ScpnInfo from each createDevInfo call.
 */
package com.galmevo.scpn.dev.cp;

import com.galmevo.scpn.data.ScpnInfo;
import com.galmevo.wukit.dev.DevType;

/**
 * 场景面板(CP, 2~9键)设备类型: Macbee 从设备子类型30, 扩展类型99、117
 */
public class ScpnCpDevType extends DevType {

    public ScpnCpDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public ScpnInfo createDevInfo() {
        return new ScpnInfo();
    }
}
