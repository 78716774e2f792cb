/*
 * Base for helpers that control several lights as one target. Subclasses supply the member lights
 * through getLightList. createData rebuilds one impl per capability, each taken from the first
 * member that supports it, and records the first member as the primary device. getLightImpl hands
 * out those cached impls or new UI helpers, and gotoControlPage picks a page from which
 * capabilities exist. Until createData runs, capability impls, getPrimDev and queryLightStatus
 * have nothing to work with.
 */
package com.galmevo.mcblight.impl.helper;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.impl.LightBeltInterface;
import com.galmevo.comm.light.impl.LightCInterface;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightLayerInterface;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightQueryInterface;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.impl.LightWcInterface;
import com.galmevo.comm.light.ui.LightBeltControlFragment;
import com.galmevo.comm.light.ui.LightCentralCtrlFragment;
import com.galmevo.comm.light.ui.LightSingleCFragment;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.comm.light.ui.SmartSwitchFragment;
import com.galmevo.comm.light.ui.impl.LightTabUiInterface;
import com.galmevo.comm.light.ui.impl.SceneUiInterface;
import com.galmevo.comm.light.ui.realize.LightCTabUiImpl;
import com.galmevo.comm.light.ui.realize.LightSceneUiImpl;
import com.galmevo.comm.light.ui.realize.LightTabUiImpl;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.wukit.data.KitRs;

import java.util.List;

