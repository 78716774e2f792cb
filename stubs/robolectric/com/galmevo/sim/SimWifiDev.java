/*
 * A test Wi-Fi device class for type 0xfa. Once register() has added the type to the supported
 * list, each created Info builds a SimWifiDev over the common info and digest that Info holds. The
 * device's control page, also opened from its desktop shortcut, is the device info page. It offers
 * swipe action 17.
 */
package com.galmevo.sim;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;

import com.galmevo.base.R;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.cmpg.CmpgDeviceInfoFragment;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Stand-in for a device module (tests only): a generic Wi-Fi device of type {@link #TYPE}
 * (devices.txt), no module registers that type. It has only what WifiDev gives every Wi-Fi device
 * (name, password, upgrade, swipe edit and delete) and a desktop shortcut; its control page is
 * the device info page. The core tests register it with {@link #register()}.
 */
public class SimWifiDev extends WifiDev implements LauncherInterface {
    public static final int TYPE = 0xfa;

    private final Info mInfo;
    private final EnhBitSet mSwipeActions = new EnhBitSet();
    private DefaultDevSettingImpl mDevSetting;

    /** What the library fills for it: the common Wi-Fi info only. */
    public static class Info extends WifiDevInfo {
        @Override
        public DevInterface createDevInterface() {
            return new SimWifiDev(this);
        }

        @NonNull
        @Override
        public DevAppliType getDevAppliType() {
            return DevAppliType.APPLIANCE;
        }

        @Override
        public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
            data.setData(isOnline());
        }
    }

    /** Adds the type to the devices the app supports, once. */
    public static void register() {
        if (!ShareData.sDataManager.isSupportType(TYPE, 1, 0)) {
            ShareData.sDataManager.addSupportDev(new DevType(new int[]{TYPE}, null) {
                @Override
                public DevInfoInterface createDevInfo() {
                    return new Info();
                }
            });
        }
    }

    public SimWifiDev(Info info) {
        super(info);
        mInfo = info;
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return mInfo.mCommonInfo;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo.mDigest;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.NONE;
    }

    @Override
    public String branchId() {
        return "branch.SimWifiDev";
    }

    @Override
    public int getNameRid() {
        return R.string.bsvw_comm_unknow_dev;
    }

    @Override
    public int getIconRid() {
        return R.drawable.bsvw_ic_dev_mcb;
    }

    @Override
    public int getMajorColorRid() {
        return getCommDevStatusRes(true);
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        int strId = getCommDevStatusRes(false);
        return new SpannableStringBuilder(ThemeManager.getString(strId != 0 ? strId : R.string.bsvw_comm_online));
    }

    @Override
    public boolean gotoControlPage(Context context, boolean checkAuth) {
        CmpgDeviceInfoFragment.showThisPage(context, getHandle());
        return true;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        mSwipeActions.clear();
        mSwipeActions.set(17);
        return mSwipeActions;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSetting == null) {
            mDevSetting = new DefaultDevSettingImpl();
        }
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    @Override
    public void createLauncher(@NonNull String name) {
        LauncherHelper helper = new LauncherHelper(name, getIconRid(),
                new LauncherHelper.Builder().setDeviceSn(getSn()));
        LauncherHelper.showCreateToast(helper.create());
    }

    @Override
    public void loadLauncher(Context context) {
        gotoControlPage(context, true);
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int key, int value) {
        return -2;
    }
}
