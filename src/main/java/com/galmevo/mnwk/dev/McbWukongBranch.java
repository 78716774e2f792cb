/*
 * Groups McbWukongSlave devices so that one air-conditioner command reaches every member. Each
 * setter walks the current device list and forwards the same value to each slave. It returns 0 if
 * at least one slave returned 0, and -1 if the list is empty or every slave failed. The group also
 * supplies its icon and a count description. Shortcut power is delegated to a
 * McbWkShortcutTimerImpl built from the same list.
 */
package com.galmevo.mnwk.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.impl.McbWkShortcutTimerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 说明：悟空分组
 *
 */
public class McbWukongBranch extends BranchDev<McbWukongSlave>
        implements AcCtrlInterface, ShortcutPowerInterface {
    @Override
    public int getIconRid() {
        return R.drawable.mnwk_ic_group;
    }

    @Override
    public String getGroupDesc(Context ctx) {
        // The format arguments are, in order, the recorded device count, the online device count
        // and the size of the full member list.
        return ThemeManager.getString(R.string.bsvw_group_switch_desc, getRecordDevNum(),
                getOnlineDevNum(), mDevList.size());
    }

    @Override
    public int setPower(boolean on) {
        List<McbWukongSlave> mbSlaves = getDevList();
        // Starts at -1 and only becomes 0 on a success, so the result means "any slave accepted".
        // For example, slaves returning -1, 0, -1 give 0.
        int result = -1;
        if (!SysUtils.Arrays.isEmpty(mbSlaves)) {
            // The loop never stops early, so every slave receives the command even after one has
            // succeeded. Failures of the other slaves are not reported to the caller.
            for (McbWukongSlave mbSlave : mbSlaves) {
                int rt = mbSlave.setPower(on);
                if (rt == 0) {
                    result = 0;
                }
            }
        }
        return result;
    }

    @Override
    public int setMode(byte mode) {
        List<McbWukongSlave> mbSlaves = getDevList();
        // Uses the same any-success rule as setPower: -1 for an empty group, otherwise 0 if one
        // slave returned 0.
        int result = -1;
        if (!SysUtils.Arrays.isEmpty(mbSlaves)) {
            for (McbWukongSlave mbSlave : mbSlaves) {
                int rt = mbSlave.setMode(mode);
                if (rt == 0) {
                    result = 0;
                }
            }
        }
        return result;
    }

    @Override
    public int setTemp(byte temp) {
        List<McbWukongSlave> mbSlaves = getDevList();
        // Uses the same any-success rule. The temperature byte is passed unchanged to each slave.
        int result = -1;
        if (!SysUtils.Arrays.isEmpty(mbSlaves)) {
            for (McbWukongSlave mbSlave : mbSlaves) {
                int rt = mbSlave.setTemp(temp);
                if (rt == 0) {
                    result = 0;
                }
            }
        }
        return result;
    }

    @Override
    public int setWind(byte wind) {
        List<McbWukongSlave> mbSlaves = getDevList();
        // Uses the same any-success rule, forwarding the wind value to each slave.
        int result = -1;
        if (!SysUtils.Arrays.isEmpty(mbSlaves)) {
            for (McbWukongSlave mbSlave : mbSlaves) {
                int rt = mbSlave.setWind(wind);
                if (rt == 0) {
                    result = 0;
                }
            }
        }
        return result;
    }

    @Override
    public int setWindDirect(byte windDir) {
        List<McbWukongSlave> mbSlaves = getDevList();
        // Uses the same any-success rule, forwarding the wind direction to each slave.
        int result = -1;
        if (!SysUtils.Arrays.isEmpty(mbSlaves)) {
            for (McbWukongSlave mbSlave : mbSlaves) {
                int rt = mbSlave.setWindDirect(windDir);
                if (rt == 0) {
                    result = 0;
                }
            }
        }
        return result;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 快捷开关
    ///////////////////////////////////////////////////////////////////////////
    @Override
    @NonNull
    public ShortcutPowerImpl getShortcutPowerImpl() {
        // A new object is built on every call from the list at that moment, so later membership
        // changes do not reach an object already returned.
        return new McbWkShortcutTimerImpl(getDevList());
    }
}
