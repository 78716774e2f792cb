package com.galmevo.timer;

import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.data.ClibTimerExecPoint;

import java.util.List;

/**
 * A device's timer list and the commands on it (BaseTimerInfo and its subclasses).
 */
public interface TimerInterface {
    /**
     * @return how many timers the device keeps at most, 0 while the data is not valid
     */
    int maxTimerNum();

    int getDevHandle();

    void setDevHandle(int devHandle);

    /**
     * @return the next time the device switches on, null if none
     */
    ClibTimerExecPoint nextOnTime();

    /**
     * @return the next time the device switches off, null if none
     */
    ClibTimerExecPoint nextOffTime();

    /**
     * Maps the page's timer kind (1 switch, 2 period, 3 advance) onto a ClibTimer type.
     */
    short convertTimerType(int timerType);

    boolean isSupportAdvance();

    boolean isSupportPeriod();

    /**
     * @return the timer with that id, null if there is none
     */
    ClibTimer getTimer(short timerId);

    /**
     * @return the device's timers (a new list)
     */
    <T extends ClibTimer> List<T> getTimers();

    /**
     * @return 0 when the request was sent
     */
    int timerDel(short timerId);

    /**
     * Adds (id 0) or changes a timer.
     *
     * @return 0 when the request was sent
     */
    int timerSet(ClibTimer timer);

    /**
     * @return a new, not yet sent timer of that type, null if the type is not supported
     */
    ClibTimer generateTimer(short timerType);
}
