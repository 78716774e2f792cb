/*
 * Defines a device type that offers only two modes: mode 1, labelled with the cold string, and
 * mode 2, labelled with the hot-fan string. It supplies its own name, icon, rank and branch id.
 * Its UI type selects the matching launcher icon and the room-temperature text in YmtAirconDev.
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

public class YmtAirconCenterAirDev extends YmtAirconDev {

    public YmtAirconCenterAirDev(YmtAirconInfo info) {
        super(info);
    }

    @Override
    public int getNameRid() {
        return R.string.ymac_dev_name_center_air;
    }

    @Override
    public int getIconRid() {
        return R.drawable.ymac_dev_icon_center_air;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.ymac_colorful_dev_icon_center_air;
    }

    /**
     * With only these two entries, the inherited getModeNext alternates: 1 gives 2, while 2 or any
     * unknown value gives 1.
     */
    @Override
    public List<Byte> getMode() {
        List<Byte> modes = new ArrayList<>();
        modes.add((byte) 1);
        modes.add((byte) 2);
        return modes;
    }

    /**
     * Built directly rather than through parseModeDesc, so the order must stay in step with
     * getMode.
     */
    @Override
    @NonNull
    public List<String> getModeDescs() {
        List<String> descs = new ArrayList<>();
        descs.add(ThemeManager.getString(R.string.kmac_mode_cold));
        descs.add(ThemeManager.getString(R.string.kmac_mode_hot_fan));
        return descs;
    }

    /**
     * Lists the same two modes in the same order as getMode. ableMode is ignored.
     */
    @Override
    @NonNull
    public List<ICommonAirconCtrl.ACSmartMode> getModeDesc(boolean ableMode) {
        List<ICommonAirconCtrl.ACSmartMode> arrModeDesc = new ArrayList<>();
        arrModeDesc.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_cold), (byte) 1));
        arrModeDesc.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_fan), (byte) 2));
        return arrModeDesc;
    }

    @Override
    @NonNull
    public DevRanks getDevRank() {
        return DevRanks.YMT_CENTER_AIR;
    }

    @Override
    public String branchId() {
        return "branch.YmtAirconCenterAirDev";
    }

    /**
     * Being a non-fresh-air type, this device shows room temperature rather than PM2.5 in the base
     * class's label and minor text.
     */
    @Override
    public int getDevUiType() {
        return DEV_TYPE_CENTER_AIR;
    }
}
