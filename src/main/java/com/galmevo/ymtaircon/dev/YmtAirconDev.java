/*
 * Provides the shared device behaviour for this aircon family, layered on KxmAirconDev. The
 * YmtAirconInfo it holds supplies the status object and timer info that the display text, mode
 * icons and timers read. Subclasses supply getDevUiType and their own mode lists, and the UI type
 * decides between PM2.5 text for the fresh-air type and room-temperature text for the others.
 * Commands go through one native call whose result is mapped to a kit result code. The setting and
 * timer-extra helpers are created once and rebound to the current handle on every fetch.
 */
package com.galmevo.ymtaircon.dev;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.ICommonAirconCtrl;
import com.galmevo.kxmaircon.data.ClibKxmAirconStat;
import com.galmevo.kxmaircon.dev.KxmAirconDev;
import com.galmevo.kxmaircon.ui.util.KxmAirconUtil;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.ymtaircon.R;
import com.galmevo.ymtaircon.data.ClibYmtAirconStat;
import com.galmevo.ymtaircon.data.YmtAirconInfo;
import com.galmevo.ymtaircon.helper.YmtAirconUtil;
import com.galmevo.ymtaircon.impl.YmtAirconDevSettingImpl;
import com.galmevo.ymtaircon.impl.YmtAirconTimerExtraImpl;
import com.galmevo.ymtaircon.impl.YmtAirconTimerParser;
import com.galmevo.ymtaircon.ui.YmtAirconTabFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class YmtAirconDev extends KxmAirconDev {
    /**
     * Takes the device handle, an attribute byte and a parameter byte, and returns a raw library
     * result that ctrlKxmAircon maps.
     */
    private native static int jniCtrlYmtAircon(int handle, byte attr, byte param);

    /**
     * Holds the same object passed to the superclass constructor. Every status and timer read in
     * this class goes through its mYmtStat and mYmtTimerInfo, and either may be null.
     */
    protected YmtAirconInfo mInfo = null;
    /** 定时器私有数据接口 */
    private YmtAirconTimerExtraImpl mTimerExtraImpl = null;

    /**
     * These are the values that subclasses return from getDevUiType. They pick the launcher icon
     * and decide whether PM2.5 or room temperature is displayed.
     */
    public static final int DEV_TYPE_CENTER_AIR = 1;
    public static final int DEV_TYPE_FLOOR = 2;
    public static final int DEV_TYPE_FRESH_AIR = 3;
    public static final int DEV_TYPE_MULTI = 4;

    public YmtAirconDev(YmtAirconInfo dev) {
        super(dev);
        mInfo = dev;
    }

    @Override
    @NonNull
    public ShortcutPowerImpl getShortcutPowerImpl() {
        return super.getShortcutPowerImpl();
    }

    /**
     * Falls back to 0 when the info or its status is missing, so callers always get a number.
     */
    @Override
    public float getRoomTemp() {
        return mInfo != null && mInfo.mYmtStat != null ? mInfo.mYmtStat.mRoomTemp : 0;
    }

    @Override
    @Nullable
    public ClibYmtAirconStat getAirconStat() {
        return mInfo != null ? mInfo.mYmtStat : null;
    }

    /**
     * Changes only the cached status object and sends nothing to the device. The device command
     * goes through ctrlChildLock.
     */
    public void setChildLock(boolean lock) {
        if (mInfo != null && mInfo.mYmtStat != null) {
            mInfo.mYmtStat.setChildLock(lock);
        }
    }

    /**
     * When offline it returns false without logging or navigating. When online it records the
     * analytics event before opening the tab page for this handle.
     */
    @Override
    public boolean gotoControlPage(Context cxt, boolean isOnline) {
        if (!isOnline)
            return false;
        UserAnalysisAgent.Dev.ymtThermost(cxt);
        YmtAirconTabFragment.showThisPage(cxt, getHandle());
        return true;
    }

    /**
     * The inherited setting object is created on first use and then reused. The handle is set on
     * every call so that it follows the current getHandle value.
     */
    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new YmtAirconDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    /**
     * Every command in this class, including ctrlChildLock, passes through here, so the native
     * result is always translated by KitRs.clibRsMap before callers see it.
     */
    @Override
    public int ctrlKxmAircon(byte attr, byte param) {
        return KitRs.clibRsMap(jniCtrlYmtAircon(getHandle(), attr, param));
    }

    /**
     * Child-lock changes reuse the generic attribute command with a fixed attribute byte.
     */
    @Override
    public int ctrlChildLock(byte param) {
        return ctrlKxmAircon((byte) 6, param);
    }

    /**
     * Builds a launcher shortcut keyed by the device serial, using the icon chosen by UI type, and
     * shows a toast for the result of create.
     */
    @Override
    public void createLauncher(@NonNull String exclude) {
        @DrawableRes
        int iconDrawableRes = getLauncherIcon();
        LauncherHelper helper = new LauncherHelper(exclude, iconDrawableRes,
                new LauncherHelper.Builder()
                .setDeviceSn(getSn()));
        LauncherHelper.showCreateToast(helper.create());
    }

    /**
     * Returns 0 when getDevUiType matches none of the four constants.
     */
    @DrawableRes
    private int getLauncherIcon() {
        @DrawableRes int iconRes = 0;
        switch (getDevUiType()) {
            case DEV_TYPE_CENTER_AIR:
                iconRes = R.drawable.ymac_ic_launcher_center_air_drawable;
                break;
            case DEV_TYPE_MULTI:
                iconRes = R.drawable.ymac_ic_launcher_multi_drawable;
                break;
            case DEV_TYPE_FLOOR:
                iconRes = R.drawable.ymac_ic_launcher_floor_drawable;
                break;
            case DEV_TYPE_FRESH_AIR:
                iconRes = R.drawable.ymac_ic_launcher_fresh_air_drawable;
                break;
        }
        return iconRes;
    }

    /**
     * Appends to the superclass text after a four-space gap. The fresh-air type adds indoor PM2.5
     * only when getXfSupportPm25 accepts the room reading; every other type adds room temperature.
     */
    @Override
    public SpannableStringBuilder getLabelDesc(Context context) {
        SpannableStringBuilder ssb = super.getLabelDesc(context);
        if (checkDataValid()) {
            if (getDevUiType() == DEV_TYPE_FRESH_AIR) {
                if (YmtAirconUtil.getXfSupportPm25(mInfo.mYmtStat.getRoomPm25())) {
                    ssb.append("    ").append(ThemeManager.getString(R.string.ymac_fresh_air_indoor));
                    ssb.append(String.valueOf(mInfo.mYmtStat.getRoomPm25()));
                }
            } else {
                ssb.append("    ").append(ThemeManager.getString(com.galmevo.kxmaircon.R.string.cmac_room_temp));
                ssb.append(UiUtils.TempHum.getCentTempDesc(getRoomTemp()));
            }
        }
        return ssb;
    }

    /**
     * Non-fresh-air types get room-temperature text. The fresh-air type gets the PM2.5 number with
     * the short unit and the room-temperature icon when the reading is supported, and null
     * otherwise.
     */
    @Nullable
    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        if (checkDataValid()) {
            if (getDevUiType() != DEV_TYPE_FRESH_AIR) {
                return CommAirconModule.generateRoomTemp(getRoomTemp(), 0);
            }
            if (YmtAirconUtil.getXfSupportPm25(mInfo.mYmtStat.getRoomPm25())) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(String.valueOf(mInfo.mYmtStat.getRoomPm25()))
                        .append(ThemeManager.getString(R.string.ymac_fresh_air_pm25_unit_short));
                return CommAirconModule.generateCustomText(R.drawable.bsvw_ic_disp_roomtemp, ssb.toString());
            }
        }
        return null;
    }

    /**
     * Resolves the text in priority order: a non-zero status resource from getCommDevStatusRes
     * wins, a null stat shows the online text, a powered-off stat shows power off, and otherwise
     * the text depends on the work mode.
     */
    @NonNull
    @Override
    public SpannableStringBuilder getMajorDesc(Context cxt) {
        String text;
        int statusRes = getCommDevStatusRes(false);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // 获取状态失败
        if (statusRes != 0) {
            ssb.append(parseCommDevStatusText(statusRes));
        } else {
            final ClibKxmAirconStat stat = getAirconStat();
            if (stat != null) {
                if (stat.isOnoff()) {
                    // Modes 1 to 4 each show their mode name followed by the set temperature. For
                    // example, with mode 1 on, the text is the cold string, a space, then the
                    // temperature description of getSetTemp.
                    switch (stat.getWorkMode()) {
                        case 1:
                            text = ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_cold);
                            ssb.append(text).append(" ");
                            ssb.append(UiUtils.TempHum.getCentTempDesc(stat.getSetTemp()));
                            break;
                        case 2:
                            text = ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_fan);
                            ssb.append(text).append(" ");
                            ssb.append(UiUtils.TempHum.getCentTempDesc(stat.getSetTemp()));
                            break;
                        case 3:
                            text = ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_water);
                            ssb.append(text).append(" ");
                            ssb.append(UiUtils.TempHum.getCentTempDesc(stat.getSetTemp()));
                            break;
                        case 4:
                            text = ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_water_fan);
                            ssb.append(text).append(" ");
                            ssb.append(UiUtils.TempHum.getCentTempDesc(stat.getSetTemp()));
                            break;
                        // The flag stays true for every type except fresh air, so other types
                        // always show the fresh-mode text here.
                        case 5:
                            boolean isXfSupportPm25 = true;
                            if (getDevUiType() == DEV_TYPE_FRESH_AIR
                                    && mInfo != null && mInfo.mYmtStat != null) {
                                isXfSupportPm25 = YmtAirconUtil.getXfSupportPm25(mInfo.mYmtStat.getRoomPm25());
                            }
                            if (isXfSupportPm25) {
                                text = ThemeManager.getString(R.string.ymac_mode_fresh);
                                ssb.append(text).append(" ");
                                // The cast holds because getAirconStat returns the mYmtStat field.
                                ssb.append(String.valueOf(((ClibYmtAirconStat)stat).getSettingPm25()))
                                        .append(ThemeManager.getString(R.string.ymac_fresh_air_pm25_unit));
                            } else {
                                ssb.append(ThemeManager.getString(R.string.bsvw_comm_online));
                            }
                            break;
                        // An unrecognised work mode on a powered-on device is shown with the
                        // power-off text.
                        default:
                            ssb.append(ThemeManager.getString(com.galmevo.kxmaircon.R.string.cmac_power_off));
                            break;
                    }
                } else {
                    ssb.append(ThemeManager.getString(com.galmevo.kxmaircon.R.string.cmac_power_off));
                }
            } else {
                ssb.append(ThemeManager.getString(com.galmevo.kxmaircon.R.string.bsvw_comm_online));
            }
        }
        // Colours the whole string, whichever branch produced it.
        ForegroundColorSpan fcs;
        fcs = new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid()));
        ssb.setSpan(fcs, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * A status resource of 0 means the device is reachable, so only then is on or off shown from
     * getPower. Otherwise the status string itself is shown.
     */
    @NonNull
    @Override
    public CharSequence getShortDesc() {
        String text;
        int statusRes = getShortDevStatusRes(false);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (statusRes == 0) {
            if (getPower()) {
                text = ThemeManager.getString(R.string.cmac_power_on);
            } else {
                text = ThemeManager.getString(R.string.cmac_power_off);
            }
        } else {
            text = ThemeManager.getString(statusRes);
        }
        ssb.append(text);
        ForegroundColorSpan fcs;
        // The colour resource comes from getShortDevStatusRes called with true, which is a
        // separate lookup from the one that chose the text.
        fcs = new ForegroundColorSpan(ThemeManager.getColor(getShortDevStatusRes(true)));
        ssb.setSpan(fcs, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * The check is made against the room PM2.5 reading, but the value shown is the setting PM2.5
     * cast to int. When offline or unsupported, the superclass text is used instead.
     */
    @Override
    @Nullable
    public CharSequence getExtraDesc() {
        if (!isOnline()) {
            return super.getExtraDesc();
        }
        if (mInfo != null && mInfo.mYmtStat != null
                && YmtAirconUtil.getXfSupportPm25(mInfo.mYmtStat.getRoomPm25())) {
            return ThemeManager.getString(R.string.ymac_pm25) + " " + (int)mInfo.mYmtStat.getSettingPm25();
        }
        return super.getExtraDesc();
    }

    /**
     * Stamps the current handle onto the shared timer info each time before returning it. Returns
     * null when no timer info exists.
     */
    @Override
    public TimerInterface getTimerInterface() {

        if (mInfo != null && mInfo.mYmtTimerInfo != null) {
            mInfo.mYmtTimerInfo.setDevHandle(getHandle());
            ClibDevDigest digest = mInfo.getDigest();
            if (digest != null) {
                // When the digest is null, the previously stored ext type is left in place.
                mInfo.mYmtTimerInfo.setExtType(digest.getExttype());
            }
            return mInfo.mYmtTimerInfo;
        }
        return null;
    }

    /**
     * Created once, then the handle is refreshed on every call, like the setting interface.
     */
    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if (mTimerExtraImpl == null) {
            mTimerExtraImpl = new YmtAirconTimerExtraImpl();
        }
        mTimerExtraImpl.setHandle(getHandle());
        return mTimerExtraImpl;
    }

    /**
     * The parser is told whether PM2.5 is supported. This can only be false for the fresh-air type
     * with a status present.
     */
    @Override
    public TimerUiParser getTimerParser() {
        boolean isXfSupportPm25 = true;
        if (getDevUiType() == DEV_TYPE_FRESH_AIR
                && mInfo != null && mInfo.mYmtStat != null) {
            isXfSupportPm25 = YmtAirconUtil.getXfSupportPm25(mInfo.mYmtStat.getRoomPm25());
        }
        return new YmtAirconTimerParser(isXfSupportPm25);
    }

    /**
     * Lists the same five modes, in the same order, as getMode. ableMode is ignored.
     */
    @NonNull
    @Override
    public List<ICommonAirconCtrl.ACSmartMode> getModeDesc(boolean ableMode) {
        List<ICommonAirconCtrl.ACSmartMode> arrModeDesc = new ArrayList<>();
        arrModeDesc.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_cold), (byte) 1));
        arrModeDesc.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_water), (byte) 3));
        arrModeDesc.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_fan), (byte) 2));
        arrModeDesc.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_water_fan), (byte) 4));
        arrModeDesc.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(R.string.ymac_mode_fresh), (byte) 5));
        return arrModeDesc;
    }

    /**
     * getPower being true already guarantees that mInfo and mYmtStat are non-null, so the status
     * is read directly.
     */
    @Nullable
    @Override
    public int[] getModeIconRids() {
        if (getShortDevStatusRes(false) == 0 && getPower()) {
            return KxmAirconUtil.parseModeIcon(mInfo.mYmtStat.mWorkMode);
        }
        return null;
    }

    /**
     * Returns false when the info or status is missing.
     */
    public boolean getPower() {
        return (mInfo != null && mInfo.mYmtStat != null) && mInfo.mYmtStat.mOnoff;
    }

    public abstract int getDevUiType();

    /**
     * Maps each entry of getMode through parseModeDesc, so a subclass that changes only getMode
     * still gets matching descriptions.
     */
    @NonNull
    public List<String> getModeDescs() {
        List<String> imds = new ArrayList<>();
        List<Byte> leds = getMode();
        for (int i = 0; i < leds.size(); i++)
            imds.add(YmtAirconUtil.parseModeDesc((leds.get(i))));
        return imds;
    }

    /**
     * This order is the cycle that getModeNext follows: 1, 3, 2, 4, 5.
     */
    public List<Byte> getMode() {
        List<Byte> iml = new ArrayList<>();
        iml.add((byte) 1);
        iml.add((byte) 3);
        iml.add((byte) 2);
        iml.add((byte) 4);
        iml.add((byte) 5);
        return iml;
    }

    /**
     * Returns the entry after curMode, wrapping to the first entry. With the default list, 4 gives
     * 5, 5 wraps to 1, and an unknown value such as 7 also gives 1. An empty or null list gives 0.
     */
    public byte getModeNext(byte curMode) {
        List<Byte> cms = getMode();
        if (null == cms || 0 == cms.size())
            return 0;

        for (int i = 0; i < cms.size(); i++) {
            Byte cm = cms.get(i);
            // The Byte is unboxed here, so the comparison is by value.
            if (cm == curMode) {
                if (cms.size() > i + 1)
                    return cms.get(i + 1);
                else
                    return cms.get(0);
            }
        }

        return cms.get(0);
    }

    @Override
    public SceneDevJson getSceneData() {
        // 暂不支持场景
        return null;
    }

    @Override
    public boolean isSupportScene() {
        // 暂不支持场景
        return false;
    }
}
