/*
 * Turns a smart box timer into the action text shown for it, naming which lines it switches on and
 * which it switches off; other timer types go to the default parser. Lines are numbered from 1.
 * Any line whose exclude bit (bit 16 + index) is set is left out of both lists.
 */
package com.galmevo.smartbox.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.data.ClibSmartBoxTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.LanguageManager;

public class SmartBoxTimerParser extends DefaultTimerParser {
    @Override
    @Nullable
    public String parseAction(ClibTimer clibTimer) {
        if (clibTimer instanceof ClibSmartBoxTimer) {
            ClibSmartBoxTimer sboxTimer = (ClibSmartBoxTimer) clibTimer;
            StringBuilder onStr = new StringBuilder();
            StringBuilder offStr = new StringBuilder();
            int cntOn = 0, cntOff = 0;
            for (int index = 0; index < sboxTimer.mLineNum; index++) {
                // Excluded lines count as neither on nor off.
                if (((sboxTimer.mOnOffStat >> (index + 16)) & 0x01) != 0) {
                    // 该路不参与定时，跳过
                } else if (((sboxTimer.mOnOffStat >> index) & 0x01) > 0) {
                    cntOn++;
                    if (!TextUtils.isEmpty(onStr)) {
                        onStr.append("\u3001");
                    }
                    onStr.append(index+1);
                } else {
                    cntOff++;
                    if (!TextUtils.isEmpty(offStr)) {
                        offStr.append("\u3001");
                    }
                    offStr.append(index+1);
                }
            }

            // The all-close or all-open text is used only when every line takes part, because a
            // single excluded line makes both counts fall short of mLineNum.
            if (cntOff >= sboxTimer.mLineNum) {
                return ThemeManager.getString(R.string.bsvw_swpn_all_close);
            } else if (cntOn >= sboxTimer.mLineNum) {
                return ThemeManager.getString(R.string.bsvw_swpn_all_open);
            }

            // Outside Chinese, a space separates the line numbers from the open or close word.
            if (!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                onStr.append(" ");
                offStr.append(" ");
            }
            String finalStr = "";
            if (cntOn > 0) {
                finalStr = "" + onStr + ThemeManager.getString(R.string.bsvw_swpn_open);
            }

            if (cntOff > 0) {
                // With 4 lines and stat 0x5, the result is the on list 1 and 3 with its word, then
                // a space, then the off list 2 and 4 with its word.
                finalStr += finalStr.isEmpty() ?
                        "" :
                        " ";
                finalStr += offStr + ThemeManager.getString(R.string.bsvw_swpn_close);
            }
            return finalStr;
        }

        // Timers that are not smart box timers get the default text.
        return super.parseAction(clibTimer);
    }
}
