/*
 * Turns a device state snapshot (DevStateInfo) and a few native lookups into the group headers and
 * child rows of a device detail list. The group builders create titled headers, and the
 * network-interface, debug and flash-partition groups start hidden. Each item builder reads the
 * sub-states it needs and returns an empty or shortened list when one of them is null. Each row is
 * made by buildChildData, which resolves the title from a string resource or takes a literal, and
 * stringifies the value. All methods are static and nothing is kept between calls, so builders can
 * be called in any order.
 */
package com.galmevo.base.helper;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoChildData;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevCommState;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibDevStatNetwork;
import com.galmevo.wukit.data.ClibDevState;
import com.galmevo.wukit.data.ClibDevStateAdvance;
import com.galmevo.wukit.data.ClibDevStateImage;
import com.galmevo.wukit.data.ClibDevStateNI;
import com.galmevo.wukit.data.ClibDevStateUpgrade;
import com.galmevo.wukit.data.ClibFlashBlock;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备详情列表 item 辅助类
 */
public final class DeviceInfoItemHelper {

    /**
     * Group headers carry only a resolved title; the caller attaches the rows from the matching
     * item builder.
     */
    public static DetailInfoGroupData buildSysInfoGroup() {
        return buildGroupData(R.string.bsvw_dev_info_sys_info);
    }

    public static DetailInfoGroupData buildWifiInfoGroup() {
        return buildGroupData(R.string.bsvw_dev_info_wireless_net);
    }

    public static DetailInfoGroupData buildEthInfoGroup() {
        // Starts hidden, like the debug group below; setVisible returns the group, so the call can
        // be chained.
        return buildGroupData(R.string.bsvw_dev_info_net_interface_info).setVisible(false);
    }

    public static DetailInfoGroupData buildAdvanceInfoGroup() {
        return buildGroupData(R.string.bsvw_dev_info_advanced_info);
    }

    public static DetailInfoGroupData buildDebugInfoGroup() {
        return buildGroupData(R.string.bsvw_dev_info_device_debug_info).setVisible(false);
    }



    /**
     * Adds rows in stages and returns whatever has been built when a sub-state is missing: only
     * the serial row if upgrade or image is null, and everything but the connect-time row if the
     * network state is null. An empty list means the normal state itself was null.
     */
    public static List<DetailInfoChildData> buildSysInfoItems(@NonNull DevStateInfo state) {
        List<DetailInfoChildData> items = new ArrayList<>(5);
        ClibDevState normalState = state.mNormalState;
        if (normalState == null) {
            return items;
        }

        items.add(buildChildData(R.string.bsvw_dev_info_sys_sn,
                SysUtils.Format.formatSnShow(normalState.mSn)));

        ClibDevStateUpgrade upgrade = state.mUpgrade;
        ClibDevStateAdvance advance = state.mAdvance;
        ClibDevStateImage image = state.mImage;
        if (upgrade == null || image == null) {
            return items;
        }

        // A missing advance state still yields a version row, with svn shown as 0; for example,
        // soft version "V1" with mDevSvn 35 gives "V1(svn:35)".
        String devSvnDisplay = "(svn:" + (advance == null ? 0 : advance.mDevSvn) + ")";
        String softVersionDisplay = upgrade.mSoftVersion + devSvnDisplay;
        items.add(buildChildData(R.string.bsvw_dev_info_sofe_version, softVersionDisplay));
        // The image version row appears only when getImgVersion finds all four kernel and user
        // parts present.
        String imgVersion = getImgVersion(image);
        if (imgVersion != null) {
            items.add(buildChildData(R.string.bsvw_dev_info_img_version, imgVersion));
        }
        items.add(buildChildData(R.string.bsvw_dev_info_upgrade_version, upgrade.mUpgradeVersion));

        // Uptime is formatted as a duration in seconds and added as a hidden row.
        String onlineTime = UiUtils.TimeEnh.durationFormatSecond(normalState.mUptime);
        items.add(buildChildData(R.string.bsvw_dev_info_online_time, onlineTime)
                .setVisible(false));

        ClibDevStatNetwork networkState = state.mNetworkState;
        if (networkState == null) {
            return items;
        }
        String connectTimeDisplay = UiUtils.TimeEnh
                .durationFormatSecond(networkState.mOnlineTime);
        items.add(buildChildData(R.string.bsvw_dev_info_connect_time, connectTimeDisplay)
                .setVisible(false));

        return items;
    }

