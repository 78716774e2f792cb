package com.galmevo.comm.light.impl;

/**
 * Single-colour dimmable light.
 */
public interface LightCInterface {
    /**
     * @param lightValue brightness 1-100
     * @return 0 when the command was sent
     */
    int setLightValue(byte lightValue);

    byte getLightValue();

    /**
     * Lowest brightness.
     */
    int setNightMode();

    boolean isNightMode();
}
