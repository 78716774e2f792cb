package com.galmevo.kxmaircon.dev;

/**
 * Control of a KXM thermostat: one attribute at a time.
 */
public interface IKxmAirconCtrl {
    /**
     * @param type  1 power, 2 mode, 3 temperature, 4 fan speed, 5 energy saving
     * @param value the attribute's new value
     * @return 0 on success, else an error code
     */
    int ctrlKxmAircon(byte type, byte value);
}
