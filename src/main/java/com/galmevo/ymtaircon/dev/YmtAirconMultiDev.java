/*
 * Describes the multi-function unit: its name and icon resources, rank and UI type, and the four
 * modes it offers. Everything else is inherited from YmtAirconDev.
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

public class YmtAirconMultiDev extends YmtAirconDev {

    public YmtAirconMultiDev(YmtAirconInfo info) {
        super(info);
    }

    @Override
    public int getNameRid() {
        return R.string.ymac_dev_name_multi;
    }

    @Override
    public int getIconRid() {
        return R.drawable.ymac_dev_icon_multi;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.ymac_colorful_dev_icon_multi;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.YMT_MULTI_TEMP;
    }

    @Override
    public int getDevUiType() {
        return DEV_TYPE_MULTI;
    }

    @Override
    public String branchId() {
        return "branch.YmtAirconMultiDev";
    }

    @Override
    public List<Byte> getMode() {
        List<Byte> list = new ArrayList<>();
        list.add((byte) 1);
        list.add((byte) 2);
        list.add((byte) 3);
        list.add((byte) 4);
        return list;
    }

    @NonNull
    @Override
    public List<String> getModeDescs() {
        List<String> list = new ArrayList<>();
        list.add(ThemeManager.getString(R.string.kmac_mode_cold));
        list.add(ThemeManager.getString(R.string.kmac_mode_hot_fan));
        list.add(ThemeManager.getString(R.string.kmac_mode_hot_water));
        list.add(ThemeManager.getString(R.string.kmac_mode_hot_water_fan));
        return list;
    }

    @Override
    @NonNull
    public List<ICommonAirconCtrl.ACSmartMode> getModeDesc(boolean useSmartModel) {
        // useSmartModel is ignored; each entry pairs a string from the kxmaircon module's
        // resources with the code 1 to 4 that getMode returns, in the same order.
        List<ICommonAirconCtrl.ACSmartMode> list = new ArrayList<>();
        list.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_cold), (byte) 1));
        list.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_fan), (byte) 2));
        list.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_water), (byte) 3));
        list.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_water_fan), (byte) 4));
        return list;
    }
}
