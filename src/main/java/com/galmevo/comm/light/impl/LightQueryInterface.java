package com.galmevo.comm.light.impl;

/**
 * Asks the lamp for its current state; it comes back as a device event.
 */
public interface LightQueryInterface {
    /**
     * @return 0 when the request was sent
     */
    int queryLightStatus();
}
