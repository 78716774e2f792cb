/*
 * Holds one gateway's data, filled by the native library, plus a map from handle to each slave's
 * info object. jniUpdate works in two ways. For the gateway's own handle, or before any digest
 * exists, it refreshes the gateway fields and re-parses the lock JSON if its timestamp moved. It
 * then rebuilds the slave map from mSlaveDigest. For any other handle it refreshes only that
 * slave's entry. Lookups check the gateway first and then the slaves, and createDevInterface hands
 * off to a replaceable static generator.
 */
package com.galmevo.mcbgw.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.McbGwModule;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.dev.McbGwS0Dev;
import com.galmevo.mcbgw.lock.McbGyLockInfo;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevCfgBackup;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibNetworkAbility;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Gateway device information.
 */
public class McbGwInfo extends WifiDevInfo implements DictInterface {
    /**
     * The default generator builds McbGwS0Dev for exttype 8 and McbGwDev for every other value. A
     * missing digest becomes 0xFF, which falls to the default branch and gives McbGwDev.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            McbGwInfo info = ((McbGwInfo) devInfo);
            ClibDevDigest digest = info.getDigest();
            int exttype = digest == null ? 0xFF : digest.getExttype();
            McbGwDev gwDev;
            switch (exttype) {
                case 8:
                    gwDev = new McbGwS0Dev(info);
                    break;
                case 1:
                case 2:
                default:
                    gwDev = new McbGwDev(info);
                    break;
            }
            return gwDev;
        }
    };

    /**
     * Replaces the generator used by McbGwInfo.createDevInterface. The subclasses keep their own
     * static generators and override that method, so they are not affected.
     */
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    /** Member names in sequence order. */
    public static String[] memberSequence() {
        // Subclasses repeat these seven names, in this order, at the start of their own lists and
        // append their extra fields after them.
        return new String[]{"mDigest", "mCommonInfo", "mGwInfo", "mSlaveDigest","mConfigBackup", "mUnionCtrl", "mNetworkAbility"};
    }

    public ClibMcbGw mGwInfo;
    public ClibDevCfgBackup mConfigBackup;
    public ClibUnionCtrlInfo mUnionCtrl;
    public ClibNetworkAbility mNetworkAbility;

    /** Slave device information, keyed by handle. */
    protected SparseArray<DevInfoInterface> mSlavesInfo;
    /**
     * This list decides which slaves survive each full jniUpdate. Entries are dereferenced without
     * null checks, so every element must be non-null.
     */
    public ClibDevDigest[] mSlaveDigest;
    
    /** Timestamp of the lock item that was last parsed. */
    private int mLastParseLockTime = 0;
    /**
     * Set only when a lock item's text parses. It keeps its previous value while the JSON is empty
     * or the timestamp is unchanged.
     */
    private McbGyLockInfo mGyLockInfo;

    {
        // The map exists from construction, so hasSlave and the lookups never see null before the
        // first update.
        mSlavesInfo = new SparseArray<>();
    }

