package com.galmevo.switchpanel.dev.union;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.ClibUnionCtrlDev;
import com.galmevo.mcbgw.dev.McbUnionInterface;
import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.switchpanel.ui.data.McbSwitchUnionHolderData;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 组合面板 (ext 232): a switch panel whose lines a gateway linkage rule can drive. Its row in the
 * rule's device list lets the user pick the lines (key bits 1-4 = lines 1-4).
 */
public class SwitchPanelUnionSlave extends SwitchPanelSlave implements McbUnionInterface {

    public SwitchPanelUnionSlave(SwitchPanelInfo info) {
        super(info);
    }

    @Override
    public BaseHolderData getMcbUnionHolderData(ClibUnionCtrlDev unionCtrlDev) {
        McbSwitchUnionHolderData data = new McbSwitchUnionHolderData();
        data.title = ThemeManager.getString(getNameRid());
        data.name = UiUtils.Dev.getDevShowName(this);
        data.iconId = getIconRid();
        data.sn = getSn();
        data.num = getLineNum();
        // the rule's lines, none for a panel not in the rule yet
        data.key = unionCtrlDev != null ? unionCtrlDev.getKey() : 0;
        data.extraObj = unionCtrlDev;
        return data;
    }
}
