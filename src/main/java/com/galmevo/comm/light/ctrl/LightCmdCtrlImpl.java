/*
 * Base class for the light controllers. It holds the BaseLight whose fields the subclasses edit
 * and forwards the whole object to a LightSendCmdInterface. Each command carries the JNI-form name
 * of the light's runtime class, so the receiver can tell which subclass it was given.
 */
package com.galmevo.comm.light.ctrl;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.wukit.tools.JniUtil;

public abstract class LightCmdCtrlImpl {

    private LightSendCmdInterface mImpl;
    protected BaseLight mBaseLight;

    public LightCmdCtrlImpl(@NonNull LightSendCmdInterface impl,
                            @NonNull BaseLight baseLight) {
        mImpl = impl;
        mBaseLight = baseLight;
    }

    public void setOriginalData(int[] OriginalData) {
        // Stores the array reference on the light; it does not copy the array.
        mBaseLight.mOriginalData = OriginalData;
    }

    private int sendLightCtrlCmd(byte ctrlmode, String classname, BaseLight cookie) {

        // Returns -1 without sending when no sender was supplied.
        return mImpl != null ? mImpl.sendLightCtrlCmd(ctrlmode, classname, cookie) : -1;
    }

    protected int sendMcbLightCtrlCmd(byte ctrlmode) {

        if (mBaseLight != null) {
            // every command except the power switch also turns the light on
            if (ctrlmode != CommLightModule.LIGHT_CTRL_MODE_POWER_SWITCH) {
                mBaseLight.setPower(true);
            }
            // The name comes from the runtime type, so a LightBeltInfo yields its own class name
            // rather than BaseLight's.
            return sendLightCtrlCmd(ctrlmode, JniUtil.toJniClassName(mBaseLight.getClass()), mBaseLight);
        }

        return -1;
    }
}
