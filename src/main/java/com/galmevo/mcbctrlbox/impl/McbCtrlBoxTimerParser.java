/*
 * Turns a timer's action into display text. Control-box timers in switch mode 4 list which of
 * three lines open and close, using the same mask and bit rules as the timer editor. Control-box
 * timers in other modes read mValue 1 as open and anything else as close. All other timers fall
 * back to the default parser.
 */
package com.galmevo.mcbctrlbox.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.LanguageManager;

public class McbCtrlBoxTimerParser extends DefaultTimerParser {
    @Nullable
    @Override
    public String parseAction(ClibTimer timer) {
        if (timer instanceof ClibCtrlBoxTimer){
            ClibCtrlBoxTimer cboxTimer = (ClibCtrlBoxTimer) timer;
            // mSwitchWhat holds the device's switch mode, copied into the timer by the timer
            // editor.
            if (cboxTimer.mSwitchWhat == 4){
                StringBuilder openPins = new StringBuilder(), closePins = new StringBuilder();
                int openCount = 0, closeCount = 0;
                int valueShift;
                for (int i = 0; i < 3; i++){
                    // A set mask bit excludes that line from both lists.
                    if((cboxTimer.getMask() & (1 << i)) == 0){
                        valueShift = (cboxTimer.mValue & (1 << i));
                        if(valueShift > 0){
                            openCount ++;
                            // The separator goes in only before the second and later numbers of
                            // each list.
                            if(!TextUtils.isEmpty(openPins)){
                                openPins.append("、");
                            }
                            openPins.append(i + 1);
                        } else {
                            closeCount ++;
                            if(!TextUtils.isEmpty(closePins)){
                                closePins.append("、");
                            }
                            closePins.append((i + 1));
                        }
                    }
                }
                // The "all" texts need all three lines unmasked and in the same state.
                if (closeCount >= 3){
                    return ThemeManager.getString(R.string.cbox_relay_all_close);
                } else if (openCount >= 3 ) {
                    return ThemeManager.getString(R.string.cbox_relay_all_open);
                }

                // Outside Chinese, a space separates the numbers from the word; it is appended to
                // both lists but used only for a non-empty one.
                if (!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.
                        LANG_ZH)){
                    openPins.append(" ");
                    closePins.append(" ");
                }
                // Example with mask 0 and mValue 0b101: "1、3" plus the open text, a space, then
                // "2" plus the close text.
                String result = "";
                if (openCount > 0){
                    result = openPins + ThemeManager.getString(R.string.cbox_relay_open);
                }

                if (closeCount > 0){
                    if (!result.isEmpty()){
                        result += " ";
                    }
                    result += closePins + ThemeManager.getString(R.string.cbox_relay_close);
                }
                return result;
            } else {
                // Outside mode 4, mValue holds a single state, with 1 read as open.
                if(cboxTimer.mValue == 1){
                    return ThemeManager.getString(R.string.cbox_relay_open);
                }else{
                    return ThemeManager.getString(R.string.cbox_relay_close);
                }
            }
        }
        return super.parseAction(timer);
    }
}
