package com.galmevo.timer;

/**
 * A device with timers: the timer tab and edit page reach its timers through this.
 */
public interface TimerDev {
    TimerInterface getTimerInterface();

    /**
     * @return device-specific rows of the edit page, null if none
     */
    TimerExtraInterface getTimerExtraInterface();

    TimerUiParser getTimerParser();
}
