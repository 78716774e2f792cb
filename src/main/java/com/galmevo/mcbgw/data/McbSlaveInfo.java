/*
 * Base for slave devices under a gateway. Its data is filled natively through
 * McbGwDev.jniUpdateMcbSlave. It acts as a leaf: it has no slaves, and lookups match only its own
 * handle or serial number. Its state is read from the digest and common info, with false or 0 when
 * they are missing.
 */
package com.galmevo.mcbgw.data;

import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class McbSlaveInfo implements DevInfoInterface {
    public ClibDevDigest mDigest;
    public ClibMcbCommInfo mCommonInfo;

    @Override
    public McbSlaveInfo clone() {
        // Returns null if cloning is refused.
        McbSlaveInfo clone = null;

        try {
            clone = (McbSlaveInfo) super.clone();

            clone.mDigest = mDigest == null ? null:mDigest.clone();
            clone.mCommonInfo = mCommonInfo == null ? null:mCommonInfo.clone();

        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone McbSlaveInfo fail, e = " + e.getMessage());
            e.printStackTrace();
        }

        return clone;
    }

    @Override
    public long getSn() {
        // 0 when no digest has been filled.
        return mDigest == null ? 0: mDigest.getSn();
    }

    @Override
    public int getHandle() {
        return mDigest == null ? 0: mDigest.getHandle();
    }

    @Override
    public ClibDevDigest getDigest() {
        return mDigest;
    }

    @Override
    public boolean setProbeDigest(ClibDevDigest digest) {
        // Always declines both probe digests and merges.
        return false;
    }

    @Override
    public boolean isCareHandle(int handle) {
        return getHandle() == handle;
    }

    @Override
    public boolean isOnline() {
        return mCommonInfo != null && mCommonInfo.isOnline();
    }

    @Override
    public boolean isActive() {
        // A slave without common info is neither active nor unbound.
        return mCommonInfo != null && !mCommonInfo.isUnbindStat();
    }

    @Override
    public boolean mergeDevInfo(DevInfoInterface newest) {
        return false;
    }

    @Override
    public int jniUpdate(int handle) {
        // The native result goes through KitRs.clibRsMap. The gateway's jniUpdate inspects this
        // value for 0 or -12.
        return KitRs.clibRsMap(McbGwDev.jniUpdateMcbSlave(handle, JniUtil.toJniClassName(this.getClass()), this));
    }

    @Override
    public DevInfoInterface getInfoInterface(int handle) {
        if (getHandle() == handle) {
            return this;
        }

        return null;
    }

    @Override
    public DevInfoInterface getInfoInterface(long sn) {
        if (getSn() == sn) {
            return this;
        }

        return null;
    }

    @Override
    public List<DevInfoInterface> getInfoInterfaces() {
        List<DevInfoInterface> list = new ArrayList<>();
        list.add(this);

        return list;
    }

    @Override
    public boolean hasSlave() {
        return false;
    }

    @Override
    public boolean isSupportLnkg() {
        // Only the value 1 counts as supported, while isSupportLnkgValid accepts any non-zero
        // value, so 2 is valid but not supported.
        return mDigest != null && mDigest.mIsLnkg == 1;
    }

    @Override
    public boolean isSupportLnkgValid() {
        return mDigest != null && mDigest.mIsLnkg != 0;
    }

    public boolean isUnbindStat() {
        return mCommonInfo != null && mCommonInfo.isUnbindStat();
    }

    @Override
    public boolean hasEmergencyInfo() {
        // Always false here, so the gateway's update never registers a slave of this base class as
        // an emergency device.
        return false;
    }

    @Override
    public boolean hasGroup() {
        return false;
    }

    @Override
    public boolean isEmergencyWarning() {
        return false;
    }

}
