/*
 * Presents one KxmAirconInfo record as a list device and answers every UI, timer, scene, speech
 * and launcher query by reading that record's status snapshot, which may be null. All writes go
 * through ctrlKxmAircon, which sends a command byte and a value to the native layer and maps the
 * result through KitRs.clibRsMap. Across the methods, command 1 with value 1 or 0 is the on/off
 * switch, 2 sets the work mode and 3 sets the temperature. Descriptions first consult the common
 * status resource and fall back to the snapshot only when that resource is 0. Helper objects for
 * settings and timers are created lazily and rebound to the current handle on each request.
 */
package com.galmevo.kxmaircon.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.ICommonAirconCtrl;
import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.commonaircon.data.ClibCmacSTC;
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.data.ClibKxmAirconStat;
import com.galmevo.kxmaircon.data.KxmAirconInfo;
import com.galmevo.kxmaircon.impl.KxmAirconDevSettingImpl;
import com.galmevo.kxmaircon.impl.KxmAirconShortcutPowerImpl;
import com.galmevo.kxmaircon.impl.KxmAirconTimerExtraImpl;
import com.galmevo.kxmaircon.impl.KxmAirconTimerParser;
import com.galmevo.kxmaircon.ui.KxmAirconTabFragment;
import com.galmevo.kxmaircon.ui.util.KxmAirconUtil;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 恒温器设备。
 */
