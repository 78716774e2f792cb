package com.galmevo.comm.light.impl;

/**
 * Light scenes: a scene is a mode id; new-style scenes also have their own brightness.
 */
public interface LightSceneInterface {
    boolean isSupportWc();

    boolean isSupportNewScene();

    /**
     * @param lightValue brightness 1-100
     */
    int setSceneLight(byte lightValue);

    byte getSceneLight();

    int setModeId(byte modeId);

    byte getModeId();
}
