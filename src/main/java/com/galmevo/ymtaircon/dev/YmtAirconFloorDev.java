/*
 * Defines a device type limited to a single mode 3, labelled with the hot-water string. It
 * supplies its own name, icon, rank and branch id. Its UI type selects the floor launcher icon,
 * and in YmtAirconDev it leads to room-temperature text rather than PM2.5 text.
 */
package com.galmevo.ymtaircon.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.api.DevRanks;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.ICommonAirconCtrl;
import com.galmevo.ymtaircon.R;
import com.galmevo.ymtaircon.data.YmtAirconInfo;

import java.util.ArrayList;
import java.util.List;

public class YmtAirconFloorDev extends YmtAirconDev{
    public YmtAirconFloorDev(YmtAirconInfo info) {
        super(info);
    }

    @Override
    public int getNameRid() {
        return R.string.ymac_dev_name_floor;
    }

    @Override
    public int getIconRid() {
        return R.drawable.ymac_dev_icon_floor;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.ymac_colorful_dev_icon_floor;
    }

    /**
     * Holds one description, matching the single entry of getMode.
     */
    @NonNull
    @Override
    public List<String> getModeDescs() {
        List<String> descs = new ArrayList<String>();
        descs.add(ThemeManager.getString(R.string.kmac_mode_hot_water));
        return descs;
    }

    /**
     * With only one entry, the inherited getModeNext returns 3 for any input.
     */
    @Override
    public List<Byte> getMode() {
        List<Byte> modes = new ArrayList<Byte>();
        modes.add((byte) 3);
        return modes;
    }

    @NonNull
    @Override
    public List<ICommonAirconCtrl.ACSmartMode> getModeDesc(boolean ableMode) {
        List<ICommonAirconCtrl.ACSmartMode> arrModeDesc = new ArrayList<ICommonAirconCtrl.ACSmartMode>();
        arrModeDesc.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_water), (byte) 3));
        return arrModeDesc;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.YMT_FLOOR_HEAT;
    }

    @Override
    public String branchId() {
        return "branch.YmtAirconFloorDev";
    }

    /**
     * Selects the floor launcher icon in getLauncherIcon.
     */
    @Override
    public int getDevUiType() {
        return DEV_TYPE_FLOOR;
    }
}
