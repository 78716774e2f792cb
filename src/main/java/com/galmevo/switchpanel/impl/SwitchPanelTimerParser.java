/*
 * Turns a switch timer's line bits into the action text shown for that timer, and leaves all other
 * timer types to the default parser. Like SwitchPanelTimerExtraImpl.getSwitchDesc, it skips lines
 * whose bit (line index + 16) is set and sorts the rest by their low on bit. When the language is
 * not Chinese, it adds a space after each number list before the open or closed word.
 */
package com.galmevo.switchpanel.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.data.ClibSwitchTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.LanguageManager;

public class SwitchPanelTimerParser extends DefaultTimerParser {

    @Nullable
    @Override
    public String parseAction(ClibTimer timer) {
        if (timer instanceof ClibSwitchTimer) {
            ClibSwitchTimer switchTimer = (ClibSwitchTimer) timer;
            StringBuilder temStatOn = new StringBuilder();
            StringBuilder temStatdesc = new StringBuilder();
            int onCount = 0;
            int offCount = 0;
            for (int i = 0; i < switchTimer.mLineNum; ++i) {
                if (0 == (switchTimer.mOnOffStat & (0x00010000 << i))) {
                    if ((switchTimer.mOnOffStat & (0x00000001 << i)) > 0) {
                        ++onCount;
                        if (!TextUtils.isEmpty(temStatOn)) {
                            temStatOn.append("、");
                        }
                        temStatOn.append(i+1);
                    } else {
                        ++offCount;
                        if (!TextUtils.isEmpty(temStatdesc)) {
                            temStatdesc.append("、");
                        }
                        temStatdesc.append(i+1);
                    }
                }
            }

            // The all-closed and all-open cases return before the language check, so they get no
            // added spaces.
            if (offCount >= switchTimer.mLineNum) {
                return ThemeManager.getString(R.string.swpn_dhx_all_close);
        } else if (onCount >= switchTimer.mLineNum) {
                return ThemeManager.getString(R.string.swpn_dhx_all_open);
        } else {
                if (!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                    temStatOn.append(" ");
                    temStatdesc.append(" ");
                }
                String desc = "";
                if (onCount > 0) {
                    desc = temStatOn + ThemeManager.getString(R.string.swpn_dhx_open);
                }
                if (offCount > 0) {
                    desc += desc.isEmpty() ? "" : " ";
                    desc += temStatdesc + ThemeManager.getString(R.string.swpn_dhx_close);
                }
                return desc;
            }
        }
        return super.parseAction(timer);
    }
}
