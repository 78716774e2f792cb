/*
 * Device type of the control box. The module builds it with subtype 30 and extension type 0xA7,
 * the constructor passes both arrays to DevType, and createDevInfo returns a new McbCtrlBoxInfo on
 * each call.
 */
package com.galmevo.mcbctrlbox.dev;

import com.galmevo.mcbctrlbox.data.McbCtrlBoxInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the control box under a gateway.
 */
public class McbCtrlBoxDevType extends DevType {
    /** 网关子设备 */
    public static final int SUBTYPE_CTRL_BOX = 30;
    /** 多路控制盒子 */
    public static final int EXTTYPE_CTRL_BOX = 0xA7;

    public McbCtrlBoxDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbCtrlBoxInfo();
    }
}
