/*
 * Describes McbWk timers for timer lists. It gives fixed start and end captions and an action text
 * of power on or off, plus the mode and temperature for advanced timers; other timer types go to
 * DefaultTimerParser.
 */
package com.galmevo.mnwk.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;

/**
 * <pre>
 *     desc   : 触屏悟空的定时器解析类
 * </pre>
 */
public class McbWkTimerParser extends DefaultTimerParser {

    /**
     * Returns the same caption for every timer; data is not read.
     */
    @Override
    public String getStartDesc(ClibTimer data) {
        return ThemeManager.getString(R.string.cmac_timer_start_desc);
    }

    @Override
    public String getEndDesc(ClibTimer data) {
        return ThemeManager.getString(R.string.cmac_timer_end_desc);
    }

    @Nullable
    @Override
    public String parseAction(ClibTimer data) {
        if (!(data instanceof ClibMcbWkTimer)) {
            return super.parseAction(data);
        }
        ClibMcbWkTimer timer = (ClibMcbWkTimer) data;
        StringBuilder sb = new StringBuilder();
        // Types 5 and 1 read as power on and 2 as power off; any other type adds no text, so an
        // advanced timer's text then begins with a space.
        if (timer.getType() == 5 || timer.getType() == 1) {
            // 开机说明
            sb.append(ThemeManager.getString(R.string.cmac_power_on));
        } else if (timer.getType() == 2) {
            // 关机说明
            sb.append(ThemeManager.getString(R.string.cmac_power_off));
        }

        // 高级定时器附加模式与温度说明
        if (timer.isAdvance()) {
            sb.append(" ");
            sb.append(AcUiUtil.parseModeDesc(timer.getMode()));
            sb.append(" ");
            sb.append(AcUiUtil.parseTempDesc(timer.getTemp()));
        }
        return sb.toString();
    }
}
