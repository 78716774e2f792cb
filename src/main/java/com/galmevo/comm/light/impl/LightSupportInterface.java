package com.galmevo.comm.light.impl;

/**
 * Tells which kinds of controls a lamp has.
 */
public interface LightSupportInterface {
    boolean isSupportLightImpl(Class<?> clazz);
}
