/*
 * Keeps one community's device list in step with device digests from the native layer. Built infos
 * live in the inherited mWifiDevInfos, while digests whose type is still uninitialized wait in
 * mPenddingDevs until updateDevInfo finds them ready and promotes them. updateDevList applies the
 * difference between two digest arrays, and updateAllDevInfo rebuilds the list from a full
 * snapshot. Both fire event 10003 with the split serial of each sub-info of a dropped device.
 * Refreshed or new devices are handed to the shared CmntyDevExtDataManager for dictionary queries.
 */
package com.galmevo.community;

import com.galmevo.base.api.UiShareData;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevDataManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CmntyDevDataManager extends DevDataManager {
    /** 社区句柄 */
    private int mCmntyHandle;
    /** 社区id */
    private int mCmntyId;
    /** 社区名称 */
    private String mName;
    /** 待处理设备列表 */
    private List<ClibDevDigest> mPenddingDevs = new CopyOnWriteArrayList<ClibDevDigest>();

    private CmntyDevExtDataManager mExtDataManager;

    public CmntyDevDataManager(int cmntyHandle, int cmntyId, String name) {
        mCmntyHandle = cmntyHandle;
        mCmntyId = cmntyId;
        mName = name;
        // Taken once from the global at construction; the cast fails if that global holds another
        // extension manager type.
        mExtDataManager = (CmntyDevExtDataManager) ShareData.sExtDataManager;
    }

    public int getCmntyHandle() {
        return mCmntyHandle;
    }

    public int getCmntyId() {
        return mCmntyId;
    }

    public String getCmntyName() {
        return mName;
    }

    /**
     * 更新设备列表
     */
    public int updateDevList(ClibDevDigest[] beforeDigests, ClibDevDigest[] afterDigests) {
        // Matches by handle only. A null before array adds every after digest, and a null after
        // array removes every before digest. Example: before handles {1,2} and after {2,3} give
        // subList {1} and addList {3}. Always returns 0.
        List<ClibDevDigest> addList = new ArrayList<>();
        ArrayList<ClibDevDigest> subList = new ArrayList<>();
        if (beforeDigests == null) {
            if (afterDigests != null) {
                Collections.addAll(addList, afterDigests);
            }
        } else if (afterDigests == null) {
            Collections.addAll(subList, beforeDigests);
        } else {
            for (ClibDevDigest beforeDigest : beforeDigests) {
                boolean find = false;
                for (ClibDevDigest afterDigest : afterDigests) {
                    if (afterDigest.mHandle == beforeDigest.mHandle) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    subList.add(beforeDigest);
                }
            }
            for (ClibDevDigest afterDigest : afterDigests) {
                boolean find = false;
                for (ClibDevDigest beforeDigest : beforeDigests) {
                    if (beforeDigest.mHandle == afterDigest.mHandle) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    addList.add(afterDigest);
                }
            }
        }

        // 先删除
        for (ClibDevDigest digest : subList) {
            // A removed digest with no built info is skipped here.
            DevInfoInterface delInfo = findWifiDevInfo(digest.mHandle);
            if (delInfo != null) {
                List<DevInfoInterface> delInfoInterfaces = delInfo.getInfoInterfaces();
                for (DevInfoInterface delInfoInterface : delInfoInterfaces) {
                    // The events go out before removeDevInfo, while the info and its sub-infos are
                    // still listed.
                    int[] splitSn = BsLogicUtils.Business.splitSn(delInfoInterface.getSn());
                    ShareData.sClibEventDispatcher.forceEvent(
                            10003, splitSn[0], splitSn[1]);
                }
                removeDevInfo(delInfo);
            }
        }
        // 再添加
        for (ClibDevDigest digest : addList) {
            // An uninitialized digest is parked instead of built; a later updateDevInfo on its
            // handle promotes it.
            if (digest.isTypeUninitlized()) { // 待处理设备
                addPenddingDev(digest);
                continue;
            }
            DevInfoInterface createInfo = createDevinfo(digest);
            // A null info or a nonzero jniUpdate result drops the device from this pass; it is
            // neither listed nor parked.
            if (createInfo != null && createInfo.jniUpdate(digest.getHandle()) == 0) {
                // This diff path sets no record data and does not notify mExtDataManager, unlike
                // updateAllDevInfo.
                mWifiDevInfos.add(createInfo);
                if (createInfo.hasEmergencyInfo()) {
                    ShareData.sDataManager.addEmergencyDev(createInfo.getHandle());
                }
            }
        }

        return 0;
    }

    /**
     * 更新社区id
     */
    public void updateCmntyId(int newId) {
        // Only the id changes; the handle given at construction stays.
        mCmntyId = newId;
    }

    /**
     * 更新全部设备信息
     */
    public int updateAllDevInfo(ClibDevDigest[] allDigests) {
        // A null or empty snapshot clears the record data, fires 10003 for every sub-info of every
        // listed device, then clears the list.
        if (SysUtils.Arrays.isEmpty(allDigests)) {
            clearRecordData();
            for (DevInfoInterface devInfo : mWifiDevInfos) {
                List<DevInfoInterface> delInfoInterfaces = devInfo.getInfoInterfaces();
                for (DevInfoInterface delInfoInterface : delInfoInterfaces) {
                    int[] splitSn = BsLogicUtils.Business.splitSn(delInfoInterface.getSn());
                    ShareData.sClibEventDispatcher.forceEvent(
                            10003, splitSn[0], splitSn[1]);
                }
            }
            clearDevList();
            return 0;
        }

        // 1.设备列表处理
        // 2.记录数据
        // 3.扩展数据管理器更新设备

        // 本地缓存的设备列表, 计算新列表中不存在的设备
        List<DevInfoInterface> lostDevInfos = new ArrayList<>();
        // Lost devices are found against the old list before it is replaced; their events fire
        // only after the swap below.
        for (DevInfoInterface devInfo : mWifiDevInfos) {
            boolean contant = false;
            for (ClibDevDigest devDigest : allDigests) {
                if (devInfo.getHandle() == devDigest.getHandle()) {
                    contant = true;
                    break;
                }
            }
            if (!contant) {
                lostDevInfos.add(devInfo);
            }
        }

        // Built separately and swapped into mWifiDevInfos after the loop, so the old list stays in
        // place while each device is refreshed.
        List<DevInfoInterface> newInfos = new CopyOnWriteArrayList<>();
        // 先收集记录数据, 最后统一设置
        List<DevAppliTypeData> appliTypeDatas = new ArrayList<>();
        for (ClibDevDigest digest : allDigests) {
            if (digest.isTypeUninitlized()) {
                addPenddingDev(digest);
                continue;
            }
            // An existing info is refreshed under its own lock. A -12 result rebuilds it from its
            // digest and retries once on the new info's handle.
            DevInfoInterface needUpdateInfo = findCareHandleInfo(digest.getHandle());
            if (needUpdateInfo != null) {
                int jniRs = 0;
                synchronized (needUpdateInfo) {
                    jniRs = needUpdateInfo.jniUpdate(digest.getHandle());
                    if (jniRs == -12) {
                        // If the rebuild returns null, needUpdateInfo becomes null but jniRs stays
                        // -12, so the success block below is skipped.
                        DevInfoInterface createInfo = createDevinfo(needUpdateInfo.getDigest());
                        if (createInfo != null) {
                            jniRs = createInfo.jniUpdate(createInfo.getHandle());
                        }
                        needUpdateInfo = createInfo;
                    }
                    if (jniRs == 0) {
                        List<DevAppliTypeData> updateDev = getDevAppliTypeDatas(needUpdateInfo, needUpdateInfo.getHandle());
                        // Dictionary refresh only when this manager's handle is the factory's
                        // current community handle.
                        if (UiShareData.sApiFactory instanceof CmntyApiFactory
                                && ((CmntyApiFactory) UiShareData.sApiFactory).getCurCmntyHandle() == mCmntyHandle) {
                            mExtDataManager.updateDevInfo(mCmntyId, needUpdateInfo);
                        }

                        // A device whose update does not end in 0 is left out of newInfos, so it
                        // leaves the list without the 10003 event that lost devices get.
                        appliTypeDatas.addAll(updateDev);
                        newInfos.add(needUpdateInfo);
                        if (needUpdateInfo.hasEmergencyInfo()) {
                            ShareData.sDataManager.addEmergencyDev(needUpdateInfo.getHandle());
                        }
                    }
                }
            } else {
                DevInfoInterface createInfo = createDevinfo(digest);
                if (createInfo != null) {
                    int jniRs = createInfo.jniUpdate(digest.getHandle());
                    if (jniRs == -12) {
                        // The retry builds from the failed info's own digest but updates with the
                        // snapshot's handle.
                        createInfo = createDevinfo(createInfo.getDigest());
                        if (createInfo != null) {
                            jniRs = createInfo.jniUpdate(digest.getHandle());
                        }
                    }
                    if (jniRs == 0) {
                        appliTypeDatas.addAll(getDevAppliTypeDatas(createInfo, digest.getHandle()));
                        newInfos.add(createInfo);
                        if (createInfo.hasEmergencyInfo()) {
                            ShareData.sDataManager.addEmergencyDev(createInfo.getHandle());
                        }
                        // 新增设备, 首次更新扩展数据
                        if (UiShareData.sApiFactory instanceof CmntyApiFactory
                                && ((CmntyApiFactory)UiShareData.sApiFactory).getCurCmntyHandle() == mCmntyHandle) {
                            // New devices get updateForFirstTime, which passes the forced-query
                            // flag to the dictionary manager.
                            mExtDataManager.updateForFirstTime(mCmntyId, createInfo);
                        }
                    }
                }
            }
        }
        // Record data for every refreshed device is set in one call after the loop, rather than
        // per device.
        setRecordData(appliTypeDatas);
        mWifiDevInfos = newInfos;

        for (DevInfoInterface lostInfo : lostDevInfos) {
            List<DevInfoInterface> delInfoInterfaces = lostInfo.getInfoInterfaces();
            for (DevInfoInterface delInfoInterface : delInfoInterfaces) {
                int[] splitSn = BsLogicUtils.Business.splitSn(delInfoInterface.getSn());
                ShareData.sClibEventDispatcher.forceEvent(
                        10003, splitSn[0], splitSn[1]);
            }
        }

        return 0;
    }


    /**
     * Left empty so this manager keeps no emergency list of its own; isEmergencyDev matches by
     * always answering false.
     */
    @Override
    public void addEmergencyDev(int devHandle) {
        // 社区内不单独记录急救设备
    }

    @Override
    public boolean isEmergencyDev(int devHandle) {
        return false;
    }

    @Override
    public int updateDevInfo(int devHandle) {
        int rs;
        // A known handle is refreshed in place. Otherwise the pending list is checked, giving -12
        // when the handle is unknown, -22 when the fresh digest is null or still uninitialized,
        // and -5 when no info can be built.
        DevInfoInterface needUpdateInfo = findCareHandleInfo(devHandle);
        if (needUpdateInfo != null) {
            List<DevAppliTypeData> appliTypeDatas = null;
            synchronized (needUpdateInfo) {
                rs = needUpdateInfo.jniUpdate(devHandle);
                if (rs == -12) {
                    // The info is removed before the rebuild and re-added after the retry even if
                    // that retry fails. A null rebuild leaves it out and returns -2.
                    mWifiDevInfos.remove(needUpdateInfo);
                    needUpdateInfo = createDevinfo(needUpdateInfo.getDigest());
                    if (needUpdateInfo != null) {
                        rs = needUpdateInfo.jniUpdate(devHandle);
                        mWifiDevInfos.add(needUpdateInfo);
                    } else {
                        rs = -2;
                    }
                }
                if (rs == 0) {
                    appliTypeDatas = getDevAppliTypeDatas(needUpdateInfo, devHandle);
                    if (needUpdateInfo.hasEmergencyInfo()) {
                        ShareData.sDataManager.addEmergencyDev(needUpdateInfo.getHandle());
                    }

                    ShareData.sLocalDBManager.updateNickName(needUpdateInfo);
                }
            }

            // Record data is updated after leaving the synchronized block, so the info's lock is
            // not held during that call.
            if (appliTypeDatas != null) {
                updateRecordData(appliTypeDatas);
            }
        } else {
            ClibDevDigest digest = findPenddingDev(devHandle);
            if (digest == null) {
                rs = -12;
            } else {
                // The digest is fetched again from the native layer because the parked one still
                // carries the uninitialized type.
                digest = Clib.jniGetDevDigest(devHandle);
                if (digest == null || digest.isTypeUninitlized()) {
                    rs = -22;
                } else {
                    DevInfoInterface createInfo = createDevinfo(digest);
                    if (createInfo != null) {
                        rs = createInfo.jniUpdate(digest.getHandle());
                        if (rs == -12) {
                            createInfo = createDevinfo(createInfo.getDigest());
                            if (createInfo != null) {
                                rs = createInfo.jniUpdate(digest.getHandle());
                            }
                        }
                        if (rs == 0) {
                            // Promotion happens only on 0; on any other result the digest stays
                            // pending for a later call.
                            removePenddingDev(digest);
                            mWifiDevInfos.add(createInfo);
                            updateRecordData(getDevAppliTypeDatas(createInfo, digest.getHandle()));
                            if (createInfo.hasEmergencyInfo()) {
                                ShareData.sDataManager.addEmergencyDev(createInfo.getHandle());
                            }

                            ShareData.sLocalDBManager.updateNickName(createInfo);
                            // Unlike updateAllDevInfo, this path does not check the factory's
                            // current community handle.
                            mExtDataManager.updateForFirstTime(mCmntyId, createInfo);
                        }
                    } else {
                        rs = -5;
                    }
                }
            }
        }

        return rs;
    }

    @Override
    public int addWifiDev(long mac, String pwd) {
        // The MAC is sent to the native call as its decimal string.
        String macStr = String.valueOf(mac);
        int jniReq = CmntyUserInfo.jniConfAddWifiDev(macStr, pwd);
        return KitRs.clibRsMap(jniReq);
    }

    /**
     * Scans each top-level info for a sub-info with this handle in emergency-warning state. It
     * returns a clone taken under the parent's lock, or null when none matches.
     */
    public DevInfoInterface getEmergencyWarnigDevInfoCopy(int devHandle) {
        for (DevInfoInterface devInfo : mWifiDevInfos) {
            synchronized (devInfo) {
                DevInfoInterface subInfo = devInfo.getInfoInterface(devHandle);
                if (subInfo != null && subInfo.isEmergencyWarning()) {
                    return subInfo.clone();
                }
            }
        }
        return null;
    }

    @Override
    protected void removeDevInfo(DevInfoInterface devInfo) {
        // After the base removal, any parked digest with the same handle and the stored nickname
        // for the serial are also dropped; a null info does only the base call.
        super.removeDevInfo(devInfo);
        if (devInfo != null) {
            removePenddingDev(devInfo.getDigest());
            ShareData.sLocalDBManager.deleteNickName(devInfo.getSn());
        }
    }


    @Override
    protected int delWifiDevCmd(DevInfoInterface devInfo) {
        if (devInfo != null) {
            long mac;
            boolean isUseLnkg;
            // Serial and link flag are read together under the info's lock; the native delete then
            // runs outside it. A null info returns -5.
            synchronized (devInfo) {
                mac = devInfo.getSn();
                isUseLnkg = devInfo.isSupportLnkg();
            }
            int jniReq = CmntyUserInfo.jniCmntyDelWifiDev(mCmntyHandle, mCmntyId,
                    mac, isUseLnkg);
            return KitRs.clibRsMap(jniReq);
        } else {
            return -5;
        }
    }


    /**
     * Linear scan by handle over the copy-on-write snapshot.
     */
    public boolean isPenddingDev(int handle) {
        boolean isPendding = false;
        for (ClibDevDigest digest : mPenddingDevs) {
            if (digest.getHandle() == handle) {
                isPendding = true;
                break;
            }
        }

        return isPendding;
    }

    private ClibDevDigest findPenddingDev(int handle) {
        ClibDevDigest digest = null;
        for (ClibDevDigest aDigest : mPenddingDevs) {
            if (aDigest.getHandle() == handle) {
                digest = aDigest;
                break;
            }
        }

        return digest;
    }

    private void addPenddingDev(ClibDevDigest digest) {
        boolean exist = false;
        for (ClibDevDigest aDigest : mPenddingDevs) {
            if (aDigest.getHandle() == digest.getHandle()) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            mPenddingDevs.add(digest);
        }
    }

    /**
     * Removes every entry with the digest's handle; the copy-on-write list lets removal happen
     * while iterating.
     */
    private void removePenddingDev(ClibDevDigest digest) {
        for (ClibDevDigest aDigest : mPenddingDevs) {
            if (aDigest.getHandle() == digest.getHandle()) {
                mPenddingDevs.remove(aDigest);
            }
        }
    }
}
