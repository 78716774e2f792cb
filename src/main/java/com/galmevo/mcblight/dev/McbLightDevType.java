/*
 * Registers the light device type family and maps sub-device type codes to the info classes that
 * hold their state. The constructor passes the supported codes 1 to 9 to the base type, and
 * createDevInfo builds a matching info object for each of them.
 */
package com.galmevo.mcblight.dev;

import com.galmevo.mcblight.data.ClibMcbLightBeltInfo;
import com.galmevo.mcblight.data.ClibMcbLightCOnlyInfo;
import com.galmevo.mcblight.data.ClibMcbLightLayerInfo;
import com.galmevo.mcblight.data.ClibMcbLightRgbCInfo;
import com.galmevo.mcblight.data.ClibMcbLightRgbInfo;
import com.galmevo.mcblight.data.ClibMcbLightRgbWcInfo;
import com.galmevo.mcblight.data.ClibMcbLightSwitchInfo;
import com.galmevo.mcblight.data.ClibMcbLightWcOnlyInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevExtraType;

public class McbLightDevType extends DevExtraType {

    /**
     * These values are declared here; none of them are read in this class.
     */
    public static final int ETYPE_MCB_LIGHT = 0x22;
    public static final int ETYPE_MCB_LIGHT_HEF = 0x2A;
    public static final int ETYPE_MCB_LIGHT_DWYSTGQ = 0x4D;
    public static final int ETYPE_MCB_LIGHT_EXTRA_START = 0x50;///< 灯光大类附加类型开始，含。
    public static final int ETYPE_MCB_LIGHT_EXTRA_END = 0x5F;///< 灯光大类附加类型结束，含。
    public static final int ETYPE_MCB_LIGHT_EXT_START = 0xC0;///< 灯光扩展大类附加类型开始，含。
    public static final int ETYPE_MCB_LIGHT_EXT_END = 0xDF;///< 灯光扩展大类附加类型结束，含。

    public static final int SUBTYPE_MCB_LIGHT_DEV = 0x1e;

    public McbLightDevType(int[] eTypes, int[][] subTypes) {
        // Every code listed here, 1 to 9, has a case in createDevInfo below.
        super(eTypes, subTypes, new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9});
    }

    @Override
    public DevInfoInterface createDevInfo(int devType) {
        switch (devType) {
            // Codes 1 and 3 share the RGB plus colour-temperature info class, and any code outside
            // 1 to 9 returns null.
            case 1:
            case 3:
                return new ClibMcbLightRgbWcInfo();
            case 2:
                return new ClibMcbLightWcOnlyInfo();
            case 4:
                return new ClibMcbLightLayerInfo();
            case 5:
                return new ClibMcbLightSwitchInfo();
            case 6:
                return new ClibMcbLightCOnlyInfo();
            case 7:
                return new ClibMcbLightRgbCInfo();
            case 8:
                return new ClibMcbLightRgbInfo();
            case 9:
                return new ClibMcbLightBeltInfo();
            default:
                return null;
        }
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return null;
    }
}
