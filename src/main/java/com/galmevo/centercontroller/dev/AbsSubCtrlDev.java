package com.galmevo.centercontroller.dev;

import com.galmevo.wukit.data.ClibShortcutPower;

/**
 * AirCondition(air conditional) sub-device interface .
 */
public interface AbsSubCtrlDev {
    /**
     * Returns the device ID.
     *
     * @return The device ID.
     */
    byte getId();

    /**
     * Returns whether to display on home page.
     *
     * @return true means display on home page, otherwise not.
     */
    boolean getIsShowMain();

    /**
     * Whether the air conditional device will display on the home page.
     *
     * @param isShowMain Parameter of whether the device will display on the home page.
     */
    void setIsShowMain(boolean isShowMain);

    /**
     * Returns the power of air conditional device.
     *
     * @return The power status of air conditional device.
     */
    boolean getPower();

    /**
     * Change the power status.
     *
     * @param onOff Expected power status
     */
    void changeLocalPower(boolean onOff);

    /**
     * Change to the next power status in the conditional shortcut.
     */
    void changeNextPower();

    /**
     * Returns the power shortcut.
     *
     * @return the power shortcut.
     */
    ClibShortcutPower getShortcutPower();

    /**
     * Whether to support conditional shortcut powers.
     *
     * @return Whether to support conditional shortcut powers.
     */
    boolean isSupportShortcutPower();

    /**
     * Returns the air conditional temperature.
     *
     * @return the air conditional temperature.
     */
    float getTemp();

    /**
     * Change air conditional temperature.
     *
     * @param temp The value of air conditional temperature.
     */
    void changeLocalTemp(byte temp);

    /**
     * Returns the room temperature.
     *
     * @return the room temperature.
     */
    byte getRoomTemp();

    /**
     * Returns the wind mode of the air conditional.
     *
     * @return the wind mode of the air conditional.
     */
    byte getWind();

    /**
     * Change the wind mode of the air conditional.
     *
     * @param windId The wind id of the air conditional
     */
    void changeLocalWind(byte windId);

    /**
     * Change to the next wind mode.
     */
    void changeNextWind();

    /**
     * Returns the mode ID of the air conditional.
     *
     * @return the mode ID of the air conditional.
     */
    byte getMode();

    /**
     * Change the mode of the air conditional.
     *
     * @param modeId The mode of the air conditional.
     */
    void changeLocalMode(byte modeId);

    /**
     * Change to the next mode.
     */
    void changeNextMode();

    /**
     * Returns the mode description of the air conditional.
     *
     * @return the mode description of the air conditional.
     */
    String parseModeDesc();

    /**
     * Set the operating energy consumption of the air conditional device.
     *
     * @param energy The energy setting.
     * @return the result code of the command.
     */
    int setEnergy(byte energy);
}
