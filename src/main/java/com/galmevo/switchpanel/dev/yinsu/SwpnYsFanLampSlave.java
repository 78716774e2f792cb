/*
 * Builds the UI text, icons, control pages and voice handling for a fan-lamp panel from one packed
 * on/off status value. Bit 0 is the lamp. Bits 1 to 3 are the low, mid and high fan speeds. Bit 16
 * set hides the lamp part of the text, and bits 17 to 19 each gate the fan part. Each description
 * method first checks the communication error resource, then data validity, then online state, so
 * an error text always wins over device status. Voice commands and the shortcut helper go through
 * the inherited single-index and whole-value control calls.
 */
package com.galmevo.switchpanel.dev.yinsu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.data.yinsu.SwpnYsFanLampInfo;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.switchpanel.impl.SwpnYsFanLampShortcutPowerImpl;
import com.galmevo.switchpanel.ui.SwitchPanelDevFanShortFragment;
import com.galmevo.switchpanel.ui.yinsu.SwpnYsFanLampTabFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;

/**
 * @desc 音速风扇灯
 */

public class SwpnYsFanLampSlave extends SwitchPanelSlave implements ShortcutPowerInterface {

    public SwpnYsFanLampSlave(SwitchPanelInfo curInfo) {
        super(curInfo);
    }

    @Override
    public int getIconRid() {
        return R.drawable.swpn_ys_fanlamp_dev_ic;
    }

    @Override
    public int getNameRid() {
        return R.string.swpn_ys_fanlamp_dev_name;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // A non-zero value is a string resource id for a communication problem; 0 means no error.
        int errorTxt = getCommDevStatusRes(false);
        if (errorTxt != 0) {
            // 添加通信状态描述
            ssb.append(ThemeManager.getString(errorTxt));
        } else if (checkDataValid()) {
            // 添加开关灯/风扇状态
            ssb.append(getFanLampDesc(context, getOnOffStat(), " | "));
        } else {
            // Data not valid yet, so show whether the device is online or still connecting instead
            // of stale status.
            if (isOnline()) {
                ssb.append(ThemeManager.getString(R.string.bsvw_comm_online));
            } else {
                ssb.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
            }
        }
        return ssb;
    }

    @Override
    public SpannableStringBuilder getLabelDesc(Context context) {
        return getMajorDesc(context);
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.swpn_ys_colorful_fan_dev_icon;
    }

    @Override
    @Nullable
    public int[] getModeIconRids() {
        // Bits 1 to 3 of the status are the fan speeds; the lamp (index 0) has no effect on this
        // icon.
        int icid = R.drawable.swpn_fan_status_off;
        // 任一档风速打开，渲染开启的icon
        boolean lowWindOn = isIndexSelect(1);
        boolean midWindOn = isIndexSelect(2);
        boolean heightWindOn = isIndexSelect(3);
        if (lowWindOn || midWindOn || heightWindOn) {
            icid = R.drawable.swpn_fan_status_on;
        }
        return new int[]{ icid };
    }

    @NonNull
    @Override
    public SpannableStringBuilder getShortDesc() {
        // Short text holds only the lamp state, not the fan speed.
        String shortDesc = "";
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int errorTxt = getCommDevStatusRes(false);
        if (0 != errorTxt) {
            shortDesc = ThemeManager.getString(errorTxt);
            ssb.append(shortDesc);
        } else if (checkDataValid()) {
            // When bit 16 is set nothing is appended, so valid data can still give an empty
            // description.
            if ((getOnOffStat() & 0x10000) == 0) {
                shortDesc = getLampDesc(1 == (getOnOffStat() & 1));
                ssb.append(shortDesc);
            }
        } else {
            if (isOnline()) {
                ssb.append(ThemeManager.getString(R.string.bsvw_comm_online));
            } else {
                ssb.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
            }
        }
        return ssb;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean checkValid) {
        if (checkValid && checkDataValid()) {
            // Forces a fresh dictionary query before the control page opens.
            ShareData.sExtDataManager.forceQueryDict(mInfo);
            // Control page is reached only when checkValid is true and data is valid; with
            // checkValid false this always returns false without navigating.
            SimpleActivity.startFragment(context, SwpnYsFanLampTabFragment.class, getHandle());
            return true;
        }
        return false;
    }

    @Override
    public boolean showControlPage(BaseFragment fragment, boolean expectEnable) {
        if (expectEnable) {
            // Shows the shared short control page for this handle instead of the superclass page.
            CmpgDevShortFragment.showThisPage(fragment, getHandle(), SwitchPanelDevFanShortFragment.class);
            return true;
        }
        return super.showControlPage(fragment, expectEnable);
    }

    @NonNull
    @Override
    public ShortcutPowerImpl getShortcutPowerImpl() {
        // Created lazily once and reused afterwards.
        if (mShortcutPowerImpl == null) {
            mShortcutPowerImpl = new SwpnYsFanLampShortcutPowerImpl();
        }
        // Rebinds the cached helper to this slave on every call so it always acts on the current
        // instance.
        mShortcutPowerImpl.updateSlave(this);
        return mShortcutPowerImpl;
    }

