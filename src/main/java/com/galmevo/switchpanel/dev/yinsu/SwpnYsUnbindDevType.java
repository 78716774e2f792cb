/*
 * Registers a panel type with the single extra subtype 0 and always creates a plain panel info
 * object, whatever subtype is asked for. The no-argument form returns null.
 */
package com.galmevo.switchpanel.dev.yinsu;

import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevExtraType;

/**
 * @desc 音速面板派别
 */

public class SwpnYsUnbindDevType extends DevExtraType {

    public SwpnYsUnbindDevType(int[] extTypes, int[][] subTypes) {
        super(extTypes, subTypes, new int[] { 0 });
    }

    @Override
    public DevInfoInterface createDevInfo(int extraSubDevType) {
        return new SwitchPanelInfo();
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return null;
    }
}
