package com.galmevo.timer;

import com.galmevo.timer.data.ClibTimer;

/**
 * Titles and texts of a device's timers on the list and edit pages.
 */
public interface TimerUiParser {
    String getStartDesc(ClibTimer timer);

    String getEndDesc(ClibTimer timer);

    String getPointDesc(ClibTimer timer);

    String getRepeatDesc(ClibTimer timer);

    String parseStartTime(ClibTimer timer);

    String parseEndTime(ClibTimer timer);

    String parseWeekRepeat(ClibTimer timer);

    /**
     * @return the action text of the row, null if none
     */
    String parseAction(ClibTimer timer);

    /**
     * @return a second line under the action, null if none
     */
    String parseExtraDesc(ClibTimer timer);
}