    /**
     * A shorter system list that needs both the normal state and the upgrade state, and adds
     * exactly three rows when both are present.
     */
    public static List<DetailInfoChildData> buildMcbSysInfoItems(@NonNull DevStateInfo state) {
        List<DetailInfoChildData> items = new ArrayList<>();
        ClibDevState normalState = state.mNormalState;
        ClibDevStateUpgrade upgrade = state.mUpgrade;
        if (normalState == null || upgrade == null) {
            return items;
        }

        items.add(buildChildData(R.string.bsvw_dev_info_sys_sn,
                SysUtils.Format.formatSnShow(normalState.mSn)));
        items.add(buildChildData(R.string.bsvw_hardware_version, upgrade.mSoftVersion));
        items.add(buildChildData(R.string.bsvw_software_version, upgrade.mUpgradeVersion));

        return items;
    }

    public static List<DetailInfoChildData> buildWifiInfoItems(@NonNull DevStateInfo state) {
        List<DetailInfoChildData> items = new ArrayList<>(6);
        ClibDevStatNetwork networkState = state.mNetworkState;
        if (networkState == null) {
            return items;
        }

        String connectTimeDisplay = UiUtils.TimeEnh
                .durationFormatSecond(networkState.mWifiConnTime);
        // An out-of-range mode index falls back to the first array entry; with a three-entry
        // array, mWifiMode -1 or 5 both show entry 0. The array must have at least one entry.
        String[] wifiModeArr = ThemeManager.getStringArray(R.array.bsvw_dev_info_wifi_mode_arr);
        String wifiModeDefault = wifiModeArr[0];
        String wifiMode;
        if (networkState.mWifiMode < 0 || networkState.mWifiMode >= wifiModeArr.length) {
            wifiMode = wifiModeDefault;
        } else {
            wifiMode = wifiModeArr[networkState.mWifiMode];
        }
        // Only the SSID row is visible; the password, connect time, RSSI, mode and version rows
        // are added hidden.
        items.add(buildChildData(R.string.bsvw_dev_info_ssid, networkState.getApSsid()));
        items.add(buildInvisibleChildData(R.string.bsvw_dev_info_wifi_pwd, networkState.getApPwd()));
        items.add(buildInvisibleChildData(R.string.bsvw_dev_info_wifi_connect_time, connectTimeDisplay));
        items.add(buildInvisibleChildData(R.string.bsvw_dev_info_wifi_signal_intensity, String.valueOf(networkState.mWifiRssi)));
        items.add(buildInvisibleChildData(R.string.bsvw_dev_info_wifi_mode, wifiMode));
        items.add(buildInvisibleChildData(R.string.bsvw_dev_info_wifi_version, networkState.mWifiVersion));

        return items;
    }

    public static List<DetailInfoChildData> buildEthInfoItems(@NonNull DevStateInfo state) {
        List<DetailInfoChildData> items = new ArrayList<>(1);
        ClibDevStateNI wanCard = state.mWanCard;
        if (wanCard == null) {
            return items;
        }

        // Builds a single hidden row with the WAN card IP formatted by
        // SysUtils.Format.formatIpAddr.
        String ip = SysUtils.Format.formatIpAddr(wanCard.mIp);
        items.add(buildInvisibleChildData(R.string.bsvw_dev_info_ip_addr, ip));

        return items;
    }

    public static List<DetailInfoChildData> buildAdvanceItems(@NonNull DevStateInfo state) {
        List<DetailInfoChildData> items = new ArrayList<>(1);
        ClibDevStatNetwork networkState = state.mNetworkState;
        if (networkState == null) {
            return items;
        }

        // The phone client count is stringified as it is, with no formatting.
        items.add(buildChildData(R.string.bsvw_info_phone_num, networkState.mPhoneClientNum));

        return items;
    }

    public static List<DetailInfoChildData> buildElecVolItems(@NonNull DevStateInfo state) {
        List<DetailInfoChildData> items = new ArrayList<>();
        ClibDevStateAdvance advance = state.mAdvance;
        if (advance == null) {
            return items;
        }

        // Current and voltage are divided by 1000 as floats and then given a unit suffix; for
        // example, mCur 1500 gives "1.5" followed by the current unit string.
        items.add(buildInvisibleChildData(R.string.bsvw_info_cur, (advance.mCur / 1000.f) + getString(R.string.bsvw_info_units_cur)));
        items.add(buildInvisibleChildData(R.string.bsvw_info_vol, (advance.mVol / 1000.f) + getString(R.string.bsvw_info_units_vol)));
        // The power factor row is added only when its validity flag is set, and its text comes
        // from UiUtils.TempHum.getHumDesc.
        if (advance.mPowerFactorValid) {
            items.add(buildInvisibleChildData(R.string.bsvw_info_power_factor, UiUtils.TempHum.getHumDesc(advance.mPowerFactor)));
        }

        return items;
    }

