package com.galmevo.comm.light.impl;

import com.galmevo.comm.light.data.BaseLight;

/**
 * Sends a light command to the lamp, group or remote a control page works on.
 */
public interface LightSendCmdInterface {
    /**
     * @param ctrlMode  CommLightModule.LIGHT_CTRL_MODE_*
     * @param className JNI name of the light's class
     * @param light     the light state to set
     * @return 0 when the command was sent
     */
    int sendLightCtrlCmd(byte ctrlMode, String className, BaseLight light);
}
