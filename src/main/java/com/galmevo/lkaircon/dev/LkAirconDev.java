/*
 * Adapts one air-conditioner snapshot, held in mInfo, to the app's device-list, control-page,
 * smart-temperature, timer, shortcut, speech and launcher interfaces. Status methods read mInfo
 * and fall back to an empty or zero result whenever it or its stat is null. Each power,
 * temperature and mode command goes through ctrlLkAircon, which calls the native jniCtrlLkAircon
 * with the current handle and maps the raw code with KitRs.clibRsMap. Helper objects that need the
 * handle either get it set again on every getter call, or are built fresh on each call.
 */
package com.galmevo.lkaircon.dev;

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
import com.galmevo.lkaircon.R;
import com.galmevo.lkaircon.data.ClibLkAirconStat;
import com.galmevo.lkaircon.data.LkAirconInfo;
import com.galmevo.lkaircon.impl.LkAirconDevSettingImpl;
import com.galmevo.lkaircon.impl.LkAirconShortcutPowerImpl;
import com.galmevo.lkaircon.impl.LkAirconTimerExtImpl;
import com.galmevo.lkaircon.impl.LkAirconTimerParser;
import com.galmevo.lkaircon.ui.LkAirconTabFragment;
import com.galmevo.lkaircon.ui.util.LkAirconUtil;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The only state is mInfo, passed to the superclass and kept here, plus the reused swipe bit set
 * and two lazily built helpers.
 */
