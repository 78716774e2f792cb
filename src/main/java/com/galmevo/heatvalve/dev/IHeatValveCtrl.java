package com.galmevo.heatvalve.dev;

import com.galmevo.heatvalve.data.ClibHeatValvePeriodParam;
import com.galmevo.heatvalve.data.ClibHeatValveTemp;

/**
 * Control of a radiator valve, or of a group of them.
 */
public interface IHeatValveCtrl {
    /**
     * @param key 130 mode (1 auto, 0 manual), 133 child lock, 134 window detection
     * @param value the new value
     */
    int ctrlHeatValve(int key, byte value);

    /** Manual, heating and economy temperatures, in tenths of a degree. */
    int ctrlTemp(ClibHeatValveTemp params);

    /** Heating and economy periods of a day. */
    int ctrlPeriod(ClibHeatValvePeriodParam params);
}
