/*
 * Holds what a device probe reports, a digest plus probe details, both filled from native code in
 * the field order that memberSequence lists. The handle and serial number are read from the
 * digest, and the probe getters read from the probe info; each returns 0 or false when its source
 * is null. createDevInterface hands this object to a static, replaceable generator. The default
 * generator builds a full device-info object from the digest through the shared data manager,
 * gives it its own copy of the digest, and returns that object's device interface. Most other
 * interface methods return fixed values: the record has no children, groups or state, and native
 * updates are refused.
 */
package com.galmevo.wukit.data;

import android.support.annotation.NonNull;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 探测设备设备信息
 */
public class ProbeDevInfo implements DevInfoInterface {

    /**
     * The default generator returns null when this record has no digest, or when the data manager
     * cannot build a device-info object for the digest.
     */
    private static DevGenerator
            sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            // The cast holds because createDevInterface below passes this object.
            ClibDevDigest digest = ((ProbeDevInfo) info).getDigest();
            if (digest == null) {
                return null;
            }
            // 创建静态信息接口
            DevInfoInterface ii = ShareData.sDataManager.createDevinfo(digest);
            if (ii == null) {
                return null;
            }
            try {
                // A clone is passed so the new info object does not share the digest instance with
                // this probe record. If cloning throws, the trace is printed and the device
                // interface is still created.
                ii.setProbeDigest(digest.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return ii.createDevInterface();
        }
    };

    /***********************************************************************************************
     *                                   Static Methods
     **********************************************************************************************/

    public static void setDevGenerator(DevGenerator generator) {
        // The field is static, so the new generator applies to every ProbeDevInfo, including ones
        // that already exist. createDevInterface calls it without a null check.
        ProbeDevInfo.sDevGenerator = generator;
    }

    /**
     * 这个是用于 JNI 访问类成员变量的参考顺序.
     * 在使用 JNI 进行 java 对象的创建时能够有所参考.
     * 这个顺序可能对应的就是 C 层定义结构体内的成员变量的顺序.
     *
     * @return 类成员变量的参考顺序
     */
    @SuppressWarnings("unused")
    public static String[] memberSequence() {
        // The strings must match the field names below exactly, in this order.
        return new String[] {
                "mDigest",
                "mProbeInfo",
        };
    }

    /***********************************************************************************************
     *                                             Members
     **********************************************************************************************/

    public ClibDevDigest                mDigest;

    /**
     * Probe details may be absent. The getters at the end of the class then return 0 or false.
     */
    public ClibProbeInfo                mProbeInfo;

    /***********************************************************************************************
     *                                 Implements of DevInfoInterface
     **********************************************************************************************/

    @Override
    public ClibDevDigest getDigest() {
        return mDigest;
    }

    @Override
    public int getHandle() {
        // 0 is returned when there is no digest. isCareHandle(0) and getInfoInterface(0) therefore
        // match a record that has no digest yet.
        return mDigest != null ? mDigest.mHandle : 0;
    }

    @Override
    public long getSn() {
        return mDigest != null ? mDigest.mSn : 0L;
    }

    @Override
    public boolean isCareHandle(int handle) {
        return getHandle() == handle;
    }

    @Override
    public boolean setProbeDigest(ClibDevDigest digest) {
        // Only the first digest is kept. Later calls return false and leave the stored digest
        // unchanged.
        if (mDigest == null) {
            mDigest = digest;
            return true;
        }
        return false;
    }

    @Override
    public DevInfoInterface getInfoInterface(int handle) {
        return getHandle() == handle ? this : null;
    }

    @Override
    public DevInfoInterface getInfoInterface(long sn) {
        return getSn() == sn ? this : null;
    }

    @Override
    public List<DevInfoInterface> getInfoInterfaces() {
        // 本身无子设备, 则返回自身
        List<DevInfoInterface> dis = new ArrayList<DevInfoInterface>();
        // The list is new on every call and holds only this object, so callers may change it
        // freely.
        dis.add(this);
        return dis;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public DevInfoInterface clone() {
        return null;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
    }

    @Override
    public boolean isSupportLnkg() {
        // Only mIsLnkg == 1 counts as support, while isSupportLnkgValid below accepts any nonzero
        // value. For example, mIsLnkg = 2 gives false here but true there.
        return mDigest != null ? mDigest.mIsLnkg == 1 : false;
    }

    @Override
    public boolean isSupportLnkgValid() {
        return mDigest != null ? mDigest.mIsLnkg != 0 : false;
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.NONE;
    }

    @Override
    public boolean hasEmergencyInfo() {
        return false;
    }

    @Override
    public boolean isEmergencyWarning() {
        return false;
    }

    @Override
    public boolean hasGroup() {
        return false;
    }

    @Override
    public boolean hasSlave() {
        return false;
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public int jniUpdate(int handle) {
        // Returns -22 without calling native code. DevDataManager.updateDevInfo treats any value
        // other than 0 or -12 as a plain result.
        return -22;
    }

    @Override
    public boolean mergeDevInfo(DevInfoInterface otherDev) {
        return false;
    }

    /***********************************************************************************************
     *                                Getter for probe device info
     **********************************************************************************************/

    public boolean isSupport() {
        if (mDigest != null) {
            // Support is decided by the data manager from the subtype, exttype and extratype of
            // the digest.
            return ShareData.sDataManager.isSupportType(
                    mDigest.getSubtype(), mDigest.getExttype(), mDigest.getExtratype());
        }
        return false;
    }

    public int getProbeTime() {
        return mProbeInfo != null ? mProbeInfo.mConfigedTime : 0;
    }

    public int getHomeId() {
        return mProbeInfo != null ? mProbeInfo.mHomeId : 0;
    }

    public boolean isSupportSsidSet() {
        // False when the probe details have not been filled.
        return mProbeInfo != null ? mProbeInfo.mSupportWifiSsidSet : false;
    }
}