    @Nullable
    public ClibShortcutPower getShortcutPower() {
        // Only fan-lamp info carries shortcut power data; other info types, such as the plain
        // panel info used for subtype 1, give null.
        if (mInfo instanceof SwpnYsFanLampInfo) {
            return ((SwpnYsFanLampInfo) mInfo).mShortcutPower;
        }
        return null;
    }

    private SwpnYsFanLampShortcutPowerImpl mShortcutPowerImpl = null;

    /**
     * 获取风扇灯状态描述
     *
     * @param context
     * @param onoffStat 开关状态
     * @param sep 灯与风扇状态之间的分隔符
     * @return 状态描述
     */
    private static String getFanLampDesc(Context context, int onoffStat, String sep) {
        StringBuilder shortDesc = new StringBuilder();
        // Example: 0x3 has bit 16 clear and bit 0 set, so the lamp-on text comes first.
        if ((onoffStat & 0x10000) == 0) {
            shortDesc.append(getLampDesc(1 == (onoffStat & 1)));
        }
        // Each flag is true when its bit is clear; for 0x3 bits 17 to 19 are all clear, so the fan
        // part is added.
        boolean wind1 = (onoffStat & 0x20000) == 0;
        boolean wind2 = (onoffStat & 0x40000) == 0;
        boolean wind3 = (onoffStat & 0x80000) == 0;
        // Only when bits 17, 18 and 19 are all set (as in 0xF0000) is the fan text left out; if
        // the lamp part is also hidden the result is empty.
        if (wind1 || wind2 || wind3) {
            // The separator goes in only when lamp text came before, so a fan-only result has no
            // leading separator.
            if (!TextUtils.isEmpty(shortDesc.toString())) {
                shortDesc.append(sep);
            }
            // For 0x3 bit 1 is set, so the result is lamp-on, the separator, then the low-speed
            // text.
            shortDesc.append(getWindDesc(context,
                    1 == ((onoffStat >> 1) & 1),
                    1 == ((onoffStat >> 2) & 1),
                    1 == ((onoffStat >> 3) & 1)));
        }
        return shortDesc.toString();
    }

    /**
     * 获取灯开关状态描述
     *
     * @param turnOn 是否是开灯状态，true：开灯，false：关灯
     * @return 状态描述
     */
    public static String getLampDesc(boolean turnOn) {
        String desc = "";
        // Reads strings through ThemeManager, unlike getWindDesc, which needs a Context.
        if (turnOn) {
            desc = ThemeManager.getString(R.string.swpn_ys_fanlamp_lamp_on);
        } else {
            desc = ThemeManager.getString(R.string.swpn_ys_fanlamp_lamp_off);
        }
        return desc;
    }

    /**
     * 获取风扇状态描述
     *
     * @param lowWind    低速开关状态，true：开，false：关
     * @param midWind    中速开关状态，true：开，false：关
     * @param heightWind 高速开关状态，true：开，false：关
     * @return 状态描述
     */
    public static String getWindDesc(Context context, boolean lowWind, boolean midWind, boolean heightWind) {
        String desc = "";
        // Checked in low, mid, high order, so if more than one speed bit is on, the lowest one
        // names the state.
        if (lowWind) {
            desc = context.getString(R.string.swpn_ys_fanlamp_wind_low);
        } else if (midWind) {
            desc = context.getString(R.string.swpn_ys_fanlamp_wind_mid);
        } else if (heightWind) {
            desc = context.getString(R.string.swpn_ys_fanlamp_wind_high);
        } else {
            // No speed flag means the fan is off.
            desc = context.getString(R.string.swpn_ys_fanlamp_wind_off);
        }
        return desc;
    }

    @Override
    public void speechControl(@NonNull SpeechData info) {
        if (info.hasAction(ActionType.ACTION_POWER)) {
            // Index 0 is the lamp, so a power command switches only the lamp.
            int rs = controlSwitchPanelSingle((byte) 0, info.getPower());
            info.addResult(this, ActionType.ACTION_POWER, rs);
        }
        // Power and speed are handled one after the other when both appear, and each result is
        // reported on its own.
        if(info.hasAction(ActionType.ACTION_SPEED)){
            int speed = info.getDataSpeed();
            int rs = 0;
            if(speed != 0){
                // The spoken speed value is used directly as the index, so 1 to 3 select the low,
                // mid and high bits.
                rs = controlSwitchPanelSingle((byte) speed, true);
            }else {
                // 清除所有风速档位
                rs = controlSwitchPanel((byte) (getOnOffStat() & ~0xe));
            }
            info.addResult(this, ActionType.ACTION_SPEED, rs);
        }
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_SWITCH_FANLAMP;
    }
}
