/*
 * Represents a device found by LAN probing, wrapping its ProbeDevInfo. The constructor asks that
 * info for a device interface and keeps it as partialDev when it is a BaseDev. Nickname, icons and
 * name resource then come from partialDev, falling back to the serial number and generic probe
 * resources. Settings, swipe actions and attribute control are off: they return null, ATTR_NONE or
 * -2. Opening it while online leads to the add-device page, and only for admins.
 */
package com.galmevo.base.api;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;

import com.galmevo.base.R;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ProbeDevInfo;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;

/**
 * @ingroup RDCFactory
 * @brief 局域网设备
 */
public class ProbeDev extends BaseDev {
    /**
     * Null when the info's interface is not a BaseDev. Every delegating getter checks for null
     * before using it.
     */
    private BaseDev partialDev;
    private ProbeDevInfo mProbeDevInfo = null;
    public ProbeDev(ProbeDevInfo pinfo) {
        super(pinfo);
        this.mProbeDevInfo = pinfo;
        // pinfo must be non-null, since createDevInterface is called on it right away.
        DevInterface devInterface = mProbeDevInfo.createDevInterface();
        if (devInterface instanceof BaseDev) {
            this.partialDev = (BaseDev) devInterface;
        }
    }

    @Override
    public String branchId() {
        return ProbeBranchDev.sBranchId;
    }

    @Override
    public String getNickName() {
        if (partialDev != null) {
            return partialDev.getNickName();
        }
        // Without a partial device the serial is the name. Serial 12345 gives "12345".
        return String.valueOf(getSn());
    }

    @Override
    public int getSmallIconRid() {
        if (partialDev != null) {
            return partialDev.getSmallIconRid();
        }
        return R.drawable.bsvw_probe_icon;
    }

    @Override
    public int getIconRid() {
        if (partialDev != null) {
            return partialDev.getIconRid();
        }
        return R.drawable.bsvw_probe_icon;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        return null;
    }

    @Override
    public ClibDevDigest getDigest() {
        if (mProbeDevInfo != null) {
            // The digest is read straight from the info's mDigest field. It is null only when
            // there is no info.
            return mProbeDevInfo.mDigest;
        }
        return null;
    }

    @Override
    public int getNameRid() {
        if(partialDev != null) {
            return partialDev.getNameRid();
        }
        return R.string.bsvw_comm_unknow_dev;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        return null;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action ){
        // Swipe actions and ctrlDevAttr both return -2 for any input.
        return -2;
    }

    @Override
    public String getFaqUrl() {
        return null;
    }

    @Override
    public int getDevAttr() {
        return DevFastCtrlInterface.ATTR_NONE;
    }


    @Override
    public int ctrlDevAttr(@NonNull BaseFragment baseFgm, int attr, int param) {
        return -2;
    }

    @Override
    public boolean checkDataValid() {
        // No checks run, so every probe device counts as valid.
        return true;
    }

    /**
     * 获取探测信息中的 homeId
     * @return homeId, 无探测信息时为0
     */
    public int getHomeId(){
        // Returns 0 when either the info or its probe info is missing.
        if(mProbeDevInfo != null && mProbeDevInfo.mProbeInfo != null){
            return mProbeDevInfo.mProbeInfo.mHomeId;
        }
        return 0;
    }

    @Override
    public int getIconColorRid() {
        return R.color.comm_offline_color;
    }

    @Override
    public int getMajorColorRid() {
        return R.color.comm_black_60;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context ctx) {
        return new SpannableStringBuilder(ThemeManager.getString(R.string.bsvw_comm_lan_scan_dev));
    }

    /**
     * Offline always gives false. Online requires ADMIN permission, then passes the serial under
     * "add.dev.scan.sn" to the add-device page through UiShareData.sCmpgManager, which must
     * already be set.
     */
    @Override
    public boolean gotoControlPage(Context baseFgm, boolean isOnline) {
        if (isOnline) {
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return false;
            } else {
                Bundle bundle = new Bundle();
                bundle.putLong("add.dev.scan.sn", getSn());
                UiShareData.sCmpgManager.gotoAddDevPage(baseFgm, bundle);
                return true;
            }
        }
        return false;
    }

    @Override
    @NonNull
    public DevRanks getDevRank() {
        // Returns DevRanks.MAX, the enum's last constant, rather than any named device rank.
        return DevRanks.MAX;
    }
}
