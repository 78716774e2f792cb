/*
 * Represents a single 86 box device: icons prefer ones set for this equipment and fall back to
 * built-in drawables, it reports a fixed rank and branch id, and it can create a launcher shortcut
 * bound to its serial number.
 */
package com.galmevo.wuneng.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.api.DevRanks;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.data.WunengInfo;

public class Wuneng86Dev extends WunengDev {

    public Wuneng86Dev(WunengInfo wunengInfo) {
        super(wunengInfo);
    }

    @Override
    public int getIconRid() {
        int iconRid = getEquipIconRid();
        // A value of 0 means no equipment-specific icon exists, so the built-in 86 drawable is
        // used instead.
        if (iconRid != 0) {
            return iconRid;
        }
        return R.drawable.wung_dev_icon_wifi_86;
    }

    @Override
    public int getSmallIconRid() {
        int iconRid = getEquipColorfulIconRid();
        if (iconRid != 0) {
            return iconRid;
        }
        return R.drawable.wung_colorful_dev_icon_86;
    }

    @Override
    public @NonNull DevRanks getDevRank() {
        return DevRanks.WUNENG_86;
    }

    @Override
    public String branchId() {
        return "branch.Wn86BoxDev";
    }

    @Override
    public void createLauncher(@NonNull String title) {
        LauncherHelper helper = new LauncherHelper(title,
                R.drawable.wung_ic_launcher_drawable_wifi_86,
                new LauncherHelper.Builder().setDeviceSn(getSn()));
        // The result of create() goes straight to showCreateToast, so the toast reflects that
        // result.
        LauncherHelper.showCreateToast(helper.create());
    }
}
