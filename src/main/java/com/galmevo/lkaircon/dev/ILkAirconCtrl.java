package com.galmevo.lkaircon.dev;

/**
 * Control of an LK thermostat: one attribute at a time.
 */
public interface ILkAirconCtrl {
    /**
     * @param attr  0 power, 1 child lock, 2 work mode, 3 run mode, 4 fan, 5 temperature x 10
     * @param value the attribute's new value
     * @return 0 on success, else an error code
     */
    int ctrlLkAircon(byte attr, int value);
}
