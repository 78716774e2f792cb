/*
 * Wraps a switch panel that carries extra key data, reading that data from the info object given
 * at construction and sending query and config requests through native calls keyed by the device
 * handle. Each native result code is passed through KitRs.clibRsMap before being returned.
 */
package com.galmevo.switchpanel.dev.hk;

import android.support.annotation.Nullable;

import com.galmevo.switchpanel.data.hk.ClibSwitchHkKey;
import com.galmevo.switchpanel.data.hk.SwitchPanelHkInfo;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

public class SwitchPanelHkSlave extends SwitchPanelSlave{
    /**
     * Same object passed to the superclass, kept here with its specific type so the key fields can
     * be read without a cast.
     */
    private SwitchPanelHkInfo mInfo;
    public SwitchPanelHkSlave(SwitchPanelHkInfo info){
        super(info);
        this.mInfo = info;
    }

    @Nullable
    public ClibSwitchHkKey[] getHkKeys() {
        // Returns null rather than failing when constructed with a null info.
        return (mInfo != null) ? mInfo.mHkKeys : null;
    }

    public byte getHkKeyBind() {
        // Falls back to 0 when there is no info object.
        return (mInfo != null) ? mInfo.mHkKeyBind : 0;
    }

    /**
     * 查询虎控信息
     * */
    public int queryDhxHukong(byte dhxType){
        return KitRs.clibRsMap(jniQueryDhxHukong(getHandle(), dhxType));
    }

    /**
     * 配置虎控信息
     * */
    public int configDhxHukong(ClibSwitchHkKey hukongKey){
        // Passes the JNI-style name of the ClibSwitchHkKey class together with the key object,
        // then maps the native return code.
        return KitRs.clibRsMap(jniConfigDhxHukong(getHandle(),
                JniUtil.toJniClassName(ClibSwitchHkKey.class), hukongKey));
    }
    private static native int jniQueryDhxHukong(int handle, byte dhxType);
    private static native int jniConfigDhxHukong(int handle, String className,
                                                 ClibSwitchHkKey hukongKey);
}
