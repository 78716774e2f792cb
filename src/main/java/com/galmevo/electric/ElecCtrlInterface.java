package com.galmevo.electric;

/**
 * Commands on a device's electricity figures. Each returns 0 when the request was sent; the new
 * figures come back with the device's state.
 */
public interface ElecCtrlInterface {
    void setHandle(int handle);

    /**
     * Clears the period statistics.
     */
    int clearStatInfo(int period);

    int refreshElecInfo();

    /**
     * @param beginTime minutes after midnight
     * @param duration  length in minutes
     */
    int setPeakTime(short beginTime, short duration);

    /**
     * @param beginTime minutes after midnight
     * @param duration  length in minutes
     */
    int setValleyTime(short beginTime, short duration);

    /** price in 1/1000 */
    int setPeakPrice(short price);

    int setValleyPrice(short price);

    int setFlatPrice(short price);

    /** calibration in 1/100 */
    int setElecAdjust(short adjust);
}