    /**
     * Needs both advance and image; if either is null, no rows are returned. Otherwise raw
     * calibration and light-sensor readings are shown as visible rows in a fixed order.
     */
    public static List<DetailInfoChildData> buildElecLightItems(@NonNull DevStateInfo state) {
        List<DetailInfoChildData> items = new ArrayList<>();
        ClibDevStateImage image = state.mImage;
        ClibDevStateAdvance advance = state.mAdvance;
        if (advance == null || image == null) {
            return items;
        }

        items.add(buildChildData(R.string.bsvw_info_light_ad, advance.mPhotosensitiveAd));
        items.add(buildChildData(R.string.bsvw_info_cur_ad, advance.mCurAd));
        items.add(buildChildData(R.string.bsvw_info_cur_b, advance.mCurB));
        items.add(buildChildData(R.string.bsvw_info_cur_k, advance.mCurK));
        items.add(buildChildData(R.string.bsvw_info_vol_ad, advance.mVolAd));
        items.add(buildChildData(R.string.bsvw_info_vol_b, advance.mVolB));
        items.add(buildChildData(R.string.bsvw_info_vol_k, advance.mVolK));
        items.add(buildChildData(R.string.bsvw_info_avg_ad, advance.myCurStandbyAvg));
        items.add(buildChildData(R.string.bsvw_info_max_ad, advance.mCurStandbyMax));
        items.add(buildChildData(R.string.bsvw_info_no_load_ad, advance.mCurIdleAd));

        // The SMT software and hardware version codes go through
        // SysUtils.Format.formatDeviceVersionCode instead of being shown raw.
        items.add(buildChildData(R.string.bsvw_info_smt_soft_ver, SysUtils.Format.formatDeviceVersionCode(image.mSmtSoftVer)));
        items.add(buildChildData(R.string.bsvw_info_smt_hard_ver, SysUtils.Format.formatDeviceVersionCode(image.mSmtHardVer)));

        items.add(buildChildData(R.string.bsvw_info_ir_lib_id, advance.mIrId));

        items.add(buildChildData(R.string.bsvw_info_yesterday, advance.mPhotosensitiveYesterday));
        items.add(buildChildData(R.string.bsvw_info_today, advance.mPhotosensitiveToday));

        // The four cooling and heating power-on and power-off delays are each shown as durations
        // in seconds.
        items.add(buildChildData(R.string.bsvw_info_cdpnt, UiUtils.TimeEnh.durationFormatSecond(advance.mCurPowerOnCoolDelay)));
        items.add(buildChildData(R.string.bsvw_info_cdpft, UiUtils.TimeEnh.durationFormatSecond(advance.mCurPowerOffCoolDelay)));

        items.add(buildChildData(R.string.bsvw_info_hdpnt, UiUtils.TimeEnh.durationFormatSecond(advance.mCurPowerOnHeatDelay)));
        items.add(buildChildData(R.string.bsvw_info_hdpft, UiUtils.TimeEnh.durationFormatSecond(advance.mCurPowerOffHeatDelay)));

        items.add(buildChildData(R.string.bsvw_info_stm, image.mStmCompileTime));

        return items;
    }

    /**
     * The comm state is fetched by the device handle from the normal state, so both the normal
     * state and the lookup result must be non-null.
     */
    public static List<DetailInfoChildData> buildBindInfoItems(@NonNull DevStateInfo state) {
        List<DetailInfoChildData> items = new ArrayList<>();
        if (state.mNormalState == null) {
            return items;
        }
        ClibDevCommState com = UiUtils.Dev.getDevCommState(state.mNormalState.mHandle);
        if (com == null) {
            return items;
        }
        // The reboot and reset counts appear only when their validity flags are set.
        if (com.mRebootNumValid) {
            items.add(buildChildData(R.string.bsvw_dev_info_device_reboot_num, com.getRebootNum()));
        }
        if (com.mResetNumValid) {
            items.add(buildChildData(R.string.bsvw_dev_info_device_reset_num, com.getResetNum()));
        }
        // A time of zero or below gives a row with an empty description instead of a formatted
        // time; the same rule applies to the last-online, last-run and run-time rows.
        items.add(buildChildData(R.string.bsvw_dev_info_device_bind_time,
                com.getBindTime() > 0 ? SysUtils.Time.getDefaultTime(com.getBindTime()) : ""));
        items.add(buildChildData(R.string.bsvw_dev_info_device_last_online_time,
                com.getLastOnlineTime() > 0 ? SysUtils.Time.getDefaultTime(com.getLastOnlineTime()) : ""));
        items.add(buildChildData(R.string.bsvw_dev_info_device_last_run_time,
                com.getLastRunTime() > 0 ? SysUtils.Time.getDefaultTime(com.getLastRunTime()) : ""));
        items.add(buildChildData(R.string.bsvw_dev_info_online_time,
                com.getRunTime() > 0 ? UiUtils.TimeEnh.durationFormatSecond(com.getRunTime()) : ""));
        return items;
    }

