package com.galmevo.comm.light.impl;

/**
 * Colour (RGB) light. Setters return 0 when the command was sent.
 */
public interface LightRgbInterface {
    int setModeId(byte modeId);

    byte getModeId();

    /**
     * @param rgb        colour as 0xRRGGBB
     * @param lightValue brightness 1-100
     */
    int setRgbAndLight(int rgb, byte lightValue);

    int setRgb(int rgb);

    int getRgb();

    int setRgbLight(byte lightValue);

    byte getRgbLight();

    /**
     * @return whether the light is in plain colour mode (not a scene)
     */
    boolean isRgbCtrlMode();

    /**
     * @return whether the colour part is what the light shows now
     */
    boolean isRgbModeShowing();

    boolean isRgbSceneMode();
}
