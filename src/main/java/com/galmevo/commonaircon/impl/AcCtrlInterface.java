package com.galmevo.commonaircon.impl;

/**
 * Basic air-conditioner commands. Each returns 0 when the request was sent.
 */
public interface AcCtrlInterface {
    int setPower(boolean on);

    int setMode(byte mode);

    /**
     * @param temp degrees Celsius
     */
    int setTemp(byte temp);

    int setWind(byte windSpeed);

    int setWindDirect(byte windDirect);
}
