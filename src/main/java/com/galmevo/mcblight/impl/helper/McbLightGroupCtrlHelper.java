/*
 * Controls a light group held by a gateway, identified by the gateway handle and a group id.
 * createData resolves the gateway device and its group record first, then the base class builds
 * capability impls from the group's online member lights. Commands go out as one native group call
 * to the gateway, not one call per member. Delay values are keyed by the master's serial, the
 * GROUP type and the group id. The class adds its own settings page and a variant of the page
 * choice.
 */
package com.galmevo.mcblight.impl.helper;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightWcInterface;
import com.galmevo.comm.light.ui.LightBeltControlFragment;
import com.galmevo.comm.light.ui.LightCentralCtrlFragment;
import com.galmevo.comm.light.ui.LightSingleCFragment;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.comm.light.ui.SmartSwitchFragment;
import com.galmevo.mcbgw.data.ClibMcbGw;
import com.galmevo.mcbgw.data.ClibMcbGwGroup;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.dev.McbLightGroup;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.mcblight.impl.McbLightDelayPowerHelper;
import com.galmevo.mcblight.ui.group.McbLightGroupSettingFragment;
import com.galmevo.wukit.data.KitRs;

import java.util.ArrayList;
import java.util.List;

/**
 * 灯分组控制数据类
 */
public class McbLightGroupCtrlHelper extends McbLightMultiCtrlHelper {
    /**
     * Prefix of getKeyName, followed by the gateway serial and the group id.
     */
    private static final String SF_KEY_GROUP = "mcb_light_group_";

    /**
     * Handle and group id are the non-transient identity; the two transient fields below are
     * caches rebuilt by createData.
     */
    private int mGwHandle;
    private byte mGroupId;

    /**
     * 以下为暂存变量
     */
    private transient McbGwDev mGwDev;
    /**
     * Stays null when the gateway or its data is missing; getName then returns an empty string.
     */
    private transient ClibMcbGwGroup mGwGroup;

    public McbLightGroupCtrlHelper(int gwHandle, byte groupId) {
        this.mGwHandle = gwHandle;
        this.mGroupId = groupId;
    }

    @Override
    public LightControlHelper createData() {
        // The handle must refer to an McbGwDev, otherwise the cast throws ClassCastException.
        mGwDev = (McbGwDev) UiShareData.sApiFactory.getDev(mGwHandle);
        if (mGwDev != null) {
            ClibMcbGw mcbGwData = mGwDev.getMcbGwData();
            if (mcbGwData != null) {
                mGwGroup = mcbGwData.getGroup(mGroupId);
            }
        }
        // 需要最后创建，这样可以在上面先创建mGwDev等用到的变量
        return super.createData();
    }
    @NonNull
    @Override
    public String getName() {
        if (mGwGroup != null) {
            return mGwGroup.getName();
        }
        return "";
    }

    @NonNull
    @Override
    public String getKeyName() {
        // For example, gateway serial 1234 and group 3 give "mcb_light_group_1234_3". The serial
        // part is 0 while the gateway is unresolved.
        return SF_KEY_GROUP + (mGwDev != null ? mGwDev.getSn() : 0) + "_" + mGroupId;
    }

    @NonNull
    @Override
    protected List<McbLightSlave> getLightList() {
        List<McbLightSlave> slaveList = new ArrayList<>();
        // With no gateway the list is empty, so the base class leaves all impls and the primary
        // device null.
        if (mGwDev == null) {
            return slaveList;
        }
        if (mGwGroup != null && mGwGroup.getSlaveSn() != null) {
            long[] groupSns = mGwGroup.getSlaveSn();
            List<MacbeeSlave> slaves = mGwDev.getAllMacbeeSlaves();

            // Walks the gateway's slaves in gateway order, so the primary device is the first
            // matching slave in that order, not in the group's serial order.
            for (MacbeeSlave macbeeSlave : slaves) {
                long slaveSn = macbeeSlave.getSn();
                for (long groupSn : groupSns) {
                    // A slave is kept only if its serial is in the group, it is an McbLightSlave
                    // and it is online. The break stops a serial listed twice in the group from
                    // adding the slave twice.
                    if (groupSn == slaveSn && macbeeSlave instanceof McbLightSlave
                            && macbeeSlave.isOnline()) {
                        slaveList.add((McbLightSlave) macbeeSlave);
                        break;
                    }
                }
            }
        }
        return slaveList;
    }

    @Override
    public int sendLightCtrlCmd(byte type, String keyName,  BaseLight light) {
        if (type == 13) {
            // 获取智能开关的延时时间，并进行记录
            light.setPowerDelay(getDelayValue(this));
        }
        // A single call addressed by gateway handle and group id, unlike the per-handle loop of
        // the branch helper.
        return KitRs.clibRsMap(CommLightModule
                .jniMcbLightGroupCtrl(mGwHandle, mGroupId, type, keyName, light));
    }

    /**
     * An injected impl wins. Otherwise the primary device must be a MacbeeSlave, and its master's
     * serial is used with the GROUP type and this group id. It returns 0 when there is no online
     * member.
     */
    public byte getDelayValue(@NonNull LightControlHelper ctrlHelper) {
        if (mDelayValueImpl != null) {
            return mDelayValueImpl.getDelayValue(ctrlHelper);
        } else {
            BaseDev primDev = getPrimDev();
            if (primDev instanceof MacbeeSlave) {
                return (byte) McbLightDelayPowerHelper
                        .getInstance()
                        .getDelayValue(((MacbeeSlave) primDev).getMaster().getSn(),
                                McbLightDelayPowerHelper.TYPE.GROUP, mGroupId);
            }
        }
        return 0;
    }

    @Override
    public Class<? extends BaseFragment> getSettingClass() {
        return McbLightGroupSettingFragment.class;
    }

    public McbLightGroup getGroupDev() {
        // Built fresh on each call from the cached group record, which is null until createData
        // has resolved it.
        return new McbLightGroup(mGwHandle, mGwGroup);
    }

    @Override
    public boolean gotoControlPage(@NonNull BaseFragment fragment) {
        // Same check order as the base class (warm/cool or layer, then C, belt, RGB, power). Where
        // the base shows the central or C page on its own when there is no RGB, this version wraps
        // it with LightTabFragment.showSinglePage. For example, a group with warm/cool but no RGB
        // gets showSinglePage with LightCentralCtrlFragment.
        createData();
        if (mLightWcCtrlImpl != null || mLightLayerCtrlImpl != null) {
            if (mLightRgbCtrlImpl != null) {
                LightTabFragment.showThisPageNoSetting(fragment.getContext(), LightCentralCtrlFragment.class, this);
            } else {
                LightTabFragment.showSinglePage(fragment.getContext(), LightCentralCtrlFragment.class, this);
            }
        } else if (mLightCCtrlImpl != null) {
            if (mLightRgbCtrlImpl != null) {
                LightTabFragment.showThisPageNoSetting(fragment.getContext(), LightSingleCFragment.class, this);
            } else {
                LightTabFragment.showSinglePage(fragment.getContext(), LightSingleCFragment.class, this);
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

}
