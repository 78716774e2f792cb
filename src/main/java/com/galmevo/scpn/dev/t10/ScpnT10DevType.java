/*
 * The tables go to DevType, and createDevInfo returns a fresh ScpnInfo, declared with that
 * concrete return type.
 */
package com.galmevo.scpn.dev.t10;

import com.galmevo.scpn.data.ScpnInfo;
import com.galmevo.wukit.dev.DevType;

/**
 * 场景面板(T10 1~8键, 及其变体YS)设备类型: Macbee 从设备子类型30, 扩展类型154(T10)、179(YS);
 * ScpnInfo 按扩展类型生成对应的设备
 */
public class ScpnT10DevType extends DevType {

    public ScpnT10DevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public ScpnInfo createDevInfo() {
        return new ScpnInfo();
    }
}
