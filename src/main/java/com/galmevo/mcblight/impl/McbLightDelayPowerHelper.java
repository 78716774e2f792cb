/*
 * Stores the delay-power setting for devices, groups and remotes in the "rf_light_delay"
 * preferences, and maps stored values to slider indices and descriptions. A single lazily created
 * instance is shared by the settings pages. Reads fall back to a default when nothing is stored.
 */
package com.galmevo.mcblight.impl;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcblight.R;
import com.galmevo.wukit.storage.helper.AbsConfigHelper;

/**
 * 延时开关设置的存取
 *
 */
public class McbLightDelayPowerHelper extends AbsConfigHelper {

    private final static String PREF_NAME = "rf_light_delay";

    /**
     * Returned by getDelayValue when no key exists yet; it matches index 1 of the section values.
     */
    private final static byte DF_DELAY_VALUE = 8;

    /**
     * Each constant's ordinal is part of the stored key, so reordering these constants would
     * orphan saved values.
     */
    public enum TYPE {
        DEVICE,
        GROUP,
        REMOTER,
    }

    // 延时区段值，与界面档位一一对应
    private int[] delaySectionValue = {
            0,
            8,
            12,
            20
    };

    /**
     * Must stay the same length as delaySectionValue: getMaxDelayLength counts this array while
     * indexToValue indexes the other one. The strings are resolved once, when the single instance
     * is built.
     */
    private String[] delaySectionDesc = {
            ThemeManager.getString(R.string.cmlt_power_switch_delay_close),
            ThemeManager.getString(R.string.cmlt_power_switch_delay_low),
            ThemeManager.getString(R.string.cmlt_power_switch_delay_mid),
            ThemeManager.getString(R.string.cmlt_power_switch_delay_high),
    };

    private static McbLightDelayPowerHelper instance;

    public static McbLightDelayPowerHelper getInstance() {
        if (instance == null) {
            instance = new McbLightDelayPowerHelper();
        }
        return instance;
    }

    private McbLightDelayPowerHelper() {
        super(PREF_NAME);
    }

    /**
     * Any value that is not in the table maps to index 0. For example, 12 gives 2 and 15 gives 0.
     */
    public int valueToIndex(int value) {
        for (int i = 0; i < delaySectionValue.length; i++) {
            if (delaySectionValue[i] == value) {
                return i;
            }
        }
        return 0;
    }

    /**
     * An out-of-range index yields 0, the same value as index 0.
     */
    public int indexToValue(int index) {
        if (index < 0 || index >= delaySectionValue.length) {
            return 0;
        }
        return delaySectionValue[index];
    }

    /**
     * Counts the descriptions, so the slider maximum used by callers is this minus one.
     */
    public int getMaxDelayLength() {
        return delaySectionDesc.length;
    }

    public String getDelayValueDesc(int index) {
        if (index < 0 || index >= delaySectionDesc.length) {
            // An out-of-range index gives an empty description instead of throwing.
            return "";
        }
        return delaySectionDesc[index];
    }

    public void saveDelayValue(long devSn, int value) {
        saveDelayValue(devSn, TYPE.DEVICE, 0, value);
    }


    public void saveDelayValue(long devSn, TYPE type, int typeId, int value) {
        mSharedPrfHelper.save(buildKey(devSn, type, typeId), value);
    }

    public int getDelayValue(long devSn) {
        return getDelayValue(devSn, TYPE.DEVICE, 0);
    }

    public int getDelayValue(long devSn, TYPE type, int typeId) {
        return mSharedPrfHelper.take(buildKey(devSn, type, typeId), DF_DELAY_VALUE);
    }

    private String buildKey(long devSn, TYPE type, int typeId) {
        // Remote keys leave out the serial, for example "type2_<id>", so the same remote id shares
        // one value across all serials. Other keys look like "type1_<sn>_<groupId>".
        if (type == TYPE.REMOTER) {
            return "type" + type.ordinal() + "_" + typeId;
        }

        return "type" + type.ordinal() + "_" + devSn + "_" + typeId;
    }
}
