/*
 * Describes one remote control as a slave record, using the remote id as its serial and the first
 * light's handle as master. mergeDevInfo folds in records of the same remote seen under other
 * lights by collecting each light's handle and joining the slave handles of each key. The remote's
 * mSupportDel flag picks which device class createDevInterface builds.
 */
package com.galmevo.mcblight.data;

import android.support.annotation.NonNull;

import com.galmevo.mcbgw.data.ClibLampRemote;
import com.galmevo.mcbgw.data.ClibLampRemoteKey;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.mcblight.dev.McbLightBindRmtDev;
import com.galmevo.mcblight.dev.McbLightRmtDev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevInterface;

import java.util.ArrayList;
import java.util.List;

public class ClibMcbRmtInfo extends McbSlaveInfo {
    private ClibLampRemote mRemote;
    // 遥控器对应的主灯 handle
    private int mMasterHandle;
    private List<Integer> mHandles;
    private boolean mIsOnline;

    /**
     * Stores remote.clone() rather than the caller's object, and seeds the handle list with the
     * master handle, so getHandles starts with one entry.
     */
    public ClibMcbRmtInfo(int handle, boolean isOnline, @NonNull ClibLampRemote remote) {
        this.mMasterHandle = handle;
        try {
            mRemote = remote.clone();
        } catch (CloneNotSupportedException e) {
        }
        mIsOnline = isOnline;
        mHandles = new ArrayList<>();
        mHandles.add(mMasterHandle);
    }

    @Override
    public DevInterface createDevInterface() {
        if (mRemote.mSupportDel) {
            return new McbLightBindRmtDev(this);
        } else {
            return new McbLightRmtDev(this);
        }
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.NONE;
    }

    @Override
    public long getSn() {
        // The remote id serves as the serial, so records for the same remote under different
        // lights share it.
        return this.mRemote.mRemoteId;
    }

    @Override
    public int getHandle() {
        return mMasterHandle;
    }

    @NonNull
    public List<Integer> getHandles() {
        return mHandles;
    }

    public ClibLampRemote getRemoteInfo() {
        return this.mRemote;
    }

    @Override
    public boolean isOnline() {
        return this.mIsOnline;
    }

    /**
     * Left empty, so the data passed in stays unchanged for a remote.
     */
    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData ada) {
    }

    @Override
    public boolean mergeDevInfo(DevInfoInterface info) {
        if (!(info instanceof ClibMcbRmtInfo)) {
            return false;
        }
        ClibMcbRmtInfo tmpRmtInfo = (ClibMcbRmtInfo) info;
        if (tmpRmtInfo.mRemote.mRemoteId != mRemote.mRemoteId) {
            return false;
        }
        if (!mHandles.contains(tmpRmtInfo.mMasterHandle)) {
            mHandles.add(tmpRmtInfo.mMasterHandle);
        }
        mRemote.mRemoteKeys = mergeKeyIds(mRemote.mRemoteKeys, tmpRmtInfo.mRemote.mRemoteKeys);
        return true;
    }

    /**
     * A null array on either side returns the other array as it is. Each index the two arrays
     * share gets a new key that holds only the joined handle lists and their count. The remaining
     * entries are copied from the longer array. Example: src with 2 keys and dst with 3 gives keys
     * 0 and 1 merged, and key 2 taken from dst.
     */
    private ClibLampRemoteKey[] mergeKeyIds(ClibLampRemoteKey[] src, ClibLampRemoteKey[] dst) {
        if (src == null) {
            return dst;
        }
        if (dst == null) {
            return src;
        }
        int minLength = Math.min(src.length, dst.length);
        int maxLength = Math.max(src.length, dst.length);
        ClibLampRemoteKey[] remoteKeys = new ClibLampRemoteKey[maxLength];
        for (int i = 0; i < minLength; i++) {
            remoteKeys[i] = new ClibLampRemoteKey();
            remoteKeys[i].mSlaveHandle = mergeHandle(src[i].mSlaveHandle, dst[i].mSlaveHandle);
            remoteKeys[i].mSlaveCount = (short) (null != remoteKeys[i].mSlaveHandle ? remoteKeys[i].mSlaveHandle.length : 0);
        }
        // src.length equal to minLength means src is not the longer array, so the tail comes from
        // dst. When the lengths are equal, the copy length is 0.
        if (src.length == minLength) {
            System.arraycopy(dst, minLength, remoteKeys, minLength, maxLength - minLength);
        } else {
            System.arraycopy(src, minLength, remoteKeys, minLength, maxLength - minLength);
        }
        return remoteKeys;
    }

    /**
     * Joins src then dst without dropping repeats, so {5, 6} and {6} give {5, 6, 6}. A null side
     * returns the other array.
     */
    private int[] mergeHandle(int[] src, int[] dst) {
        if (null == src) {
            return dst;
        }
        if (null == dst) {
            return src;
        }
        int[] remoteKeyHandle = new int[src.length + dst.length];
        System.arraycopy(src, 0, remoteKeyHandle, 0, src.length);
        System.arraycopy(dst, 0, remoteKeyHandle, src.length, dst.length);
        return remoteKeyHandle;
    }
}
