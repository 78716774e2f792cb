package com.galmevo.mnwk.data;

/**
 * Stand-in for the native device library (tests only): hands the app a copy of a mini Wukong's
 * parameters, so what the app changes locally stays out of the simulated device.
 */
public final class SimWkAdjust {
    private SimWkAdjust() {
    }

    public static ClibMcbWkAdjust copy(ClibMcbWkAdjust adjust) {
        try {
            return adjust.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
