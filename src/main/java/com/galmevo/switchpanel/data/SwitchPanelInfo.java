/*
 * Couples a sub-device record with its switch panel state and timer info, and chooses which device
 * object to build for it. createDevInterface passes this record to a static, replaceable generator
 * that chooses by the digest's exttype. jniUpdate reports an extratype that changes away from
 * zero. The dictionary hooks derive a key from the serial number, and getDevAppliTypeData reports
 * an appliance that counts as on when the status word is positive.
 */
package com.galmevo.switchpanel.data;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.switchpanel.dev.union.SwitchPanelUnionSlave;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.tools.Log;

/**
 * 开关面板对象
 */
public class SwitchPanelInfo extends McbSlaveInfo implements DictInterface {

    // 开关面板私有数据
    public ClibSwitchPanel mSwitchPanel;
    public ClibSwitchTimerInfo mTimerInfo;

    /**
     * The field is static, so this replaces the generator for every instance, and all later
     * createDevInterface calls use it.
     */
    public static void setDevGenerator(DevGenerator devGenerator){
        sDevGenerator = devGenerator;
    }

    /**
     * exttype 232 gives a SwitchPanelUnionSlave, and every other value gives a SwitchPanelSlave,
     * including 0 when there is no digest. The argument is cast, so it has to be a
     * SwitchPanelInfo.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface rawDevInfo) {
            SwitchPanelInfo info = (SwitchPanelInfo) rawDevInfo;
            ClibDevDigest digest = info.getDigest();
            int exttype = digest != null ? digest.getExttype() : 0;
            switch (exttype) {
                // 开关面板设备
                case 37:
                case 75:
                case 76:
                case 102:
                case 106:
                case 145:
                case 146:
                case 233:
                    return new SwitchPanelSlave(info);
                case 232:
                    return new SwitchPanelUnionSlave(info);
                default:
                    return new SwitchPanelSlave(info);
            }
        }
    };

    /**
     * The two inherited field names come first, then the two fields declared here.
     */
    public static String[] memberSequence() {
        return new String[]{"mDigest", "mCommonInfo", "mSwitchPanel", "mTimerInfo"};
    }

    /**
     * If super.clone fails, the result is null. If copying the timer info fails, the copy already
     * made is returned with the timer info reference that super.clone gave it.
     */
    @Override
    public SwitchPanelInfo clone() {
        SwitchPanelInfo panelInfo = null;
        try {
            panelInfo = (SwitchPanelInfo) super.clone();
            panelInfo.mSwitchPanel = (null == mSwitchPanel) ? null : mSwitchPanel.clone();
            panelInfo.mTimerInfo = (null == mTimerInfo) ? null : mTimerInfo.clone();
        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone SwitchPanelInfo fail, e = " + e.getMessage());
            e.printStackTrace();
        }
        return panelInfo;
    }

    public boolean isLhxDevice() {
        return mDigest != null && mDigest.getExttype() == 106;
    }

    @Override
    public int jniUpdate(int opcode) {
        // With no digest there is nothing to compare, so the base result is returned as is.
        if (mDigest == null) {
            return super.jniUpdate(opcode);
        }
        // extratype 由 0 变为其他值时返回变更
        int extratype = getDigest().getExtratype();
        // The old extratype must be read before the base update, which can change the digest. Only
        // a change from 0 to another value replaces the result with -12; any other change keeps
        // the base result.
        int result = super.jniUpdate(opcode);
        if (extratype == 0) {
            if (getDigest().getExtratype() != extratype) {
                result = -12;
            }
        }
        return result;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this) ;
    }


    /// DictInterface 实现方法
    @Override
    public String[] getDictKeys() {
        // One key, derived from the serial number.
        return new String[] { DictUtils.getDefaultKey(getSn()) };
    }

    @Override
    public int getDictValidNum() {
        return UiUtils.Dev.getDevResetNum(getHandle());
    }
    /// DictInterface end

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData typeData) {
        // Unbound devices return without writing anything to typeData.
        if (isUnbindStat()) {
            return;
        }
        // 只需要判断开关状态
        boolean isOpen = false;
        // Offline devices and missing panel data count as off. Otherwise any positive status word
        // counts as on, whichever line's bit is set.
        if (isOnline() && mSwitchPanel != null) {
            isOpen = mSwitchPanel.getOnOffStat() > 0;
        }
        typeData.setData(isOpen);
    }
}
