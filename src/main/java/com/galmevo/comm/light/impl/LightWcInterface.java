package com.galmevo.comm.light.impl;

/**
 * White light with adjustable colour temperature (cold/warm). Setters return 0 when the command
 * was sent.
 */
public interface LightWcInterface {
    int setModeId(byte modeId);

    byte getModeId();

    /**
     * @param cold      colour temperature 0 (warm) - 100 (cold)
     * @param coldLight brightness 1-100
     */
    int setColdAndLight(byte cold, byte coldLight);

    int setCold(byte cold);

    byte getCold();

    int setColdLight(byte coldLight);

    byte getColdLight();

    boolean isWcCtrlMode();

    /**
     * Gradual (dimmed) switching on and off.
     */
    int setDaEnable(boolean enable);

    boolean isDaEnabled();

    int setNightMode();

    boolean isNightMode();
}
