/*
 * Variant device that keeps all behaviour of WunengDev and changes only images. Its fallback list
 * icon and colourful icon, used when no equipment-specific icon exists for the serial, differ from
 * the parent's. Launcher shortcuts it creates use a different drawable.
 */
package com.galmevo.wuneng.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.data.WunengInfo;

public class WunengDripDev extends WunengDev {

    public WunengDripDev(WunengInfo info) {
        super(info);
    }

    @Override
    public int getIconRid() {
        int eIconRid = getEquipIconRid();
        return eIconRid != 0 ? eIconRid : R.drawable.wung_dev_icon_wifi_jnb;
    }

    @Override
    public int getSmallIconRid() {
        int eIconRid = getEquipColorfulIconRid();
        return eIconRid != 0 ? eIconRid : R.drawable.wung_colorful_dev_icon_jnb;
    }

    @Override
    public void createLauncher(@NonNull String name) {
        LauncherHelper helper = new LauncherHelper(name,
                R.drawable.wung_ic_launcher_drawable_wifi_jnb,
                new LauncherHelper.Builder().setDeviceSn(getSn()));
        LauncherHelper.showCreateToast(helper.create());
    }
}
