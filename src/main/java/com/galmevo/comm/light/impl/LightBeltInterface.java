package com.galmevo.comm.light.impl;

/**
 * Colour light strip that can also flicker.
 */
public interface LightBeltInterface extends LightRgbInterface {
    /**
     * @param interval flicker interval
     */
    int setFlickInterval(int interval);

    int getFlickInterval();

    int setFlickPause(boolean isPause);

    boolean getFlickPause();
}
