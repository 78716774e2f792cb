/*
 * Builds the text shown for air-conditioner controller timers: fixed start and end labels, plus an
 * action line. parseAction handles ClibAcCtrlTimer itself and passes any other timer to
 * DefaultTimerParser. Type 2 reads as power off, and every other type reads as power on followed
 * by the mode and the temperature.
 */
package com.galmevo.centercontroller.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.data.ClibAcCtrlTimer;
import com.galmevo.centercontroller.help.AcCtrlUtilHelper;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;

public class SubCtrlDevTimerParser extends DefaultTimerParser {
    @Override
    public String getStartDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.cmac_timer_start_desc);
    }

    @Override
    public String getEndDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.cmac_timer_end_desc);
    }

    @Nullable
    @Override
    public String parseAction(ClibTimer timer) {
        if (timer instanceof ClibAcCtrlTimer) {
            ClibAcCtrlTimer theTimer = (ClibAcCtrlTimer)timer;
            StringBuilder actSb = new StringBuilder();

            // 添加开关
            if (theTimer.getType() == 2) { // 简单定时,关闭
                actSb.append(ThemeManager.getString(R.string.cmac_power_off));
            } else { //开关，简单打开，定时等统一认为是打开状态的文字
                actSb.append(getTimerOnAction(theTimer));
            }

            return actSb.toString();
        }
        return super.parseAction(timer);
    }

    /**
     * 打开动作描述
     */
    private String getTimerOnAction(ClibAcCtrlTimer theTimer) {
        StringBuilder actSb = new StringBuilder();

        // A null timer yields an empty string.
        if (theTimer != null) {
            actSb.append(ThemeManager.getString(R.string.cmtm_action_on));
            actSb.append(" ");

            // Modes 1 to 5 map to the cold, hum, wind, hot and auto labels; any other value adds
            // no mode text, which leaves two spaces between the "on" text and the temperature.
            switch (theTimer.mMode) {
                case 1:
                    actSb.append(ThemeManager.getString(R.string.cmac_mode_cold));
                    break;
                case 2:
                    actSb.append(ThemeManager.getString(R.string.cmac_mode_hum));
                    break;
                case 3:
                    actSb.append(ThemeManager.getString(R.string.cmac_mode_wind));
                    break;
                case 4:
                    actSb.append(ThemeManager.getString(R.string.cmac_mode_hot));
                    break;
                case 5:
                    actSb.append(ThemeManager.getString(R.string.cmac_mode_auto));
                    break;
                default:
                    break;
            }

            // 添加温度
            float tempToLocal = AcCtrlUtilHelper.tempToLocal(theTimer.mTemp);
            actSb.append(" ").append(UiUtils.TempHum.getCentTempDesc(tempToLocal,
                    tempToLocal % 1.0f == 0 ? 0 : 1));
        }

        return actSb.toString();
    }
}
