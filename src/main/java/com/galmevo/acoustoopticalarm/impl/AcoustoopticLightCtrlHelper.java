/*
 * Adapts the alarm device to the shared light-control contract. The helper stores only a device
 * handle. createData resolves the slave from that handle and creates one power, one RGB and one
 * white/cold implementation over it, and getLightImpl returns these by requested interface.
 * createData must run first, because until then the slave and the implementations are null.
 * sendLightCtrlCmd, isMultCtrl, gotoControlPage and getSettingClass return -1, false, false and
 * null.
 */
package com.galmevo.acoustoopticalarm.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmSlave;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.impl.LightWcInterface;
import com.galmevo.comm.light.ui.impl.SceneUiInterface;
import com.galmevo.wukit.tools.system.SysUtils;

public class AcoustoopticLightCtrlHelper implements LightControlHelper {

    private int mHandle;
    /**
     * Java serialization skips transient fields, so only mHandle is kept and createData has to
     * rebuild the rest from it.
     */
    private transient AcoustoopticAlarmSlave mSlave;
    private transient AcoustoopticLightPowerImpl mLightPowerCtrlImpl;
    private transient AcoustoopticLightRgbImpl mLightRgbCtrlImpl;
    private transient AcoustoopticLightWcImpl mLightWcCtrlImpl;

    public AcoustoopticLightCtrlHelper(int handle) {
        mHandle = handle;
    }

    @Override
    public AcoustoopticLightCtrlHelper createData() {
        // The three implementations are all built over this one slave reference.
        mSlave = AcoustoopticAlarmSlave.getSlaveByHandle(mHandle);
        mLightPowerCtrlImpl = new AcoustoopticLightPowerImpl(mSlave);
        mLightRgbCtrlImpl = new AcoustoopticLightRgbImpl(mSlave);
        mLightWcCtrlImpl = new AcoustoopticLightWcImpl(mSlave);
        return this;
    }

    @Override
    @Nullable
    public BaseDev getPrimDev() {
        return mSlave;
    }

    @Override
    public boolean isLanDev() {
        return false;
    }

    @NonNull
    @Override
    public String getName() {
        // When the device has no show name, the device-name string resource is used.
        String showName = UiUtils.Dev.getDevShowName(mSlave);
        if (SysUtils.Text.isEmpty(showName)) {
            showName = ThemeManager.getString(R.string.atal_dev_name);
        }
        return showName;
    }

    @NonNull
    @Override
    public String getKeyName() {
        // The key is the serial number as decimal text, or an empty string when mSlave is null,
        // for example before createData.
        return mSlave != null ? String.valueOf(mSlave.getSn()) : "";
    }

    @Override
    public <T> T getLightImpl(@NonNull Class<T> clz) {
        // Matching uses exact class identity, so any other class gets null. The scene UI object is
        // created anew on each request, unlike the three implementations cached by createData.
        if (clz == LightPowerInterface.class) {
            return (T) mLightPowerCtrlImpl;
        }
        if (clz == LightRgbInterface.class) {
            return (T) mLightRgbCtrlImpl;
        }
        if (clz == LightWcInterface.class) {
            return (T) mLightWcCtrlImpl;
        }
        if (clz == SceneUiInterface.class) {
            return (T) new AcoustoopticLightSeneUiImpl();
        }
        return null;
    }

    @Override
    public int sendLightCtrlCmd(byte cmd, String json, BaseLight subLight) {
        return -1;
    }

    @Override
    public boolean isMultCtrl() {
        return false;
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment) {
        return false;
    }

    @Override
    public Class<BaseFragment> getSettingClass() {
        return null;
    }

}