    /**
     * Returns groups, not rows: each non-null block from the native flash query becomes its own
     * hidden group. A null or empty array gives an empty list.
     */
    public static List<DetailInfoGroupData> buildFlashInfoItems(@NonNull DevStateInfo state) {
        List<DetailInfoGroupData> items = new ArrayList<>();
        if (state.mNormalState == null) {
            return items;
        }
        ClibFlashBlock[] flashBlocks = Clib.jniGetFlashInfo(state.mNormalState.mHandle, JniUtil.toJniClassName(ClibFlashBlock.class));
        if (flashBlocks == null || flashBlocks.length == 0) {
            return items;
        }

        String titlePrefix = getString(R.string.bsvw_dev_info_partition_info);
        String flashAddrStr = getString(R.string.bsvw_dev_info_flash_address);
        for (int i = 0; i < flashBlocks.length; i++) {
            ClibFlashBlock block = flashBlocks[i];
            if (block == null) {
                continue;
            }
            // The title number is the array index, so a skipped null block leaves a gap; blocks
            // present at positions 0 and 2 get prefix+"0" and prefix+"2".
            DetailInfoGroupData group = buildGroupData(titlePrefix + i);
            // 默认全部设置为隐藏
            group.setVisible(false);
            // The address is lowercase hex with a "0x" prefix; for example, 4096 becomes "0x1000".
            // The rows after it use literal field names as titles and are not localized.
            group.addChildList(buildChildData(flashAddrStr, "0x" + Integer.toHexString(block.mFlashAddr)));
            group.addChildList(buildChildData("valid", block.mValid));
            group.addChildList(buildChildData("soft_ver", block.mSoftVer));
            group.addChildList(buildChildData("svn", block.mSvn));
            group.addChildList(buildChildData("len", block.mLen));
            group.addChildList(buildChildData("crc", block.mCrc));
            group.addChildList(buildChildData("run", block.mRun));
            items.add(group);
        }
        return items;
    }

    public static List<DetailInfoChildData> buildHostInfoItems(@NonNull DevStateInfo state) {
        List<DetailInfoChildData> items = new ArrayList<>();
        ClibDevState normalState = state.mNormalState;
        if (normalState == null) {
            return items;
        }

        // Multiplying by 1d forces floating-point division, so a raw 1234 shows as "12.34%".
        // Integer division would drop the fraction.
        String cpuUsageInfo = 1d * normalState.mCpuUsage / 100 + "%";
        String ramUsageInfo = 1d * normalState.mMemUsage / 100 + "%";
        items.add(buildChildData(R.string.bsvw_dev_info_cpu_info, cpuUsageInfo));
        items.add(buildChildData(R.string.bsvw_dev_info_ram_info, ramUsageInfo));
        return items;
    }

    /**
     * A device with no digest gets an empty list; otherwise the three type codes are passed to the
     * int overload.
     */
    public static List<DetailInfoChildData> buildTypeDebugInfoItems(@NonNull DevInfoInterface info) {
        ClibDevDigest digestInfo = info.getDigest();
        if (digestInfo == null) {
            return new ArrayList<>(0);
        }

        return buildTypeDebugInfoItems(digestInfo.getSubtype(),
                digestInfo.getExttype(), digestInfo.getExtratype());
    }

    public static List<DetailInfoChildData> buildTypeDebugInfoItems(@NonNull BaseDev dev) {
        return buildTypeDebugInfoItems(dev.getSubType(),
                dev.getExtType(), dev.getExtraType());
    }

    /**
     * Each type code is shown as uppercase hex; 255 gives "0xFF", and a negative value such as -1
     * gives all eight digits, "0xFFFFFFFF".
     */
    public static List<DetailInfoChildData> buildTypeDebugInfoItems(int subType, int extType, int extratype) {
        List<DetailInfoChildData> items = new ArrayList<>(3);
        items.add(buildChildData(R.string.bsvw_info_sub_type, "0x" + Integer.toHexString(subType).toUpperCase()));
        items.add(buildChildData(R.string.bsvw_info_ext_type, "0x" + Integer.toHexString(extType).toUpperCase()));
        items.add(buildChildData(R.string.bsvw_info_extra_type, "0x" + Integer.toHexString(extratype).toUpperCase()));
        return items;
    }

