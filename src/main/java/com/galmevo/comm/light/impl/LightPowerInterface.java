package com.galmevo.comm.light.impl;

/**
 * Switches a light on or off.
 */
public interface LightPowerInterface {
    /**
     * @return 0 when the command was sent
     */
    int setPower(boolean power);

    boolean getPower();
}
