/*
 * Maps the extra subtype numbers of one panel family to the info object each one needs. The
 * constructor registers exactly four extra subtypes, 1 to 4, with the parent type. The
 * single-argument createDevInfo picks the matching info class for each of them. Any other value,
 * and the no-argument form, gives null, so callers must handle a null result.
 */
package com.galmevo.switchpanel.dev.yinsu;

import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.data.yinsu.SwpnYsFanLampInfo;
import com.galmevo.switchpanel.data.yinsu.SwpnYsSmartSocketInfo;
import com.galmevo.switchpanel.data.yinsu.SwpnYsSmartSwitchInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevExtraType;

/**
 * @desc 音速面板派别
 */

public class SwpnYsDevType extends DevExtraType {

    /** 对应协议中面板的扩展类型 */
    public final static int EXT_TYPE_YSTDQ = 156;

    /** 对应协议中面板的扩展类型 */
    public final static int EXT_TYPE_YSTDQ_NEW = 180;

    /**
     * Subtype value used alongside the extension types above.
     */
    public final static int SUBTYPE_YS_SWITCH_PANEL = 0x1e;

    public final static byte EXTRA_TYPE_YS_MODE_DL = 1;
    public final static byte EXTRA_TYPE_YS_MODE_ZT1 = 2;
    public final static byte EXTRA_TYPE_YS_MODE_ZT2 = 3;
    public final static byte EXTRA_TYPE_YS_SINGLE_SWITCH = 4;

    public SwpnYsDevType(int[] extTypes, int[][] subTypes) {
        // The extra subtypes listed here should match the cases handled in createDevInfo below.
        super(extTypes, subTypes, new int[] { EXTRA_TYPE_YS_MODE_DL,
                EXTRA_TYPE_YS_MODE_ZT1, EXTRA_TYPE_YS_MODE_ZT2,
                EXTRA_TYPE_YS_SINGLE_SWITCH });
    }

    @Override
    public DevInfoInterface createDevInfo(int extraSubDevType) {
        switch (extraSubDevType) {
            case SwpnYsDevType.EXTRA_TYPE_YS_MODE_DL:
                // Subtype 1 gets the plain panel info, so its slave has no fan-lamp-specific
                // fields such as the shortcut power data.
                return new SwitchPanelInfo();
            case SwpnYsDevType.EXTRA_TYPE_YS_MODE_ZT1:
                return new SwpnYsSmartSwitchInfo();
            case SwpnYsDevType.EXTRA_TYPE_YS_MODE_ZT2:
                return new SwpnYsFanLampInfo();
            case SwpnYsDevType.EXTRA_TYPE_YS_SINGLE_SWITCH:
                return new SwpnYsSmartSocketInfo();
            default:
                // Unregistered subtypes produce no info object.
                return null;
        }
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return null;
    }
}