    /**
     * Needs all four sub-states, otherwise returns an empty list. The vendor row is optional and
     * comes first when wifiDevInfo is present.
     */
    public static List<DetailInfoChildData> buildDebugInfoItems(@NonNull DevStateInfo info,
                                                                ClibWifiDevInfo wifiDevInfo) {
        List<DetailInfoChildData> items = new ArrayList<>();
        ClibDevState normalState = info.mNormalState;
        ClibDevStatNetwork networkState = info.mNetworkState;
        ClibDevStateAdvance advance = info.mAdvance;
        ClibDevStateImage image = info.mImage;
        if (normalState == null || networkState == null || advance == null || image == null) {
            return items;
        }

        if (wifiDevInfo != null) {
            items.add(buildChildData(R.string.bsvw_dev_info_device_vendorid, wifiDevInfo.getVerdorId()));
        }
        // Reuses buildHostInfoItems for the CPU and RAM rows; the normal state was already checked
        // above, so both rows are added.
        items.addAll(buildHostInfoItems(info));
        items.add(buildChildData(R.string.bsvw_dev_info_device_connect_server_stat, advance.mDevToServerStat));
        items.add(buildChildData(R.string.bsvw_dev_info_distribution_server_ip,
                SysUtils.Format.formatIpAddr(networkState.mDispatchIp)));
        items.add(buildChildData(R.string.bsvw_dev_info_device_server_ip,
                SysUtils.Format.formatIpAddr(networkState.mDevServerIp)));
        items.add(buildChildData(R.string.bsvw_dev_info_device_current_time,
                SysUtils.Time.getDefaultTime(normalState.mDevTime)));
        items.add(buildChildData(R.string.bsvw_dev_info_device_image_date, image.mCompileData));
        items.add(buildChildData(R.string.bsvw_dev_info_device_image_time, image.mCompileTime));
        items.add(buildChildData(R.string.bsvw_dev_info_device_conect_domain_name,
                networkState.getServerDoName()));
        items.add(buildChildData(R.string.bsvw_dev_info_hard_version, image.mHardwareVersion));
        return items;
    }



    /**
     * Takes a literal title, as used for the numbered flash partition groups.
     */
    public static DetailInfoGroupData buildGroupData(@NonNull String title) {
        DetailInfoGroupData data = new DetailInfoGroupData();
        data.mTitle = title;
        return data;
    }

    /**
     * Resolves the title through ThemeManager at build time, so it reflects the current theme's
     * resources.
     */
    public static DetailInfoGroupData buildGroupData(@StringRes int titleResId) {
        DetailInfoGroupData data = new DetailInfoGroupData();
        data.mTitle = getString(titleResId);
        return data;
    }

    /**
     * Resolves the title resource and delegates to the String overload, so both paths produce rows
     * the same way.
     */
    public static DetailInfoChildData buildChildData(@StringRes int titleResId, Object value) {
        String title = getString(titleResId);
        return buildChildData(title, value);
    }

    public static DetailInfoChildData buildChildData(String title, Object value) {
        DetailInfoChildData data = new DetailInfoChildData();
        data.mTitle = title;
        // The value is stored as text through String.valueOf, so a null value shows as "null" and
        // numbers use their default Java formatting.
        data.mDesc = String.valueOf(value);
        return data;
    }

    /**
     * The hidden variants accept only String values; numbers must be converted before being
     * passed, as the RSSI row does.
     */
    public static DetailInfoChildData buildInvisibleChildData(@StringRes int titleResId, String value) {
        return buildChildData(titleResId, value).setVisible(false);
    }

    public static DetailInfoChildData buildInvisibleChildData(String title, String value) {
        return buildChildData(title, value).setVisible(false);
    }



    /**
     * Every title and unit string in this class goes through ThemeManager.
     */
    public static String getString(int resId) {
        return ThemeManager.getString(resId);
    }

    /**
     * Returns null unless both version strings are non-empty and both svn numbers are non-zero.
     * For example, kernel "3.10" with svn 5 and user "2.0" with svn 7 give "K3.10.5 U2.0.7".
     */
    public static String getImgVersion(@NonNull ClibDevStateImage image) {
        if (TextUtils.isEmpty(image.mKernelVersion) || TextUtils.isEmpty(image.mUserVersion) ||
                image.mKernelSvn == 0 || image.mUserSvn == 0) {
            return null;
        }
        return "K" + image.mKernelVersion + "." + image.mKernelSvn + " U" + image.mUserVersion + "." + image.mUserSvn;
    }

}