public abstract class McbLightMultiCtrlHelper implements
        LightControlHelper,
        LightQueryInterface {
    /**
     * The capability impls are package-private so subclasses in this package can test them when
     * choosing pages. They are transient and rebuilt by createData.
     */
    transient LightPowerInterface mLightPowerImpl;
    transient LightRgbInterface mLightRgbCtrlImpl;
    transient LightBeltInterface mLightBeltCtrlImpl;
    transient LightCInterface mLightCCtrlImpl;
    transient LightLayerInterface mLightLayerCtrlImpl;
    transient LightWcInterface mLightWcCtrlImpl;
    /**
     * Optional delay source. The group and remote subclasses consult it before their built-in
     * lookup.
     */
    protected transient LightDelayValueInterface mDelayValueImpl;
    /**
     * First light of the last getLightList result, or null when that list was empty.
     */
    private transient McbLightSlave mPriSlave;

    @Override
    public boolean isLanDev() {
        return false;
    }


    @Override
    public boolean isMultCtrl() {
        return true;
    }

    public void setLightDelayValueImpl(LightDelayValueInterface delayValueImpl) {
        mDelayValueImpl = delayValueImpl;
    }

    @Override
    public <T> T getLightImpl(@NonNull Class<T> implClazz) {
        // isAssignableFrom also matches supertypes of LightTabUiInterface, so such a request gets
        // a tab UI too. A new UI object is made on every call, and it is the C variant when any
        // member supplied a C impl.
        if (implClazz.isAssignableFrom(LightTabUiInterface.class)) {
            if (mLightCCtrlImpl != null) {
                return (T) new LightCTabUiImpl();
            } else {
                return (T) new LightTabUiImpl();
            }
        } else if (implClazz == SceneUiInterface.class) {
            return (T) new LightSceneUiImpl();
        } else if (implClazz == LightBeltInterface.class) {
            return (T) mLightBeltCtrlImpl;
        } else if (implClazz == LightCInterface.class) {
            return (T) mLightCCtrlImpl;
        } else if (implClazz == LightLayerInterface.class) {
            return (T) mLightLayerCtrlImpl;
        } else if (implClazz == LightRgbInterface.class) {
            return (T) mLightRgbCtrlImpl;
        } else if (implClazz == LightWcInterface.class) {
            return (T) mLightWcCtrlImpl;
        } else if (implClazz == LightPowerInterface.class) {
            return (T) mLightPowerImpl;
        }
        return null;
    }

    @Override
    public LightControlHelper createData() {
        // Clears the old impls so capabilities from an earlier member set do not survive a
        // rebuild.
        clearCtrlImpl();
        List<McbLightSlave> lightList = getLightList();
        mPriSlave = null;
        if (lightList.size() > 0) {
            mPriSlave = lightList.get(0);
        }
        for (McbLightSlave slave : lightList) {
            // Power is checked for every slave, independent of the branches below.
            mLightPowerImpl = createImpl(mLightPowerImpl, LightPowerInterface.class, slave);
            // Each slave can supply belt, or layer, or the RGB/warm-cool/C trio, tested in that
            // order; a slave that supports both belt and layer supplies only belt. For example,
            // with [belt strip, RGB bulb], belt comes from the strip and RGB, warm/cool and C from
            // the bulb if it supports them.
            if (slave.isSupportLightImpl(LightBeltInterface.class)) {
                mLightBeltCtrlImpl = createImpl(mLightBeltCtrlImpl, LightBeltInterface.class, slave);
            } else if (slave.isSupportLightImpl(LightLayerInterface.class)) {
                mLightLayerCtrlImpl = createImpl(mLightLayerCtrlImpl, LightLayerInterface.class, slave);
            } else {
                mLightRgbCtrlImpl = createImpl(mLightRgbCtrlImpl, LightRgbInterface.class, slave);
                mLightWcCtrlImpl = createImpl(mLightWcCtrlImpl, LightWcInterface.class, slave);
                mLightCCtrlImpl = createImpl(mLightCCtrlImpl, LightCInterface.class, slave);
            }
        }

        return this;
    }

    /**
     * Keeps an existing impl, so the first supporting slave wins. It re-fetches the slave by
     * handle and asks that instance, passing this helper. It returns null when the slave lacks
     * support or no longer resolves, which lets a later slave fill the slot.
     */
    private <T> T createImpl(T currentImpl, Class<T> classImpl, McbLightSlave slave) {
        if (currentImpl != null) {
            return currentImpl;
        }

        if (slave.isSupportLightImpl(classImpl)) {
            McbLightSlave dev = McbLightSlave.getSlaveByHandle(slave.getHandle());
            if (dev != null) {
                return dev.getLightImpl(classImpl, this);
            }
        }

        return null;
    }

    private void clearCtrlImpl() {
        mLightBeltCtrlImpl = null;
        mLightCCtrlImpl = null;
        mLightLayerCtrlImpl = null;
        mLightRgbCtrlImpl = null;
        mLightWcCtrlImpl = null;
        mLightPowerImpl = null;
    }

    @Override
    public boolean gotoControlPage(@NonNull BaseFragment fragment) {
        createData();
        // Picks the page in this order: warm/cool or layer gives the central page, tabbed when RGB
        // exists; C gives the single-C page, tabbed with RGB; belt gives the belt page; RGB alone
        // gives the central page in tabs; power alone gives the smart-switch page. With none of
        // these it returns false.
        if (mLightWcCtrlImpl != null || mLightLayerCtrlImpl != null) {
            if (mLightRgbCtrlImpl != null) {
                LightTabFragment.showThisPageNoSetting(fragment.getContext(), LightCentralCtrlFragment.class, this);
            } else {
                LightCentralCtrlFragment.showThisPage(fragment.getContext(), this);
            }
        } else if (mLightCCtrlImpl != null) {
            if (mLightRgbCtrlImpl != null) {
                LightTabFragment.showThisPageNoSetting(fragment.getContext(), LightSingleCFragment.class, this);
            } else {
                LightSingleCFragment.showThisPage(fragment.getContext(), this);
            }
        } else if (mLightBeltCtrlImpl != null) {
            LightBeltControlFragment.showThisPage(fragment.getContext(), this);
        } else if (mLightRgbCtrlImpl != null) {
            LightTabFragment.showThisPageNoSetting(fragment.getContext(), LightCentralCtrlFragment.class, this);
        } else if (mLightPowerImpl != null) {
            SmartSwitchFragment.showThisPage(fragment.getContext(), 0, this);
        } else {
            return false;
        }
        return true;
    }

    @NonNull
    abstract protected List<McbLightSlave> getLightList();

    @Override
    public Class<? extends BaseFragment> getSettingClass() {
        return null;
    }

    @Override
    public BaseDev getPrimDev() {
        return mPriSlave;
    }

    @Override
    public int queryLightStatus() {
        // Queries only the primary light, through its master handle. It returns -2 when there is
        // none, as the single-light helper does.
        McbLightSlave slave = (McbLightSlave) getPrimDev();
        if (slave != null) {
            return KitRs.clibRsMap(CommLightModule.jniMcbQueryImpl(slave.getMasterHandle(), slave.getHandle()));
        } else {
            return -2;
        }
    }

}