public class KxmAirconDev extends WifiDev implements IKxmAirconCtrl, SceneDev,
        TimerDev, ShortcutPowerInterface, ICommonAirconCtrl, WuSpeechController,
        LauncherInterface {
    /**
     * Backing record; every getter null-checks it and its fields rather than assuming a snapshot
     * has arrived.
     */
    private KxmAirconInfo mInfo;
    /**
     * Reused across calls: getSwipeActions clears and refills this same instance, so a set
     * returned earlier changes on the next call.
     */
    protected EnhBitSet mSwipeBitSet = new EnhBitSet();
    protected DefaultDevSettingImpl mDevSettingImpl = null;
    private KxmAirconTimerExtraImpl mTimerExtraImpl = null;

    public KxmAirconDev(KxmAirconInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        mSwipeBitSet.clear();
        ClibKxmAirconStat stat = getAirconStat();
        // A missing snapshot counts as off, so action 12 is offered instead of 13; action 17 is
        // added in both cases.
        boolean onoff = stat != null ? stat.isOnoff() : false;
        if (onoff) {
            mSwipeBitSet.set(13);
        } else {
            mSwipeBitSet.set(12);
        }
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int actionId) {
        // Actions 12 and 13 match the ids set in getSwipeActions and send command 1 with 1 or 0;
        // any other id goes to WifiDev.
        switch (actionId) {
            case 12:
                return ctrlKxmAircon((byte) 1, (byte) 1);
            case 13:
                return ctrlKxmAircon((byte) 1, (byte) 0);
            default:
                return super.doSwipeAction(fragment, actionId);
        }
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getIconRid() {
        return R.drawable.kmac_dev_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.kmac_dev_name;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public int getMajorColorRid() {
        // A status resource of 0 means no common status applies, so the default main color is
        // used.
        int color = getCommDevStatusRes(true);
        return color != 0 ? color : R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getLabelDesc(Context ctx) {
        SpannableStringBuilder builder = super.getLabelDesc(ctx);
        // Room temperature is appended only when checkDataValid passes, which also requires a
        // status snapshot.
        if (checkDataValid()) {
            builder.append("    ").append(ThemeManager.getString(R.string.cmac_room_temp));
            builder.append(UiUtils.TempHum.getCentTempDesc(getRoomTemp()));
        }
        return builder;
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context ctx) {
        // Returns null rather than an empty builder when data is not valid, so callers must handle
        // null.
        if (checkDataValid()) {
            return CommAirconModule.generateRoomTemp(getRoomTemp(), 0);
        }
        return null;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context ctx) {
        // A non-zero common status replaces the whole mode text; the snapshot is read only when
        // this is 0.
        int status = getCommDevStatusRes(false);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (status != 0) {
            builder.append(parseCommDevStatusText(status));
        } else {
            ClibKxmAirconStat stat = getAirconStat();
            if (stat != null) {
                if (stat.isOnoff()) {
                    byte mode = stat.getWorkMode();
                    // Modes 1 to 4 each print their label plus the set temperature; any other mode
                    // value falls back to the plain online text.
                    switch (mode) {
                        case 1:
                            builder.append(ThemeManager.getString(R.string.kmac_mode_cold))
                                    .append(" ");
                            builder.append(UiUtils.TempHum.getCentTempDesc(stat.getSetTemp()));
                            break;
                        case 2:
                            builder.append(ThemeManager.getString(R.string.kmac_mode_hot_fan))
                                    .append(" ");
                            builder.append(UiUtils.TempHum.getCentTempDesc(stat.getSetTemp()));
                            break;
                        case 3:
                            builder.append(ThemeManager.getString(R.string.kmac_mode_hot_water))
                                    .append(" ");
                            builder.append(UiUtils.TempHum.getCentTempDesc(stat.getSetTemp()));
                            break;
                        case 4:
                            builder.append(ThemeManager.getString(R.string.kmac_mode_hot_water_fan))
                                    .append(" ");
                            builder.append(UiUtils.TempHum.getCentTempDesc(stat.getSetTemp()));
                            break;
                        default:
                            builder.append(ThemeManager.getString(R.string.bsvw_comm_online));
                            break;
                    }
                }else {
                    builder.append(ThemeManager.getString(R.string.cmac_power_off));
                }
            } else {
                builder.append(ThemeManager.getString(R.string.bsvw_comm_online));
            }
        }
        // The whole text, whichever branch built it, is tinted with the color from
        // getMajorColorRid.
        builder.setSpan(new ForegroundColorSpan(
                        ThemeManager.getColor(getMajorColorRid())),
                0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Created once, but the handle is set on every call so the instance follows the device's
        // current handle.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new KxmAirconDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public boolean gotoControlPage(Context ctx, boolean isByUser) {
        // Only user-initiated calls open the tab page; other callers get false and nothing
        // happens. The bundle carries the handle so the fragment can find this device.
        if (isByUser) {
            UserAnalysisAgent.Dev.kxmThermost(ctx);
            Bundle bundle = new Bundle();
            bundle.putInt("bf.k.handle", getHandle());
            bundle.putBoolean("bf.k.st", true);
            SimpleActivity.startFragmentSingleTop(ctx, KxmAirconTabFragment.class, bundle);
            return true;
        }
        return false;
    }

    @Override
    public boolean checkDataValid() {
        // Valid means the base checks pass and a status snapshot exists; getLabelDesc and
        // getMinorDesc rely on this before reading room temperature.
        return super.checkDataValid() && getAirconStat() != null;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.SMART_TEMP_KXM;
    }

    @Override
    public TimerInterface getTimerInterface() {
        // The timer info held in the record is rebound to the current handle each time it is
        // handed out; null when the record or its timer info is absent.
        if (mInfo != null && mInfo.mTimerInfo != null) {
            mInfo.mTimerInfo.setDevHandle(getHandle());
            return mInfo.mTimerInfo;
        } else {
            return null;
        }
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if (mTimerExtraImpl == null) {
            mTimerExtraImpl = new KxmAirconTimerExtraImpl();
        }
        mTimerExtraImpl.setHandle(getHandle());
        return mTimerExtraImpl;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A new parser is built on every call, unlike the cached extra implementation above.
        return new KxmAirconTimerParser();
    }

    @NonNull
    @Override
    public ShortcutPowerImpl getShortcutPowerImpl() {
        return new KxmAirconShortcutPowerImpl(this);
    }

    @Override
    public int ctrlSmartTemp(ClibCmacSCT sct) {
        // The native result code is translated through KitRs.clibRsMap, the same mapping used by
        // every control method here.
        int res = CommAirconModule.jniCtrlSmartTemp(getHandle(), true,
                JniUtil.toJniClassName(ClibCmacSCT.class), sct);
        return KitRs.clibRsMap(res);
    }

    @Override
    public int ctrlSmartCurve(ClibCmacSTC stc) {
        int res = CommAirconModule.jniCtrlTempCurve(getHandle(), true,
                JniUtil.toJniClassName(ClibCmacSTC.class), stc);
        return KitRs.clibRsMap(res);
    }

    @Override
    public int ctrlChildLock(byte isOpen) {
        int res = CommAirconModule.jniCtrlChildLockStat(getHandle(), true, isOpen);
        return KitRs.clibRsMap(res);
    }

    @Override
    public float getRoomTemp() {
        // Falls back to 0 when the record or its snapshot is missing.
        return mInfo != null && mInfo.mStat != null ? mInfo.mStat.mRoomTemp : 0;
    }

    @Override
    public int getRoomHum() {
        // 不支持湿度
        return 0;
    }

    @Nullable
    @Override
    public ClibCmacInfo getCmacInfo() {
        return mInfo != null ? mInfo.mCmacInfo : null;
    }

    @NonNull
    @Override
    public List<ACSmartMode> getModeDesc(boolean isForDisplay) {
        // Listed in the order 1, 3, 2, 4, so list position is not the mode byte; each entry
        // carries its own byte value.
        List<ACSmartMode> list = new ArrayList<>();
        list.add(new ACSmartMode(ThemeManager.getString(R.string.kmac_mode_cold), (byte) 1));
        list.add(new ACSmartMode(ThemeManager.getString(R.string.kmac_mode_hot_water), (byte) 3));
        list.add(new ACSmartMode(ThemeManager.getString(R.string.kmac_mode_hot_fan), (byte) 2));
        list.add(new ACSmartMode(ThemeManager.getString(R.string.kmac_mode_hot_water_fan), (byte) 4));
        return list;
    }

    @Override
    public float getMaxTemp() {
        // Together with getMinTemp this gives the 5 to 35 range that speechControl also clamps to.
        return 35;
    }

    @Override
    public float getMinTemp() {
        return 5;
    }

    @Override
    public byte getStandbyMode() {
        return 16;
    }

    @Override
    public boolean isTgbShowMode() {
        return false;
    }

    @Nullable
    public ClibKxmAirconStat getAirconStat() {
        return mInfo != null ? mInfo.mStat : null;
    }

    @Nullable
    public ClibShortcutPower getShortcutPower() {
        return mInfo != null ? mInfo.mShortcutPower : null;
    }

    public boolean supportShortcutPower() {
        return mInfo != null && mInfo.mSupportShortcutPower;
    }

    @Override
    public int getDevAttr() {
        // 1 means on and 2 off, matching the cases ctrlDevAttr accepts; 0 is returned when no
        // snapshot exists.
        int attr = 0;
        ClibKxmAirconStat stat = getAirconStat();
        if (stat != null) {
            boolean onoff = stat.isOnoff();
            attr = onoff ? 1 : 2;
        }
        return attr;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int valAttr, int valMode) {
        // Attributes 1 and 2 turn into command 1 with value 1 or 0; unknown attributes return -1
        // without contacting the device.
        switch (valAttr) {
            case 1:
                return ctrlKxmAircon((byte) 1, (byte) 1);
            case 2:
                return ctrlKxmAircon((byte) 1, (byte) 0);
            default:
                return -1;
        }
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    @Override
    public SceneDevJson getSceneData() {
        // With no snapshot there is nothing to describe, so no scene entry is produced.
        ClibKxmAirconStat stat = getAirconStat();
        if (stat == null) {
            return null;
        }

        SceneDevJson json = new SceneDevJson();
        json.setDeviceName("kxm_thermostat");
        json.setSn(getSn());

        boolean onoff = stat.isOnoff();
        // When on, temperature, mode and fan are written along with the on flag; when off, only
        // the off flag is written. Temperature is sent as a pair of the mapped value and 1.
        if (onoff) {
            json.setConfigs(
                    SceneDevJson.buildConfig("onoff", mapOnoffToJson(true)),
                    SceneDevJson.buildConfig("temp", new int[]{mapTempToJson(stat.getSetTemp()), 1}),
                    SceneDevJson.buildConfig("mode", mapModeToJson(stat.getWorkMode())),
                    SceneDevJson.buildConfig("fan", mapWindSpeedToJson(stat.getFanSpeed())));
        } else {
            json.setConfigs(SceneDevJson.buildConfig("onoff", mapOnoffToJson(false)));
        }

        return json;
    }

    private int mapOnoffToJson(boolean onoff) {
        return onoff ? 1 : 0;
    }

    private int mapTempToJson(byte temp) {
        // The set temperature is converted with getCent4Fah and then snapped to an entry of this
        // ascending list.
        final int[] tempLst =
                {41, 43, 45, 46, 48, 50, 52, 54, 55, 57, 59, 61, 63, 64, 66, 68, 70, 72, 73, 75, 77, 79, 81, 82, 84, 86, 88, 90, 91, 93, 95};
        int fahTemp = UiUtils.TempHum.getCent4Fah(temp);
        int last = tempLst[0];
        // The first pass compares the first entry with itself, so an exact match on it returns it;
        // later passes test the interval from the previous entry to the current one. A tie keeps
        // the lower bound, so 47 lies between 46 and 48 at distance 1 from each and yields 46.
        for (int val : tempLst) {
            if (fahTemp >= last && fahTemp <= val) {
                int mod = fahTemp - last;
                int disFloor = Math.abs(mod);
                int disCeil = Math.abs(val - fahTemp);
                return disFloor > disCeil ? val : last;
            }
            last = val;
        }
        // A value below the first entry or above the last matches no interval and falls back to
        // the first entry.
        return tempLst[0];
    }

    private int mapWindSpeedToJson(byte speed) {
        // Speed, and mode below, are both passed through limitValue with bounds 1 and 4 before
        // being written into the scene.
        return BsLogicUtils.Business.limitValue((byte) 1, (byte) 4, speed).byteValue();
    }

    private int mapModeToJson(byte mode) {
        return BsLogicUtils.Business.limitValue((byte) 1, (byte) 4, mode).byteValue();
    }

    @Override
    public int ctrlKxmAircon(byte type, byte value) {
        // Shared entry point for all device writes here; type selects the setting and value
        // carries its new byte.
        int res = jniCtrlKxmAircon(getHandle(), type, value);
        return KitRs.clibRsMap(res);
    }

    private static native int jniCtrlKxmAircon(int devHandle, byte cmd, byte val);

    @Override
    public void speechControl(@NonNull SpeechData data) {

        // Without a snapshot nothing is sent and no result is added for any requested action.
        ClibKxmAirconStat stat = getAirconStat();
        if (stat == null) {
            return;
        }
        int result;
        if (data.hasAction(ActionType.ACTION_POWER)) {
            result = ctrlKxmAircon((byte) 1, (byte) (data.getPower() ? 1 : 0));
            data.addResult(this, ActionType.ACTION_POWER, result);
            // A power-off request ends the handling here, so any temperature or mode in the same
            // request is ignored.
            if (!data.getPower()) {
                return;
            }
        }
        if (data.hasAction(ActionType.ACTION_AIRCON_TEMP)) {
            int temp;
            // A trend request moves the current set temperature one step up or down; otherwise the
            // absolute value is used. Either way it is clamped to 5..35, so a set temperature of
            // 35 with an upward trend stays 35.
            if (data.hasTrendTransfor()) {
                temp = stat.getSetTemp();
                temp += data.getTrendTrandforUp() ? 1 : -1;
            } else {
                temp = (int) data.getTemp();
            }
            byte setTemp = (byte) SpeechData.rangValue(temp, 5, 35);
            result = ctrlKxmAircon((byte) 3, setTemp);
            // The cached snapshot is updated only on a 0 result, keeping it in step with what the
            // device accepted.
            if (result == 0) {
                stat.setSetTemp(setTemp);
            }
            data.addResult(this, ActionType.ACTION_AIRCON_TEMP, result);
        }
        if (data.hasAction(ActionType.ACTION_AIRCON_MODE) && data.hasTempMode()) {
            byte modeIndex = (byte) mapSpeechMode(data.getTempMode());
            // An unmapped speech mode yields -1, which is reported as result -2 without sending
            // anything.
            result = modeIndex != -1 ? ctrlKxmAircon((byte) 2, modeIndex) : -2;
            if (result == 0) {
                stat.setWorkMode(modeIndex);
            }
            data.addResult(this, ActionType.ACTION_AIRCON_MODE, result);
        }
    }

    private int mapSpeechMode(int tempMode) {
        int mode;
        // Speech modes 1, 6, 7 and 8 map to device modes 1, 2, 3 and 4; every other value becomes
        // -1.
        switch (tempMode) {
            case 6:
                mode = 2;
                break;
            case 7:
                mode = 3;
                break;
            case 8:
                mode = 4;
                break;
            case 1:
                mode = 1;
                break;
            default:
                mode = -1;
                break;
        }
        return mode;
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_KXM;
    }

    @Override
    public void createLauncher(@NonNull String launcherName) {
        // 创建启动器
        LauncherHelper.Builder builder = new LauncherHelper.Builder().setDeviceSn(getSn());
        // The launcher is keyed by the device serial number; loadLauncher later opens the control
        // page as a user action.
        LauncherHelper.showCreateToast(
                new LauncherHelper(launcherName, R.drawable.kmac_ic_launcher_drawable, builder).create());
    }

    @Override
    public void loadLauncher(Context context) {
        gotoControlPage(context, true);
    }

    @Override
    public String branchId() {
        return "branch.KxmAirconDev";
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.kmac_colorful_dev_ic;
    }

    @NonNull
    @Override
    public CharSequence getShortDesc() {
        // Same precedence as getMajorDesc but using the short status resource: a non-zero status
        // is shown as its text, otherwise the snapshot supplies the set temperature or the
        // power-off text.
        int status = getShortDevStatusRes(false);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (status == 0) {
            ClibKxmAirconStat stat = getAirconStat();
            if (stat != null) {
                if (stat.isOnoff()) {
                    builder.append(UiUtils.TempHum.getCentTempDesc(stat.getSetTemp()));
                } else {
                    builder.append(ThemeManager.getString(R.string.cmac_power_off));
                }
            } else {
                builder.append(ThemeManager.getString(R.string.bsvw_comm_online));
            }
        } else {
            builder.append(ThemeManager.getString(status));
        }
        // getShortDevStatusRes(true) is read again here to pick the color.
        builder.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getShortDevStatusRes(true))),
                0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Nullable
    @Override
    public int[] getModeIconRids() {
        // Icons are shown only when the short status is 0 and the snapshot says on; a non-zero
        // status, power off or missing data all return null.
        if (getShortDevStatusRes(false) != 0) {
            return null;
        }
        ClibKxmAirconStat stat = getAirconStat();
        if (stat != null && stat.mOnoff) {
            return KxmAirconUtil.parseModeIcon(stat.getWorkMode());
        }
        return null;
    }
}
