/*
 * Controls one light slave by its handle. The slave is either given to the constructor or resolved
 * from the handle by createData through McbLightSlave.getSlaveByHandle. Capability lookups go to
 * the slave's getLightImpl with this helper passed in. Commands and status queries go to
 * CommLightModule, and the results are mapped through KitRs.clibRsMap. The delay-off value comes
 * from an injected LightDelayValueInterface if one is set, otherwise from McbLightDelayPowerHelper
 * by the device serial.
 */
package com.galmevo.mcblight.impl.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightQueryInterface;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.mcblight.impl.McbLightDelayPowerHelper;
import com.galmevo.wukit.data.KitRs;

/**
 * 单个灯控制数据逻辑类
 */
public class McbLightCtrlHelper implements
        LightControlHelper,
        LightQueryInterface {
    /**
     * The only non-transient field, so if the helper is serialized only the handle is kept, and
     * createData rebuilds the slave from it.
     */
    private int mPrimHandle;
    private transient McbLightSlave mSingleLightSlave;
    private transient LightDelayValueInterface mDelayValueImpl;

    public McbLightCtrlHelper(@NonNull McbLightSlave lightDev) {
        mPrimHandle = lightDev.getHandle();
        mSingleLightSlave = lightDev;
    }

    public McbLightCtrlHelper(int primHandle) {
        mPrimHandle = primHandle;
    }

    @Override
    public boolean isLanDev() {
        return false;
    }
    @Override
    public boolean isMultCtrl() {
        return false;
    }
    public void setLightDelayValueImpl(LightDelayValueInterface delayValueImpl) {
        mDelayValueImpl = delayValueImpl;
    }
    @Override
    public LightControlHelper createData() {
        // Re-resolves on every call and replaces the slave given to the constructor. It becomes
        // null if the handle no longer maps to a slave.
        mSingleLightSlave = McbLightSlave.getSlaveByHandle(mPrimHandle);
        return this;
    }

    @Nullable
    @Override
    public <T> T getLightImpl(@NonNull Class<T> implClazz) {
        if (mSingleLightSlave != null) {
            return mSingleLightSlave.getLightImpl(implClazz, this);
        }
        return null;
    }

    @NonNull
    @Override
    public String getName() {
        return UiUtils.Dev.getDevShowName(mSingleLightSlave);
    }

    @NonNull
    @Override
    public String getKeyName() {
        if (mSingleLightSlave != null) {
            // The slave's serial as decimal text, for example 1234 gives "1234". It is empty while
            // no slave is resolved.
            return String.valueOf(mSingleLightSlave.getSn());
        }
        return "";
    }

    @Override
    public Class<BaseFragment> getSettingClass() {
        return null;
    }

    @Nullable
    @Override
    public BaseDev getPrimDev() {
        return mSingleLightSlave;
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment) {
        // Refreshes the slave before navigating, so a stale reference is replaced. Returns false
        // if the handle does not resolve.
        createData();
        if (mSingleLightSlave != null) {
            return mSingleLightSlave.gotoControlPage(fragment, true);
        }
        return false;
    }

    @Override
    public int sendLightCtrlCmd(byte type, String keyName, BaseLight light) {
        if (type == 13) {
            // 获取智能开关的延时时间，并进行记录
            light.setPowerDelay(getDelayValue(this));
        }
        // The command is addressed by mPrimHandle, so it is sent even when no slave object is
        // resolved.
        return KitRs.clibRsMap(CommLightModule
                .jniMcbLightCtrl(mPrimHandle, type, keyName, light));
    }

    @Override
    public int queryLightStatus() {
        // The slave is needed to find its master handle. Without it, -2 is returned and the native
        // module is not called.
        if (mSingleLightSlave != null) {
            return KitRs.clibRsMap(CommLightModule
                    .jniMcbQueryImpl(mSingleLightSlave.getMasterHandle(), mPrimHandle));
        }
        return -2;
    }

    /**
     * An injected impl wins. Otherwise the value is looked up by the primary device serial, and 0
     * is returned when neither source is available. The byte cast keeps only the low 8 bits of the
     * helper's int.
     */
    private byte getDelayValue(@NonNull LightControlHelper ctrlHelper) {
        if (mDelayValueImpl != null) {
            return mDelayValueImpl.getDelayValue(ctrlHelper);
        } else {
            BaseDev primDev = getPrimDev();
            if (primDev != null) {
                return (byte) McbLightDelayPowerHelper
                        .getInstance().getDelayValue(primDev.getSn());
            }
        }
        return 0;
    }
}