    @Override
    public McbGwInfo clone() {
        // Returns null if the superclass refuses to clone.
        McbGwInfo clone = null;

        try {
            clone = (McbGwInfo) super.clone();

            clone.mGwInfo = mGwInfo == null ? null : mGwInfo.clone();
            clone.mConfigBackup = mConfigBackup == null ? null : mConfigBackup.clone();
            clone.mUnionCtrl = mUnionCtrl == null ? null : mUnionCtrl.clone();
            clone.mNetworkAbility = mNetworkAbility == null ? null : mNetworkAbility.clone();

            if (mSlaveDigest != null) {
                // Array clone copies only the references, so each digest is then cloned to keep
                // the copy independent.
                clone.mSlaveDigest = mSlaveDigest.clone();

                for (int i = 0; i < mSlaveDigest.length; i++) {
                    clone.mSlaveDigest[i] = mSlaveDigest[i].clone();
                }
            }

            // super.clone leaves the copy sharing this SparseArray. A fresh map is needed so that
            // later changes to one object's slaves do not show up in the other.
            clone.mSlavesInfo = new SparseArray<>();
            for (int i = 0; i < this.mSlavesInfo.size(); i++) {
                int skey = mSlavesInfo.keyAt(i);
                clone.mSlavesInfo.put(skey, mSlavesInfo.valueAt(i).clone());
            }

            clone.mGyLockInfo = mGyLockInfo == null ? null : mGyLockInfo.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return clone;
    }

    @Override
    public boolean hasSlave() {
        // Counts created slave info objects, not digests. A slave listed in mSlaveDigest but never
        // created does not count.
        if (mSlavesInfo.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isCareHandle(int handle) {
        if (getHandle() == handle) {
            return true;
        }

        // Slave digests are checked, so a slave's handle is recognized even if its info object is
        // missing.
        if (mSlaveDigest != null) {
            for (ClibDevDigest digest : mSlaveDigest) {
                if (digest.mHandle == handle) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Return codes: 0 on a full gateway refresh, the KitRs.clibErrorMap result of a native
     * failure, -5 for a handle with no slave info, and -2 when a slave cannot be recreated.
     */
    @Override
    public int jniUpdate(int handle) {
        int rs = 0;
        // With no digest yet, the gateway itself is filled whatever handle is passed.
        if (isEmpty() || getHandle() == handle) {
            rs = Clib.jniUpdateDevInfo(handle, JniUtil.toJniClassName(getClass().getName()), this);

            if (rs != 0) {
                return KitRs.clibErrorMap(rs);
            }

            // Only update lock information while it is parsed by Json.
            updateParseLockJson();

            if(mSlaveDigest == null) {
                return 0;
            }
            // The map is rebuilt rather than patched. Slaves missing from the new digest list, or
            // whose update fails, are left out when it replaces mSlavesInfo.
            SparseArray<DevInfoInterface> updateSlaves = new SparseArray<>();

            for (ClibDevDigest digest : mSlaveDigest) {

                DevInfoInterface slave = mSlavesInfo.get(digest.mHandle);
                if (slave == null) {
                    // A slave with no info object yet gets one created from its digest.
                    slave = ShareData.sDataManager.createDevinfo(digest);
                }

                if (slave != null) {
                    rs = slave.jniUpdate(digest.mHandle);
                    if (rs == -12) {
                        // recreate the slave info from its digest and update again
                        slave = ShareData.sDataManager.createDevinfo(slave.getDigest());
                        if(slave != null) {
                            rs = slave.jniUpdate(digest.mHandle);
                        }
                    }

                    // Only slaves whose update returned 0 get their nickname stored, their
                    // emergency state registered and their dictionary queried.
                    if (rs == 0) {
                        updateNickName(slave);
                        updateSlaves.append(digest.mHandle, slave);

                        if (slave.hasEmergencyInfo()) {
                            ShareData.sDataManager.addEmergencyDev(slave.getHandle());
                        }

                        ShareData.sExtDataManager.queryDevDict(slave);
                    }

                } else {
                    // Reached only when the slave had no info object and none could be created
                    // from its digest.
                    Log.Clib.e("jni update devinfo fail, handle = %d, sn = %d, type = %d ,%d, %d",
                            digest.mHandle, digest.mSn, digest.getSubtype(), digest.getExttype(), digest.getExtratype()
                    );
                }

            }

            mSlavesInfo = updateSlaves;

            // Runs once after all slaves have been handled.
            ShareData.sExtDataManager.checkCurDevRuleTrs();

            // Returns 0 even if some slaves failed; those slaves just disappear from the map.
            return 0;

        } else {
            // A single slave is refreshed here, with no native call for the gateway itself.
            DevInfoInterface slave = getInfoInterface(handle);
            if (slave == null) {
                return -5;
            }

            rs = slave.jniUpdate(handle);
            // If the first update does not return -12, the stored object was updated in place and
            // the map is left as it is.
            if (rs == -12) {
                // recreate the slave info from its digest and update again
                slave = ShareData.sDataManager.createDevinfo(slave.getDigest());
                if (slave != null) {
                    rs = slave.jniUpdate(handle);

                    if (slave.hasEmergencyInfo()) {
                        ShareData.sDataManager.addEmergencyDev(slave.getHandle());
                    }

                    ShareData.sExtDataManager.queryDevDict(slave);
                    mSlavesInfo.put(handle, slave);
                } else {
                    // A slave that cannot be rebuilt is dropped from the map.
                    mSlavesInfo.remove(handle);
                    rs = -2;
                }
            }

            ShareData.sExtDataManager.checkCurDevRuleTrs();

            return rs;
        }

    }

    /**
     * Re-parses the lock information json when the lock item's timestamp changed.
     */
    private void updateParseLockJson() {
        if(mGwInfo == null || SysUtils.Arrays.isEmpty(mGwInfo.mTypeItems)) {
            return;
        }

        for (ClibMcbTypeItem item : mGwInfo.mTypeItems) {
            // Only valid items of type 3 hold the lock JSON.
            if(!item.isValid() || !item.isSampeType(3)) {
                continue;
            }

            int cur = item.getTimestamp();
            // An unchanged timestamp skips the parse. For example, after parsing at timestamp 5,
            // later updates still showing 5 do nothing.
            if(mLastParseLockTime == cur) {
                continue;
            }

            Log.Tools.d(
                    "check parse lock time changed, parse time = %d, type time = %d.",
                    mLastParseLockTime, cur
            );

            String json = item.getTextValue();
            // With empty text the stored timestamp is not advanced, so the item is tried again on
            // the next update.
            if(!SysUtils.Text.isEmpty(json)) {
                mGyLockInfo = JSON.parseObject(json, McbGyLockInfo.class);

                mLastParseLockTime = cur;
                Log.Tools.i("it has re-parsed the gy lock info, json = %s.", json);
            }
        }
    }

    private void updateNickName(DevInfoInterface slave) {
        // Only McbSlaveInfo objects that have common info carry a nickname; their nickname is
        // written to the local database under their serial number.
        if(!(slave instanceof McbSlaveInfo)) {
            return;
        }
        McbSlaveInfo slaveInfo = (McbSlaveInfo)slave;
        if(slaveInfo.mCommonInfo == null) {
            return;
        }
        ShareData.sLocalDBManager.updateNickName(slave.getSn(), slaveInfo.mCommonInfo.getNickName());
    }

    @Override
    public DevInfoInterface getInfoInterface(int handle) {
        if (getHandle() == handle) {
            return this;
        }

        // Returns null for a handle that is neither the gateway's nor a created slave's.
        return mSlavesInfo.get(handle);
    }

    @Override
    public DevInfoInterface getInfoInterface(long sn) {
        if (getSn() == sn) {
            return this;
        }

        if (mSlaveDigest == null) {
            return null;
        }

        // Matches the serial number in the digests, then looks up the info by handle. The result
        // can be null if the digest exists but the info was never created.
        for (ClibDevDigest digest : mSlaveDigest) {
            if (digest.mSn == sn) {
                return mSlavesInfo.get(digest.mHandle);
            }
        }
        return null;
    }

    @Override
    public List<DevInfoInterface> getInfoInterfaces() {
        // Order is the gateway first, then each slave's own expansion in digest order, then
        // entries from every module generator.
        List<DevInfoInterface> infoList = new ArrayList<>();
        infoList.add(this);

        if (mSlaveDigest != null) {
            for (ClibDevDigest digest : mSlaveDigest) {
                DevInfoInterface slaveInfo = mSlavesInfo.get(digest.mHandle);
                if (slaveInfo != null) {
                    infoList.addAll(slaveInfo.getInfoInterfaces());
                }
            }
        }

        // loop to add module device information
        for (McbIInfoGenerator generator : McbGwModule.sIDevInfoGeneratorList) {
            List<DevInfoInterface> list = generator.getDevInfoInterfaces(this);
            if (!SysUtils.Arrays.isEmpty(list)) {
                infoList.addAll(list);
            }
        }
        return infoList;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData typeData) {
        // The type data carries only the online flag.
        typeData.setData(isOnline());
    }

    private boolean isEmpty() {
        // A missing digest means the gateway has not been filled yet.
        return mDigest == null;
    }

    @Override
    public boolean hasGroup() {
        return mGwInfo != null && mGwInfo.getGroup() != null;
    }

    @Nullable
    public McbGyLockInfo getGyLockInfo() {
        return mGyLockInfo;
    }

    public ClibNetworkAbility getNetworkAbility() {
        return mNetworkAbility;
    }

    @Override
    public String[] getDictKeys() {
        return new String[] { DictUtils.getDefaultKey(getSn())};
    }

    @Override
    public int getDictValidNum() {
        // Derived from the device's reset count for its handle.
        return UiUtils.Dev.getDevResetNum(getHandle());
    }
}
