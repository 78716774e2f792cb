/*
 * Abstract device data store. Subclasses supply per-handle device info, state and Wi-Fi records
 * through the abstract methods, while this base class sends device-type questions to
 * DevTypeManager and probe queries to ProbeDataManager. Both are singletons held in static fields,
 * so a type registered through any DataManager is visible to all of them. The base class also
 * keeps one shortcut device and a set of emergency device handles.
 */
package com.galmevo.wukit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.data.ProbeDevInfo;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevFilter;
import com.galmevo.wukit.dev.DevRecordData;
import com.galmevo.wukit.dev.DevType;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * @brief 数据管理类
 */
public abstract class DataManager {
    /**
     * A handle and sn of 0 mean no shortcut device; cleanShortcutDev restores these values.
     */
    protected int mShortcutDevHandle = 0;
    protected long mShortcutDevSn = 0;

    /**
     * Copy-on-write, so adds and contains checks from several threads need no lock. Duplicate
     * handles are ignored, and this class offers no way to remove one.
     */
    protected Set<Integer> mEmergencyDevHandle = new CopyOnWriteArraySet<>();

    private static DevTypeManager sDevTypeManager = DevTypeManager.getInstance();
    private static ProbeDataManager sProbeDataManager = ProbeDataManager.getInstance();

    protected DataManager() {
    }

    public abstract int updateDevInfo(int handle);

    public abstract int updateDevStatInfo(int handle);

    public abstract DevStateInfo getDevStatInfo(int handle);

    @Nullable
    public abstract DevRecordData getRecordTypeData();

    public abstract int updateDevAuthorize(int handle);

    public abstract DevInfoInterface cloneInfoInterface(long sn);

    public abstract DevInfoInterface cloneInfoInterface(int handle);

    public abstract List<DevInfoInterface> cloneInfoInterfaces(DevFilter filter);

    public abstract List<DevInfoInterface> cloneBranchInfoInterfaces(String branchDidStr);

    public abstract List<DevInfoInterface> cloneGroupMasters();

    public abstract boolean isOnline(int handle);

    public abstract boolean isContainWifiInfo(long sn);

    public abstract List<WifiDevInfo> cloneWIfiInfoInterfaces();

    public abstract List<DevInfoInterface> cloneAllInfoInterface();

    public abstract byte getWifiDevDisplayState(int handle);

    public abstract int addWifiDev(long sn, String name);

    public abstract int delWifiDev(long sn);

    public abstract int delWifiDev(int handle);

    public abstract int modifyAddWifiDev(int handle, String name);

    /**
     * The first registered supported type whose isMyType matches the digest's subtype, exttype and
     * extratype builds the info object; extratype is passed to it again. An unsupported digest
     * gives null.
     */
    public DevInfoInterface createDevinfo(@NonNull ClibDevDigest digest) {
        DevType type = sDevTypeManager.findDevType(digest.getSubtype(), digest.getExttype(), digest.getExtratype());
        if (null != type) {
            return type.createDevInfo(digest.getExtratype());
        }
        return null;
    }

    public void addSupportDev(DevType type) {
        sDevTypeManager.addSupportDev(type);
    }

    public void removeSupportDev(String simpName) {
        sDevTypeManager.removeSupportDev(simpName);
    }

    public boolean isSupportType(int subtype, int exttype, int extratype) {
        return sDevTypeManager.isSupportType(subtype, exttype, extratype);
    }

    /**
     * A null digest counts as unsupported.
     */
    public boolean isSupportType(ClibDevDigest digest) {
        if (null != digest) {
            return isSupportType(digest.getSubtype(), digest.getExttype(), digest.getExtratype());
        }
        return false;
    }

    // 添加不校验 sc 时间的设备类型
    public void addScTimeUncheckDev(DevType type) {
        sDevTypeManager.addScTimeUncheckType(type);
    }

    public boolean isScTimeUncheckType(int subType, int extType, int extraType) {
        return sDevTypeManager.isScTimeUncheck(subType, extType, extraType);
    }

    public void addProbAddDirectType(DevType type) {
        sDevTypeManager.addProbAddDirectType(type);
    }

    public boolean isProbAddDirectType(int type, int id, int pid) {
        return sDevTypeManager.isProbAddDirectType(type, id, pid);
    }

    public List<ProbeDevInfo> getProbeInfo() {
        return sProbeDataManager.getProbeInfo();
    }

    public int updateProbeDevInfo() {
        return sProbeDataManager.updateProbeDevInfo();
    }

    /**
     * shortcutHid is stored as the shortcut sn.
     */
    public void setShortcutDev(int shortcutHandle, long shortcutHid) {
        mShortcutDevHandle = shortcutHandle;
        mShortcutDevSn = shortcutHid;
    }

    public int getShortcutDevHandle() {
        return mShortcutDevHandle;
    }

    public void cleanShortcutDev() {
        mShortcutDevSn = 0;
        mShortcutDevHandle = 0;
    }

    public void addEmergencyDev(int devHandle) {
        mEmergencyDevHandle.add(devHandle);
    }

    public boolean isEmergencyDev(int devHandle) {
        return mEmergencyDevHandle.contains(devHandle);
    }
}
