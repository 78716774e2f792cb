/*
 * Branch entry that groups MacbeeSlave devices under the unbind name. It shows an offline-coloured
 * device tab icon, offers no swipe actions, and has a description filled in with the number of
 * member devices.
 */
package com.galmevo.mcbgw.dev;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbUnboundBranchDev extends BranchDev<MacbeeSlave> {

    @Override
    public int getIconRid() {
        return R.drawable.bsvw_comm_tab_device;
    }

    @Override
    public int getIconColorRid() {
        return R.color.comm_offline_color;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // A new empty bit set, so no swipe action is enabled for this branch.
        return new EnhBitSet();
    }

    @Override
    public int getMajorColorRid() {
        return R.color.comm_main;
    }

    @Override
    public int getNameRid() {
        return R.string.bsvw_comm_unbind;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        // The unbound-group string serves as a format pattern filled with getDevSize(). For
        // example, three slaves put 3 into the text.
        return new SpannableStringBuilder(SysUtils.Text.format(ThemeManager.getString(R.string.mbgw_group_unbound), getDevSize()));
    }

    @Override
    public String branchId() {
        // A literal id, unlike the SDL branch, which exposes its id as a constant.
        return "branch.MacbeeUnbindSlave";
    }
}
