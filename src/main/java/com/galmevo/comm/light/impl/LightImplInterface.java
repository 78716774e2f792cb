package com.galmevo.comm.light.impl;

import android.support.annotation.NonNull;

/**
 * A lamp that makes its own controls, sending through the given sender.
 */
public interface LightImplInterface {
    /**
     * @return the control of that kind bound to this lamp, null when it has none
     */
    <T> T getLightImpl(@NonNull Class<T> clazz, LightSendCmdInterface sendCmd);
}
