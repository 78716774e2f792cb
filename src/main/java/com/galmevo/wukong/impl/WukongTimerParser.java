/*
 * Produces display text for air-conditioner timers. The start and end descriptions are fixed
 * strings. The action text comes from the timer's work state when the timer is a ClibWukongTimer
 * that has one; every other timer goes to the parent parser. An "on" state becomes the on label,
 * the mode label and the temperature, while an "off" state becomes just the off label.
 */
package com.galmevo.wukong.impl;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibWukongTimer;
import com.galmevo.wukong.data.ClibWukongWorkState;

public class WukongTimerParser extends DefaultTimerParser {

    @Override
    public String getStartDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.cmac_timer_start_desc);
    }

    @Override
    public String getEndDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.cmac_timer_end_desc);
    }

    @Override
    public String parseAction(ClibTimer timer) {
        if (timer instanceof ClibWukongTimer) {
            ClibWukongTimer wukongTimer = (ClibWukongTimer) timer;
            if (wukongTimer.mWorkState != null){

                // isOnoff picks the branch: true builds the full "on" description from the same
                // work state, false returns only the off label with no mode or temperature.
                return wukongTimer.mWorkState.isOnoff() ? getTimerOnAction(wukongTimer.mWorkState)
                        : ThemeManager.getString(R.string.cmtm_action_off);
            }

        }
        // Reached for timers of another type or when mWorkState is null, so the parent's generic
        // parsing applies.
        return super.parseAction(timer);
    }

    private String getTimerOnAction(ClibWukongWorkState wukongWorkState) {
        StringBuilder mTimerActionBuilder = new StringBuilder();
        // parseAction already ensures a non-null state, but a null argument here yields an empty
        // string rather than an exception.
        if (wukongWorkState != null){
            mTimerActionBuilder.append(ThemeManager.getString(R.string.cmtm_action_on));
            mTimerActionBuilder.append(" ");
            // air conditioner work mode
            switch (wukongWorkState.getMode()) {
                case 0:
                    mTimerActionBuilder.append(ThemeManager.getString(R.string.cmac_mode_auto));
                    break;
                case 1:
                    mTimerActionBuilder.append(ThemeManager.getString(R.string.cmac_mode_cold));
                    break;
                case 2:
                    mTimerActionBuilder.append(ThemeManager.getString(R.string.cmac_mode_hum));
                    break;
                case 3:
                    mTimerActionBuilder.append(ThemeManager.getString(R.string.cmac_mode_wind));
                    break;
                case 4:
                    mTimerActionBuilder.append(ThemeManager.getString(R.string.cmac_mode_hot));
                    break;
                // An unknown mode appends no label, so the text becomes the on label, two spaces,
                // then the temperature.
                default:
                    break;
            }

            mTimerActionBuilder.append(" ");
            // Temperature is formatted in Celsius by getCentTempDesc. For example, mode 1 yields
            // the on label, a space, the cold label, a space, then the formatted temperature.
            mTimerActionBuilder.append(UiUtils.TempHum.getCentTempDesc(wukongWorkState.getTemp()));
        }
        return mTimerActionBuilder.toString();
    }
}
