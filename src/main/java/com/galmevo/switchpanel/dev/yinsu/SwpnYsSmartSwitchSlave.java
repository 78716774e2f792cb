package com.galmevo.switchpanel.dev.yinsu;

import com.galmevo.switchpanel.data.yinsu.SwpnYsSmartSwitchInfo;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;

/**
 * 音速面板的智能开关模式: its lines work as those of a plain panel (SwitchPanelSlave, which
 * tells Yinsu panels apart through isYsSlave).
 */
public class SwpnYsSmartSwitchSlave extends SwitchPanelSlave {

    public SwpnYsSmartSwitchSlave(SwpnYsSmartSwitchInfo info) {
        super(info);
    }
}