public class LkAirconDev extends WifiDev implements ILkAirconCtrl, TimerDev, ICommonAirconCtrl,
        ShortcutPowerInterface, WuSpeechController, LauncherInterface {
    /**
     * These values go into the ACSmartMode list from getModeDesc. They match run mode 0, which
     * getMajorDesc labels heating, and run mode 1, which it labels cooling.
     */
    private static final byte MODE_TEMP_HEAT = 0;
    private static final byte MODE_TEMP_COOL = 1;

    private LkAirconInfo mInfo;
    /**
     * A single instance is reused by getSwipeActions, so a set returned earlier changes when that
     * method is called again.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    /**
     * Created on first use by getDevSettingInterface and then kept for later calls.
     */
    private DefaultDevSettingImpl mDevSettingImpl = null;
    private LkAirconTimerExtImpl mTimerExtImpl = null;

    @Override
    public String branchId() {
        return "branch.LkAirconDev";
    }

    public LkAirconDev(LkAirconInfo devInfo) {
        super(devInfo);
        mInfo = devInfo;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // The set is cleared first because it is reused. Bit 17 is always offered. Exactly one of
        // 13 (device on) or 12 (device off, or stat missing) is added, matching the power-on and
        // power-off cases in doSwipeAction.
        mSwipeBitSet.clear();
        mSwipeBitSet.set(17);

        ClibLkAirconStat stat = getLkAirconStat();
        if (stat != null && stat.isOnoff()) {
            mSwipeBitSet.set(13);
        } else {
            mSwipeBitSet.set(12);
        }
        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment bf, int shortcutAction) {
        // Action 12 sends attr 0 with value 1 (power on) and action 13 sends value 0 (power off).
        // Any other action is left to the superclass.
        switch (shortcutAction) {
            case 12:
                return ctrlLkAircon((byte) 0, 1);

            case 13:
                return ctrlLkAircon((byte) 0, 0);

            default:
                break;
        }
        return super.doSwipeAction(bf, shortcutAction);
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getIconRid() {
        return R.drawable.lkac_dev_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.lkac_dev_name;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public int getMajorColorRid() {
        // A nonzero common status resource, for example while offline, overrides the default
        // colour.
        int commColorId = getCommDevStatusRes(true);
        return commColorId != 0 ? commColorId : R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        // A common status text takes priority. Otherwise run modes 0 and 1 show their mode plus
        // the set temperature, 2 shows aeration only, and unknown modes show the connecting text.
        // When stat is null nothing is appended and the builder stays empty.
        int commDesc = getCommDevStatusRes(false);
        SpannableStringBuilder des = new SpannableStringBuilder();
        if (commDesc != 0) {
            des.append(parseCommDevStatusText(commDesc));
        } else {
            ClibLkAirconStat stat = getLkAirconStat();
            if (stat != null) {
                if (stat.isOnoff()) {
                    switch (stat.getRunMode()) {
                        case 0:
                            // 制热
                            des.append(ThemeManager.getString(R.string.cmac_mode_hot));
                            des.append(" ").append(UiUtils.TempHum.getCentTempDesc(stat.getSetTemp(),
                                    1));
                            break;

                        case 1:
                            // 制冷
                            des.append(ThemeManager.getString(R.string.cmac_mode_cold));
                            des.append(" ").append(UiUtils.TempHum.getCentTempDesc(stat.getSetTemp(),
                                    1));
                            break;

                        case 2:
                            // 换气
                            des.append(ThemeManager.getString(R.string.cmac_mode_aeration));
                            break;

                        default:
                            des.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
                            break;
                    }
                } else {
                    // 关
                    des.append(ThemeManager.getString(R.string.cmac_power_off));
                }
            }
        }

        // 对文字描述添加特效
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                ThemeManager.getColor(getMajorColorRid()));
        // The colour span covers the whole text; for an empty builder it spans 0 to 0.
        int lens = des.length();
        des.setSpan(colorSpan, 0, lens, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return des;
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        // Room temperature is only formatted when checkDataValid passes; callers must handle null.
        if (checkDataValid()) {
            return CommAirconModule.generateRoomTemp(getRoomTemp(),
                    1);
        }
        return null;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // The handle is reassigned on every call, not only at creation, so the cached object
        // always carries this device's current handle.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new LkAirconDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean anim) {
        // Navigation only happens when anim is true; with false nothing is opened and false is
        // returned. The analytics event is recorded before the page starts.
        if (anim) {
            UserAnalysisAgent.Dev.lkAircon(context);
            Bundle argument = new Bundle();
            // 将设备的句柄传到页面, 供控制页面初始化使用
            argument.putInt("bf.k.handle", getHandle());
            // The fragment is opened single-top with the handle under "bf.k.handle", so the
            // control page can locate this device.
            argument.putBoolean("bf.k.st", true);
            SimpleActivity.startFragmentSingleTop(context, LkAirconTabFragment.class,
                    argument);
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.SMART_TEMP_KXM;
    }

    @Override
    public int ctrlSmartTemp(ClibCmacSCT sct) {
        // The JNI class name is passed alongside the object so the native side can read its
        // fields; the native return code is mapped like every other control call here.
        int iRet = CommAirconModule.jniCtrlSmartTemp(getHandle(), true,
                JniUtil.toJniClassName(ClibCmacSCT.class), sct);
        return KitRs.clibRsMap(iRet);
    }

    @Override
    public int ctrlSmartCurve(ClibCmacSTC curve) {
        int iRet = CommAirconModule.jniCtrlTempCurve(getHandle(), true,
                JniUtil.toJniClassName(ClibCmacSTC.class), curve);
        return KitRs.clibRsMap(iRet);
    }

    @Override
    public int ctrlChildLock(byte chlk) {
        // Uses the shared aircon module rather than jniCtrlLkAircon; the result is mapped the same
        // way.
        int iRet = CommAirconModule.jniCtrlChildLockStat(getHandle(), true, chlk);
        return KitRs.clibRsMap(iRet);
    }

    @Override
    public ClibCmacInfo getCmacInfo() {
        return mInfo != null ? mInfo.mCmacInfo : null;
    }

    @Override
    public float getRoomTemp() {
        // Returns 0 when info or stat is missing, which callers cannot tell apart from a real 0
        // reading; getRoomHum behaves the same way.
        return mInfo != null && mInfo.mStat != null ? mInfo.mStat.getHouseTemp() : 0;
    }

    @Override
    public int getRoomHum() {
        return mInfo != null && mInfo.mStat != null ? mInfo.mStat.getHumidity() : 0;
    }

    @Override
    public float getMaxTemp() {
        // This 5–35 range is the same one speechControl uses to limit requested temperatures.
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

    @NonNull
    @Override
    public List<ACSmartMode> getModeDesc(boolean onoff) {
        // The onoff flag is ignored, and only cooling and heating are listed; aeration is not
        // offered here.
        List<ACSmartMode> modes = new ArrayList<>();
        modes.add(new ACSmartMode(ThemeManager.getString(R.string.cmac_mode_cold), MODE_TEMP_COOL));
        modes.add(new ACSmartMode(ThemeManager.getString(R.string.cmac_mode_hot), MODE_TEMP_HEAT));
        return modes;
    }

    @Override
    public TimerInterface getTimerInterface() {
        // The device handle is pushed into the timer info before it is returned. Without timer
        // info the result is null.
        if (mInfo != null && mInfo.mTimerInfo != null) {
            // 更新句柄
            mInfo.mTimerInfo.setDevHandle(getHandle());
            return mInfo.mTimerInfo;
        }
        return null;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if (mTimerExtImpl == null) {
            mTimerExtImpl = new LkAirconTimerExtImpl();
        }
        mTimerExtImpl.setHandle(getHandle());
        return mTimerExtImpl;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A new parser is built on every call, unlike the cached timer extension above.
        return new LkAirconTimerParser();
    }

    @Override
    public boolean isTgbShowMode() {
        return false;
    }

    @NonNull
    @Override
    public ShortcutPowerImpl getShortcutPowerImpl() {
        // Each call wraps this device in a new shortcut implementation.
        return new LkAirconShortcutPowerImpl(this);
    }

    public ClibLkAirconStat getLkAirconStat() {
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
        // Returns 1 when on, 2 when off and 0 when there is no stat; ctrlDevAttr accepts the same
        // 1 and 2 values.
        ClibLkAirconStat stat = getLkAirconStat();
        if (stat != null) {
            return stat.isOnoff() ? 1
                    : 2;
        }
        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment bf, int attr, int value) {
        // Attribute 1 powers on and 2 powers off; anything else returns -1 without any native
        // call.
        switch (attr) {
            case 1:
                return ctrlLkAircon((byte) 0, 1);

            case 2:
                return ctrlLkAircon((byte) 0, 0);

            default:
                break;
        }
        return -1;
    }

    @Override
    public int ctrlLkAircon(byte attr, int value) {
        // Every write in this class comes through here. Attr 0 is power with 0 or 1, attr 5 is the
        // temperature in tenths of a degree, and attr 2 is the mode.
        int iRet = jniCtrlLkAircon(getHandle(), attr, value);
        return KitRs.clibRsMap(iRet);
    }

    @Override
    public void speechControl(@NonNull SpeechData action) {
        // Without a stat snapshot no command is sent and no result is added to the speech action.
        ClibLkAirconStat stat = getLkAirconStat();
        if (stat == null) {
            return;
        }

        // 开关
        if (action.hasAction(ActionType.ACTION_POWER)) {
            // Power is handled first. A power-off request ends the method, so any temperature or
            // mode also present in the same action is neither sent nor reported.
            final byte power = (byte) (action.getPower() ? 1
                    : 0);
            int iRet = ctrlLkAircon((byte) 0, power);
            action.addResult(this, ActionType.ACTION_POWER, iRet);
            if (!action.getPower()) {
                // 语音动作是要关闭设备, 则不再执行后续的空调动作
                return;
            }
        }

        // 温度
        if (action.hasAction(ActionType.ACTION_AIRCON_TEMP)) {
            int setTemp;
            // For a trend, the current set temperature is truncated to an int and then moved by
            // one: a set temperature of 24.5 with "up" gives 25. Otherwise the spoken temperature
            // is truncated directly.
            if (action.hasTrendTransfor()) {
                // 温度趋势转化
                int trendValue = action.getTrendTrandforUp() ? 1
                        : -1;
                setTemp = (int) stat.getSetTemp() + trendValue;
            } else {
                setTemp = (int) action.getTemp();
            }

            // 对温度设置范围限制
            float temp = SpeechData.rangValue(setTemp, 5, 35);
            // The value has been limited to 5–35 and is sent in tenths: 26 becomes 260.
            int iRet = ctrlLkAircon((byte) 5, (int) (10.0F * temp));
            // The local snapshot is updated only when the command succeeds, so descriptions show
            // the new temperature before the next status report.
            if (iRet == 0) {
                stat.setSetTemp(temp);
            }
            action.addResult(this, ActionType.ACTION_AIRCON_TEMP, iRet);
        }

        // 模式
        if (action.hasAction(ActionType.ACTION_AIRCON_MODE) && action.hasTempMode()) {
            // An unmapped speech mode yields -2 and skips the native call; the mode is stored
            // locally only on success.
            int setMode = mapSpeechMode(action.getTempMode());
            int iRet = setMode != -1 ? ctrlLkAircon((byte) 2, (byte) setMode)
                    : -2;
            if (iRet == 0) {
                stat.setWorkMode((byte) setMode);
            }
            action.addResult(this, ActionType.ACTION_AIRCON_MODE, iRet);
        }
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_LK_AIRCON;
    }

    @Override
    public void createLauncher(@NonNull String name) {
        // The launcher shortcut is tied to the device serial; loadLauncher later reopens the
        // control page with anim true so navigation actually happens.
        LauncherHelper.showCreateToast(new LauncherHelper(name, R.drawable.lkac_ic_launcher_drawable,
                new LauncherHelper.Builder()
                        .setDeviceSn(getSn())).create());
    }

    @Override
    public void loadLauncher(Context context) {
        gotoControlPage(context, true);
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.lkac_colorful_dev_ic;
    }

    @NonNull
    @Override
    public CharSequence getShortDesc() {
        // A common short status wins. Otherwise the text is the set temperature when on, "power
        // off" when off, or "online" when stat is missing. The colour always comes from
        // getShortDevStatusRes(true).
        int commDesc = getShortDevStatusRes(false);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (commDesc == 0) {
            ClibLkAirconStat stat = getLkAirconStat();
            if (stat != null) {
                if (stat.isOnoff()) {
                    sb.append(UiUtils.TempHum.getCentTempDesc(stat.getSetTemp(),
                            1));
                } else {
                    sb.append(ThemeManager.getString(R.string.cmac_power_off));
                }
            } else {
                sb.append(ThemeManager.getString(R.string.bsvw_comm_online));
            }
        } else {
            sb.append(ThemeManager.getString(commDesc));
        }

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                ThemeManager.getColor(getShortDevStatusRes(true)));
        int lens = sb.length();
        sb.setSpan(colorSpan, 0, lens, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    @Nullable
    @Override
    public int[] getModeIconRids() {
        // No mode icons are shown while a common status applies, or when the device is off or has
        // no stat. The on state is read from the mOnoff field here, rather than through isOnoff.
        int commDesc = getShortDevStatusRes(false);
        if (commDesc != 0) {
            return null;
        }
        ClibLkAirconStat stat = getLkAirconStat();
        if (stat != null && stat.mOnoff) {
            return LkAirconUtil.parseModeIcon(stat.getWorkMode());
        }
        return null;
    }

    /**
     * The native implementation takes the device handle, an attribute code and a value, and
     * returns a raw code that ctrlLkAircon maps.
     */
    private static native int jniCtrlLkAircon(int handle, byte attr, int value);

    /**
     * 语音模式需要做单独的转化
     */
    private int mapSpeechMode(int mode) {
        // Converts speech mode codes to the device codes used by ctrlLkAircon attr 2: 4 becomes 0,
        // 1 stays 1 and 5 becomes 2. Any other code returns -1, and speechControl then reports -2.
        switch (mode) {
            case 4:
                return 0;

            case 1:
                return 1;

            case 5:
                return 2;

            default:
                return -1;
        }
    }
}
