package com.galmevo.mcblight.dev;

import com.galmevo.mcblight.data.ClibMcbLightRgbWcInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevExtraType;

/**
 * 未绑定(尚不知灯类型, 扩展类型0)的灯, 按全功能的RGB+冷暖灯建信息
 */
public class McbUnbindLightDevType extends DevExtraType {

    public McbUnbindLightDevType(int[] eTypes, int[][] subTypes) {
        // Only extra type 0 (light type not reported yet) is registered.
        super(eTypes, subTypes, new int[]{0});
    }

    @Override
    public DevInfoInterface createDevInfo(int devType) {
        // ClibMcbLightRgbWcInfo accepts extra type 0, see its isSupportExtraType.
        return new ClibMcbLightRgbWcInfo();
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new ClibMcbLightRgbWcInfo();
    }
}
