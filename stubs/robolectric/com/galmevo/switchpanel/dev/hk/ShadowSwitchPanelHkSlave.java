/*
 * Keeps each HK panel's link table (four slots, one per key) in its simulated switch state, where
 * jniConfigDhxHukong checks a link against panels of the same gateway, stores or clears it and
 * posts the config and info-modify events; follow then switches every key linked in either
 * direction to the state of the line that changed, and fillLinks copies the table and the bit mask
 * of bound keys into the panel's info.
 */
package com.galmevo.switchpanel.dev.hk;

import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.switchpanel.SimSwitches;
import com.galmevo.switchpanel.data.hk.ClibSwitchHkKey;
import com.galmevo.switchpanel.data.hk.SwitchPanelHkInfo;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native device library (Robolectric only): the mutual-control links of HK
 * switch panels (ext 242) under one gateway. A key (1-4) of a panel links up to two keys of HK
 * panels of the same gateway; switching a linked key switches the others the same way. A link
 * without keys is deleted.
 */
@Implements(SwitchPanelHkSlave.class)
public class ShadowSwitchPanelHkSlave {
    private static final int EXT_HK = 242;
    private static final int MAX_LINKED = 2;
    private static final String LINKS = "hkLinks";

    @Implementation
    protected static int jniQueryDhxHukong(int handle, byte dhxType) {
        return SimSwitches.command(handle, (dev, s) -> {
            if (dev.mExt != EXT_HK) {
                return Clib.RS_NOT_SUPPORT;
            }
            // the panel answers with its links, which the info then carries (fillLinks)
            SimModel.get().post(Clib.COMM_UE_HUKONG_QUERY, handle, 0);
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniConfigDhxHukong(int handle, String className, ClibSwitchHkKey key) {
        final SimModel model = SimModel.get();
        return SimSwitches.command(handle, (dev, s) -> {
            if (dev.mExt != EXT_HK || key == null || key.mKeyId < 1 || key.mKeyId > s.mLineCount) {
                return Clib.RS_INVALID_PARAM;
            }
            long[] sns = key.mDevSn == null ? new long[0] : key.mDevSn;
            byte[] keys = key.mDevKeyId == null ? new byte[0] : key.mDevKeyId;
            if (sns.length != keys.length || sns.length > MAX_LINKED) {
                return Clib.RS_INVALID_PARAM;
            }
            for (int i = 0; i < sns.length; i++) {
                SimDevice other = model.bySn(sns[i]);
                if (other == null || other.mExt != EXT_HK || other.mMasterSn != dev.mMasterSn
                        || keys[i] < 1 || keys[i] > SimSwitches.state(other).mLineCount
                        || other == dev && keys[i] == key.mKeyId) {
                    return Clib.RS_INVALID_PARAM;
                }
            }
            ClibSwitchHkKey[] links = links(s);
            ClibSwitchHkKey kept = new ClibSwitchHkKey();
            kept.mKeyId = key.mKeyId;
            kept.mValid = sns.length > 0;
            kept.mDevSn = sns.clone();
            kept.mDevKeyId = keys.clone();
            links[key.mKeyId - 1] = kept.mValid ? kept : null;
            model.post(Clib.COMM_UE_HUKONG_CONFIG, handle, 0);
            // every panel of the link shows its keys as taken
            for (long sn : sns) {
                if (sn != dev.mSn) {
                    model.post(Clib.UE_INFO_MODIFY, model.bySn(sn).mHandle, 0);
                }
            }
            return Clib.RS_OK;
        });
    }

    private static ClibSwitchHkKey[] links(SimSwitches.State s) {
        ClibSwitchHkKey[] links = (ClibSwitchHkKey[]) s.mOptions.get(LINKS);
        if (links == null) {
            links = new ClibSwitchHkKey[4];
            s.mOptions.put(LINKS, links);
        }
        return links;
    }

    /** The keys linked with key (1-4) of the panel, both ways, as {panel, key} pairs. */
    private static List<Object[]> linked(SimModel model, SimDevice dev, int key) {
        List<Object[]> out = new ArrayList<>();
        for (SimDevice panel : model.devices()) {
            if (panel.mExt != EXT_HK || panel.mMasterSn != dev.mMasterSn) {
                continue;
            }
            for (ClibSwitchHkKey link : links(SimSwitches.state(panel))) {
                if (link == null) {
                    continue;
                }
                boolean fromHere = panel == dev && link.mKeyId == key;
                boolean toHere = false;
                for (int i = 0; i < link.mDevSn.length; i++) {
                    toHere |= link.mDevSn[i] == dev.mSn && link.mDevKeyId[i] == key;
                }
                if (fromHere) {
                    for (int i = 0; i < link.mDevSn.length; i++) {
                        out.add(new Object[]{model.bySn(link.mDevSn[i]), (int) link.mDevKeyId[i]});
                    }
                } else if (toHere) {
                    out.add(new Object[]{panel, (int) link.mKeyId});
                }
            }
        }
        return out;
    }

    /** The panel switched the lines of changed: its linked keys follow. */
    public static void follow(SimDevice dev, SimSwitches.State s, int changed) {
        if (dev.mExt != EXT_HK || changed == 0) {
            return;
        }
        SimModel model = SimModel.get();
        for (int line = 0; line < s.mLineCount; line++) {
            if ((changed & (1 << line)) == 0) {
                continue;
            }
            int on = s.mLines & (1 << line);
            for (Object[] pair : linked(model, dev, line + 1)) {
                SimDevice other = (SimDevice) pair[0];
                int bit = 1 << ((Integer) pair[1] - 1);
                SimSwitches.State os = SimSwitches.state(other);
                if (((os.mLines & bit) != 0) != (on != 0)) {
                    SimSwitches.setLines(other, os, on != 0 ? bit : 0, bit);
                    model.post(Clib.UE_INFO_MODIFY, other.mHandle, 0);
                }
            }
        }
    }

    /** Fills the panel's links and the keys taken by any link (bit k-1 for key k). */
    public static void fillLinks(SimModel model, SimDevice dev, SwitchPanelHkInfo info) {
        SimSwitches.State s = SimSwitches.state(dev);
        List<ClibSwitchHkKey> keys = new ArrayList<>();
        for (ClibSwitchHkKey link : links(s)) {
            if (link != null) {
                try {
                    keys.add(link.clone());
                } catch (CloneNotSupportedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        info.mHkKeys = keys.toArray(new ClibSwitchHkKey[0]);
        byte bind = 0;
        for (int key = 1; key <= s.mLineCount; key++) {
            if (!linked(model, dev, key).isEmpty()) {
                bind |= 1 << (key - 1);
            }
        }
        info.mHkKeyBind = bind;
    }
}
