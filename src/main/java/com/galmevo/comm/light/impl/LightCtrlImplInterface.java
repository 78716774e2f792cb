package com.galmevo.comm.light.impl;

import android.support.annotation.NonNull;

/**
 * Hands out the light controls a control page asks for.
 */
public interface LightCtrlImplInterface {
    /**
     * @param clazz a control interface, e.g. LightRgbInterface
     * @return the control, null when the light has none of that kind
     */
    <T> T getLightImpl(@NonNull Class<T> clazz);
}
