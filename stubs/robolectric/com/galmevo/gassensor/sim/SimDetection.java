package com.galmevo.gassensor.sim;

import com.galmevo.history.SimHistory;
import com.galmevo.sim.SimDevice;

/**
 * Stand-in for the native device library (tests only): the human-presence detection of the
 * body sensor, the infrared door magnet and the 6-in-1 detector. Someone passing by
 * (SimSensors.measure(sn, "detect", 1)) counts only while the sensor is armed, and at most once a
 * report interval (the setting the app sends): the sensor then counts it ("count"), records it and
 * pushes it as an alarm.
 */
public final class SimDetection {
    private SimDetection() {
    }

    /**
     * A detection of the sensor; armed and interval are its settings now (interval in seconds).
     * @return its record if the sensor reported it, else null
     */
    public static SimHistory.Rec detect(SimDevice dev, boolean armed, int interval, int hisType, int hisValue,
                                 int commType) {
        int now = SimSensors.now();
        Integer last = SimSensors.readings(dev).get("detect.last");
        if (!armed || (last != null && now - last < interval)) {
            return null;
        }
        SimSensors.keep(dev, "detect.last", now);
        SimSensors.keep(dev, "count", SimSensors.get(dev, "count", 0) + 1);
        return SimSensors.record(dev, hisType, hisValue, 0, 0, commType, 1);
    }
}
