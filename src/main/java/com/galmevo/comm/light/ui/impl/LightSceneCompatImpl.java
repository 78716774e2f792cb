/*
 * Adapts an RGB light implementation to the scene interface. Mode id reads and writes pass
 * straight to the wrapped object. New-scene and wc support always report false, scene light always
 * reads 0, and its setter changes nothing and returns 0.
 */
package com.galmevo.comm.light.ui.impl;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.impl.LightSceneInterface;

/**
 * 对接 {@link com.galmevo.comm.light.impl.LightRgbInterface}的{@link LightSceneInterface}接口 实现
 */
public class LightSceneCompatImpl implements LightSceneInterface {

    /**
     * Set only by the constructor; both mode id calls delegate to it.
     */
    private LightRgbInterface mRgbImpl;

    public LightSceneCompatImpl(@NonNull LightRgbInterface rgbImpl) {
        mRgbImpl = rgbImpl;
    }

    @Override
    public boolean isSupportNewScene() {
        return false;
    }

    @Override
    public int setModeId(byte mode) {
        return mRgbImpl.setModeId(mode);
    }

    @Override
    public byte getModeId() {
        return mRgbImpl.getModeId();
    }

    @Override
    public boolean isSupportWc() {
        return false;
    }

    @Override
    public byte getSceneLight() {
        return 0;
    }

    @Override
    public int setSceneLight(byte sceneLight) {
        return 0;
    }
}
