/*
 * Converts air-conditioner temperature and mode codes between the device's byte encoding and
 * display values, and builds the mode and temperature choice lists that the settings dialog relies
 * on. Each brand code gets its own temperature range: one brand uses half-degree steps, with the
 * top bit of the byte marking the extra 0.5. The list order matters because callers turn a list
 * index into a mode code or a temperature.
 */
package com.galmevo.centercontroller.help;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;

import java.util.ArrayList;
import java.util.List;

public class AcCtrlUtilHelper {

    /**
     * 拓展模板温度码转换为本地温度，按品牌限制温度范围
     * @param temp byte
     */
    public static float tempToLocal(byte temp, byte brandCode) {
        // For brand codes other than the three handled below, the input is ignored and 16 is
        // returned.
        byte localTemp = 16;
        // Clamped to 16..32; for example, a code of 35 gives 32.0.
        if (brandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN) {
            localTemp = temp;
            if (temp < 16) {
                localTemp = 16;
            } else if (temp > 32) {
                localTemp = 32;
            }
        } else if (brandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
            localTemp = temp;
            if (temp < 16) {
                localTemp = 16;
            } else if (temp > 30) {
                localTemp = 30;
            }
        } else if (brandCode == ClibAcCtrlStat.TYPE_BRAND_DONGZHI) {
            float localTemp1;
            // Bit 0x80 set means an extra half degree on the low seven bits. For example, 0x95
            // gives 0x15 = 21, plus 0.5, which is 21.5. The result is then clamped to 18..29.
            if ((temp & 0x80) == 0) {
                localTemp1 = temp;
            } else {
                // 东芝温度0.5倍数，最高位需要+0.5
                localTemp1 = (float) ((temp & 0x7f) + 0.5);
            }
            if (localTemp1 < 18) {
                localTemp1 = 18;
            } else if (localTemp1 > 29) {
                localTemp1 = 29;
            }
            return localTemp1;
        }
        return localTemp;
    }

    public static byte localToTemp(float localTemp, byte brandCode) {
        // The cast truncates any fraction, so 21.5 becomes 21. For brands other than DONGZHI the
        // half degree is dropped.
        byte temp = (byte) localTemp;
        if (brandCode == ClibAcCtrlStat.TYPE_BRAND_DONGZHI) {
            // 有小数部分说明是0.5度，此时最高位需要置1
            if (localTemp % 1 != 0) {
                // Encodes 21.5 as 21 | 0x80. This is the inverse of the decoding in tempToLocal.
                temp |= 0x80;
            }
        }
        return temp;
    }

    public static byte getModeValid(byte mode, byte brandCode) {
        byte validMode;
        // Clamps to 1..5 for GELI and to 1..4 otherwise. For example, mode 0 gives 1, and mode 5
        // on a non-GELI brand gives 4.
        if (brandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
            // 格力多一个AUTO模式
            if (mode < 1) {
                validMode = 1;
            } else if (mode > 5) {
                validMode = 5;
            } else {
                validMode = mode;
            }
        } else {
            if (mode < 1) {
                validMode = 1;
            } else if (mode > 4) {
                validMode = 4;
            } else {
                validMode = mode;
            }
        }
        return validMode;
    }

    /**
     * 获取空调温度列表
     *
     * @return List
     */
    public static List<String> getTempList(byte brandCode) {
        if (brandCode == ClibAcCtrlStat.TYPE_BRAND_DONGZHI) {
            // 18 to 29 in 0.5 steps, so index i means 18 + 0.5·i. The settings dialog relies on
            // this when it maps positions back to temperatures.
            return UiUtils.TempHum.getCentTempList(18.0F, 29.0F, 0.5F, 1);
        } else {
            byte maxTemp;
            if (brandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN) {
                maxTemp = 32;
            } else {
                // 格力及其它品牌最高30度
                maxTemp = 30;
            }
            // Index i means 16 + i degrees.
            return UiUtils.TempHum.getCentTempList(16, maxTemp);
        }
    }

    /**
     * 获取空调模式列表
     *
     * @return List
     */
    public static List<String> getModeList(byte brandCode) {
        // Position i in this list stands for mode code i + 1, so the order must match the codes
        // 1..5 used when the policy is shown and sent.
        List<String> list = new ArrayList<>();
        list.add(ThemeManager.getString(R.string.cmac_mode_cold));
        list.add(ThemeManager.getString(R.string.cmac_mode_hum));
        list.add(ThemeManager.getString(R.string.cmac_mode_wind));
        list.add(ThemeManager.getString(R.string.cmac_mode_hot));
        // 格力增加Auto模式
        if (brandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
            list.add(ThemeManager.getString(R.string.cmac_mode_auto));
        }
        return list;
    }

    /**
     * Decodes the half-degree bit in the same way as the brand-specific version, but without any
     * clamping.
     */
    public static float tempToLocal(byte temp) {
        float localTemp;
        if ((temp & 0x80) == 0) {
            localTemp = temp;
        } else {
            // 东芝温度0.5倍数，最高位需要+0.5
            localTemp = (float) ((temp & 0x7f) + 0.5);
        }
        return localTemp;
    }
}
