/*
 * Keeps the signed-in user's community list, tracks and persists which community is current, and
 * routes device queries to one CmntyDevDataManager per community. A single instance holds a
 * CmntyUserInfo that native calls fill in, guarded by synchronizing on it, plus a concurrent map
 * from community handle to device manager. update() must run before lookups return anything: it
 * refreshes user info natively, restores the saved current community or falls back to the first,
 * then adds, refreshes or drops device managers so the map mirrors the community list. Most device
 * calls go to the current community's manager; the shortcut device and emergency devices are
 * searched across every community. The current community id is saved in a custom shared-preference
 * file so the choice outlasts a restart.
 */
package com.galmevo.community.event;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.community.CmntyDevDataManager;
import com.galmevo.community.api.CmntyUiInfo;
import com.galmevo.community.data.ClibCmnty;
import com.galmevo.community.data.ClibCmntyUserInfo;
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.wukit.DataManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevFilter;
import com.galmevo.wukit.dev.DevRecordData;
import com.galmevo.wukit.storage.ISharedPrf;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.bs_logic.BusinessUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CmntyDataManager extends DataManager {
    private final static String CONFIG_FILE_NAME = "lnkg.wukit";
    /**
     * The value stored under this key is a community id, not a handle; update() matches it against
     * each community's mId to work out mCurCmntyHandle again.
     */
    private final static String SHPR_KEY_CUR_CMNTY_ID = "current_cmnty_id." + CONFIG_FILE_NAME;

    /**
     * Zero serves as the "none" value for both handles and ids: getCmntyId returns it for an
     * unknown handle, and setCurCmnty starts its id search from it.
     */
    private final static int CMNTY_HANDLE_INVALID = 0;

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to a half-built instance.
     */
    private static volatile CmntyDataManager sInstance = null;

    /**
     * Lock for the user fields and the community array; each ClibCmnty is locked separately while
     * its own fields are read or refreshed, always after this lock when both are held.
     */
    private final CmntyUserInfo mCmntyUserInfo = new CmntyUserInfo();
    /**
     * A ConcurrentHashMap, because update() changes it outside the mCmntyUserInfo lock while
     * device lookups iterate it from other threads.
     */
    private Map<Integer, CmntyDevDataManager> mCmntyDevsInfo = new ConcurrentHashMap<>();
    private boolean mInitRules = false;
    private ISharedPrf mSharedPrf;
    /**
     * Zero when no community is selected; only setCurCmnty and update() assign it.
     */
    private int mCurCmntyHandle;

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check inside the lock stops two first callers from both building an instance.
     */
    public static CmntyDataManager getInstance() {
        if (sInstance == null) {
            synchronized (CmntyDataManager.class) {
                if (sInstance == null) {
                    sInstance = new CmntyDataManager();
                }
            }
        }
        return sInstance;
    }

    private CmntyDataManager() {
        // The preference interface is fetched once, so every save and take in this class uses the
        // same file.
        mSharedPrf = StoreManager.getInstance().getCustomSharedPrfInterface(CONFIG_FILE_NAME);
    }

    /**
     * 获取CmntyUiinfo列表
     *
     * @return 列表
     */
    public List<CmntyUiInfo> getAllCmntyUiInfo() {
        // Returns an empty list when no community array has been loaded yet.
        List<CmntyUiInfo> uIInfos = new ArrayList<>();
        // Read before taking the lock; getUserId locks mCmntyUserInfo itself, and the lock is
        // reentrant anyway.
        int userId = getUserId();
        synchronized (mCmntyUserInfo) {
            if (mCmntyUserInfo.mCommunities != null) {
                for (ClibCmnty community : mCmntyUserInfo.mCommunities)
                synchronized (community) {
                    CmntyUiInfo uiInfo = new CmntyUiInfo(community.mName,
                            community.mHandle, community.mId,
                            community.hasMemberToApprove());
                    // Ownership is checked against the signed-in user's id, so the same community
                    // can show a different owner flag per account.
                    uiInfo.setCurrentOwner(community.isCmntyowner(userId));
                    uIInfos.add(uiInfo);
                }
            }
        }
        return uIInfos;
    }

    /**
     * 克隆所有的告警设备
     *
     * @return 存储所有报警的列表
     */
    public List<DevInfoInterface> cloneEmergencyWarningInfoInterface() {
        // Pairs each emergency handle with each manager, so the result keeps the order of
        // mEmergencyDevHandle, and a handle that two managers both report appears twice.
        List<DevInfoInterface> list = new ArrayList<>();
        Collection<CmntyDevDataManager> managers = mCmntyDevsInfo.values();
        for (Integer hd : mEmergencyDevHandle) {
            for (CmntyDevDataManager manager : managers) {
                DevInfoInterface i = manager.getEmergencyWarnigDevInfoCopy(hd);
                if (i != null) {
                    list.add(i);
                }
            }
        }
        return list;
    }

    /**
     * 获取cmntyId
     *
     * @param cmntyHandle 社区句柄
     * @return 社区id
     */
    public int getCmntyId(int cmntyHandle) {
        // findCmnty returns the live community object, so its id is read under that community's
        // own lock; an unknown handle gives 0.
        ClibCmnty community = findCmnty(cmntyHandle);
        if (community == null) {
            return CMNTY_HANDLE_INVALID;
        }
        synchronized (community) {
            return community.mId;
        }
    }

    /**
     * 获取当前cmntyId
     *
     * @return 当前社区id
     */
    public int getCmntyId() {
        // Returns 0 when no community is current, because getCmntyId(0) finds no community.
        return getCmntyId(getCurCmntyHandle());
    }

    /**
     * 获取当前社区的handle
     *
     * @return handle
     */
    public int getCurCmntyHandle() {
        return mCurCmntyHandle;
    }

    /**
     * 通过wifi设备handle设置当前社区
     *
     * @param dHandle wifi设备handle
     * @return 参考 {@link com.galmevo.wukit.data.KitRs}
     */
    public int setCurCmntyByDev(int dHandle) {
        // Returns -5 when no device manager holds the device, either as a cared device or as a
        // pending one.
        int cmntyHandle = getCmntyHandleByDev(dHandle);
        if (cmntyHandle != CMNTY_HANDLE_INVALID) {
            return setCurCmnty(cmntyHandle);
        }
        return -5;
    }

    /**
     * 设置当前社区
     *
     * @param cmntyHandle 要设置为当前社区的handle
     * @return 参考 {@link com.galmevo.wukit.data.KitRs}
     */
    public int setCurCmnty(int cmntyHandle) {
        int cmntyId;
        // Selecting the community that is already current returns -22 at once: no native call, no
        // save and no forced event.
        if (cmntyHandle == mCurCmntyHandle) {
            return -22;
        }
        // Finds the id for the handle; when no community matches, cmntyId stays 0 and the method
        // returns -5.
        synchronized (mCmntyUserInfo) {
            cmntyId = CMNTY_HANDLE_INVALID;
            if (mCmntyUserInfo.mCommunities != null) {
                for (ClibCmnty v : mCmntyUserInfo.mCommunities)
                    if (v.mHandle == cmntyHandle) {
                        cmntyId = v.mId;
                        break;
                    }
            }
        }
        if (cmntyId == CMNTY_HANDLE_INVALID) {
            return -5;
        }
        // The native switch runs first, and the preference, the field and the event change only
        // when it returns 0, so a failed switch leaves the previous current community in place.
        // The native code is returned as it is.
        int ret = CmntyUserInfo.jniCmntySetActive(cmntyId);
        if (ret == 0) {
            // The id is saved rather than the handle; update() later looks this id up to find the
            // current community's handle.
            mSharedPrf.save(SHPR_KEY_CUR_CMNTY_ID, cmntyId);
            mCurCmntyHandle = cmntyHandle;
            // 切换社区的时候need be forced.
            ShareData.sClibEventDispatcher.forceEvent(2101, cmntyHandle, 0);
        }
        return ret;
    }

    /**
     * 获取账户名，有可能为null
     *
     * @return 账户名
     */
    public String getUserName() {
        // mUserInfo can be replaced as a whole by updateUserInfo, so even a single field read
        // takes the lock to see the current object. The result can be null.
        synchronized (mCmntyUserInfo) {
            return mCmntyUserInfo.mUserInfo.mAccountName;
        }
    }

    /**
     * 获取用户昵称
     *
     * @return 用户昵称
     */
    public String getUserNickName() {
        synchronized (mCmntyUserInfo) {
            return mCmntyUserInfo.mUserInfo.mUserNickName;
        }
    }

    /**
     * 当前用户是否是弱用户
     *
     * @return true：是弱用户，false：不是弱用户
     */
    public boolean isWeakUser() {
        synchronized (mCmntyUserInfo) {
            return mCmntyUserInfo.mUserInfo.mWeakUser;
        }
    }

    /**
     * 获取用户角色id
     *
     * @return 用户角色id
     */
    public byte getRoldId() {
        synchronized (mCmntyUserInfo) {
            return mCmntyUserInfo.mUserInfo.mRoldId;
        }
    }

    /**
     * 获取用户id
     *
     * @return 用户id
     */
    public int getUserId() {
        // Used by getAllCmntyUiInfo to decide ownership flags.
        synchronized (mCmntyUserInfo) {
            return mCmntyUserInfo.mUserInfo.mUserId;
        }
    }

    /**
     * 获取账户身份
     *
     * @return 账户身份
     */
    public byte getUserIdentity() {
        synchronized (mCmntyUserInfo) {
            return mCmntyUserInfo.mUserInfo.mIdentity;
        }
    }

    /**
     * 获取加入社区是否需要审批
     *
     * @param cmntyHandle 社区句柄
     * @return true: 需要审批，false：不需要审批或社区不存在
     */
    public boolean getApprovalEnable(int cmntyHandle) {
        // Returns false both when approval is off and when the handle matches no community.
        ClibCmnty community = findCmnty(cmntyHandle);
        if (community != null) {
            synchronized (community) {
                return community.mNeedApproval;
            }
        }
        return false;
    }

    /**
     * 通过社区句柄查询社区，并且克隆一份社区
     *
     * @param cmntyHandle 社区句柄
     * @return 社区副本
     */
    public ClibCmnty cloneCmnty(int cmntyHandle) {
        // The clone is taken under the community lock, so the copy is not mixed with a native
        // refresh still in progress; an unknown handle gives null.
        ClibCmnty comm = findCmnty(cmntyHandle);
        if (comm == null) {
            return null;
        }
        synchronized (comm) {
            return comm.clone();
        }
    }

    /**
     * 获取上次存储的当前社区id
     *
     * @return id
     */
    int getStoredCmntyId() {
        // Falls back to 0 when the key has never been saved.
        return mSharedPrf.take(SHPR_KEY_CUR_CMNTY_ID, Integer.valueOf(0)).intValue();
    }

    /**
     * 更新社区所有信息
     *
     * @return 返回值参考{@link com.galmevo.wukit.data.KitRs}
     */
    int update() {
        // Snapshot of what a device manager needs, taken while mCmntyUserInfo is locked, so
        // managers can be built and refreshed after the lock is released.
        class CmntyDev {
            int cmntyHandle;
            int cmntyId;
            ClibDevDigest[] devDigests;
            String name;

            CmntyDev(int cmntyHandle, int id, ClibDevDigest[] devDigests, String name) {
                this.cmntyHandle = cmntyHandle;
                cmntyId = id;
                this.devDigests = devDigests;
                this.name = name;
            }
        }

        int ret;
        // Keyed by community handle, the same key mCmntyDevsInfo uses, so the later loops can
        // compare the two maps directly.
        Map<Integer, CmntyDev> map = new HashMap<>();
        synchronized (mCmntyUserInfo) {
            // Captured before the native refresh so a change of account name can be detected
            // afterward.
            String preName = getUserName();
            // Handles and ids from before the refresh, paired by index; they are needed only if
            // the refreshed list comes back empty, to send a removal event for each former
            // community.
            List<Integer> beforeUserIndex = mCmntyUserInfo.getCommunityHandles();
            List<Integer> beforeComunityId = mCmntyUserInfo.getCommunityIds();

            // The native call fills mCmntyUserInfo in place; the JNI class name tells it which
            // Java class it is filling.
            ret = CmntyUserInfo.jniUpdate(JniUtil.toJniClassName(CmntyUserInfo.class.getName()),
                    mCmntyUserInfo);
            // Maps the raw native code; any non-zero result returns below before the current
            // community or the device managers are touched.
            ret = KitRs.clibRsMap(ret);

            Log.Tools.d("update cmnty userinfo, ret = %d, username = %s, homeIds = %s.", ret,
                    getUserName(), mCmntyUserInfo.getCommunityIds());

            if (ret != 0) {
                return ret;
            }

            String nowName = getUserName();
            //  修改后的用户名如果和修改前的用户名名字一样就不用重新设定用户id
            if (!SysUtils.Text.equals(preName, nowName)) {
                // The analytics sign-in is reported only when the account name differs from the
                // one before the refresh.
                UserAnalysisAgent.onAppUserSignIn(getUserName());
            }

            // 刚登陆获取社区信息
            if (!SysUtils.Arrays.isEmpty(mCmntyUserInfo.mCommunities)) {
                // Set when the saved id is found in the refreshed list.
                boolean pickCmntyFlag = false;
                //默认置为最后登录的id
                int stickId = getStoredCmntyId();

                // The loop does not break on a match, because every community must get a CmntyDev
                // entry; if two communities shared the saved id, the later one would end up
                // current.
                for (ClibCmnty cmnty : mCmntyUserInfo.mCommunities) {
                    if (cmnty.mId == stickId) {
                        mCurCmntyHandle = cmnty.mHandle;
                        CmntyUserInfo.jniCmntySetActive(cmnty.mId);
                        pickCmntyFlag = true;
                    }
                    map.put(cmnty.mHandle, new CmntyDev(cmnty.mHandle, cmnty.mId,
                            cmnty.mWifiDevDigests, cmnty.getName()));
                }

                // Fallback: the first community becomes current and its id is saved. Example:
                // saved id 42, refreshed ids 7 and 9, no match, so id 7 is activated, its handle
                // becomes current and 7 is stored.
                if (!pickCmntyFlag || mCurCmntyHandle == 0) {
                    // 默认选中第一个社区
                    CmntyUserInfo.jniCmntySetActive(mCmntyUserInfo.mCommunities[0].mId);
                    mCurCmntyHandle = mCmntyUserInfo.mCommunities[0].mHandle;
                    mSharedPrf.save(SHPR_KEY_CUR_CMNTY_ID, mCmntyUserInfo.mCommunities[0].mId);
                }
            } else {
                // The refreshed list is empty: each former community gets event 10004 with its
                // handle and id, every device manager is dropped and no community is current.
                for (int index = 0; index < beforeUserIndex.size(); index++) {
                    ShareData.sClibEventDispatcher.forceEvent(10004,
                            beforeUserIndex.get(index), beforeComunityId.get(index));
                }

                mCmntyDevsInfo.clear();
                mCurCmntyHandle = CMNTY_HANDLE_INVALID;
            }
        }
        // Runs outside the user-info lock. New handles get a new manager; every community present,
        // new or not, gets its device digests refreshed.
        for (Map.Entry<Integer, CmntyDev> entry : map.entrySet()) {
            CmntyDevDataManager manager = mCmntyDevsInfo.get(entry.getKey());
            if (manager == null) {
                manager = new CmntyDevDataManager(entry.getValue().cmntyHandle
                        , entry.getValue().cmntyId, entry.getValue().name);
                mCmntyDevsInfo.put(entry.getKey(), manager);
            }
            manager.updateAllDevInfo(entry.getValue().devDigests);
        }

        // A keySet view of a ConcurrentHashMap can be removed from while it is iterated without
        // ConcurrentModificationException; each community that left the list sends 10004 before
        // its manager is removed.
        Set<Integer> cmntySets = mCmntyDevsInfo.keySet();
        for (int i : cmntySets) {
            if (!map.containsKey(i)) {
                CmntyDevDataManager manager = mCmntyDevsInfo.get(i);
                if (manager != null) {
                    ShareData.sClibEventDispatcher.forceEvent(10004,
                            manager.getCmntyHandle(), manager.getCmntyId());
                }
                mCmntyDevsInfo.remove(i);
            }
        }

        // Once the native refresh succeeded this returns 0; what the device managers return does
        // not change it.
        return 0;
    }

    /**
     * 修改用户信息进行更新
     *
     * @return 返回值参考{@link com.galmevo.wukit.data.KitRs}
     */
    int updateUserInfo() {
        // The native call fills a fresh object outside the lock; only the reference swap is
        // locked, and the swap happens whatever ret is.
        ClibCmntyUserInfo userInfo = new ClibCmntyUserInfo();
        int ret = CmntyUserInfo.jniUpdateCmntyUserInfo(JniUtil.toJniClassName(
                ClibCmntyUserInfo.class.getName()), userInfo);
        ret = KitRs.clibRsMap(ret);
        synchronized (mCmntyUserInfo) {
            mCmntyUserInfo.mUserInfo = userInfo;
        }
        return ret;
    }

    /**
     * 更新社区分享码
     *
     * @param cmntyHandle 社区句柄
     * @return 返回值参考{@link com.galmevo.wukit.data.KitRs}
     */
    int updateShareCode(int cmntyHandle) {
        // Returns -5 for an unknown handle; otherwise the native call writes the share code into
        // the community object while it is locked.
        ClibCmnty community = findCmnty(cmntyHandle);
        if (community == null) {
            return -5;
        }
        synchronized (community) {
            int ret = CmntyUserInfo.jniUpdateCmntyShareCode(community, cmntyHandle);
            return KitRs.clibRsMap(ret);
        }
    }

    /**
     * 更新社区下的设备列表，但是\设备信息\还是需要手动刷新一下设备
     *
     * @param cmntyHandle 社区句柄
     * @return 返回值参考{@link com.galmevo.wukit.data.KitRs}
     */
    int updateCmntyDevList(int cmntyHandle) {
        ClibCmnty community = findCmnty(cmntyHandle);
        if (community == null) {
            return -5;
        }
        // Digest lists are taken before and after the native refresh and both go to updateDevList,
        // which works out the device list changes from them.
        ClibDevDigest[] beforeUpdate = community.getWifiDevDigests();
        synchronized (community) {
            // 从sdk更新列表
            int ret = CmntyUserInfo.jniUpdateCmntyInfo(JniUtil.toJniClassName(ClibCmnty.class.getName()),
                    community, cmntyHandle);
            ret = KitRs.clibRsMap(ret);
            if (ret != 0) {
                return ret;
            }
        }
        ClibDevDigest[] nowUpdate = community.getWifiDevDigests();
        // 更新到本地设备列表
        CmntyDevDataManager manager = mCmntyDevsInfo.get(cmntyHandle);
        // Returns -5 when no device manager exists for the community, even though the community
        // object itself was already refreshed.
        if (manager == null) {
            return -5;
        } else {
            return manager.updateDevList(beforeUpdate, nowUpdate);
        }

    }

    /**
     * 更新社区信息
     *
     * @param cmntyHandle 社区句柄
     * @return 返回值参考{@link com.galmevo.wukit.data.KitRs}
     */
    int updateCmnty(int cmntyHandle) {
        // Refreshes the community natively under its lock, then works from a clone so the device
        // update runs without holding the community monitor.
        ClibCmnty community = findCmnty(cmntyHandle);
        if (community == null) {
            return -5;
        }

        ClibCmnty copyCmnty;
        synchronized (community) {
            // 从sdk更新列表
            int ret = CmntyUserInfo.jniUpdateCmntyInfo(JniUtil.toJniClassName(ClibCmnty.class.getName()),
                    community, cmntyHandle);
            ret = KitRs.clibRsMap(ret);
            if (ret != 0) {
                return ret;
            }
            copyCmnty = community.clone();
        }
        return updateCmntyDevInfo(copyCmnty);
    }

    @Override
    public int updateDevInfo(int devHandle) {
        CmntyDevDataManager manager;
        if ((mShortcutDevHandle != CMNTY_HANDLE_INVALID &&
                devHandle == mShortcutDevHandle) || isEmergencyDev(devHandle)) {
            manager = findCmntyDataManagerByDev(devHandle);
        } else {
            manager = findCmntyDataManagerIfPenddingDev(devHandle);
            if (manager == null) {
                manager = mCmntyDevsInfo.get(mCurCmntyHandle);
            }
        }

        if (manager == null) {
            return -22;
        }

        int rs = manager.updateDevInfo(devHandle);
        // A -5 from the manager becomes -22, so callers get -22 both when no manager is found and
        // when the device is unknown to it.
        if (rs == -5) {
            rs = -22;
        }
        return rs;
    }

    @Override
    public int updateDevAuthorize(int devHandle) {
        // Searches every community, not only the current one; returns -5 when no manager holds the
        // device.
        CmntyDevDataManager manager = findCmntyDataManagerByDev(devHandle);
        if (manager != null) {
            return manager.updateDevAuthorize(devHandle);
        } else {
            return -5;
        }
    }

    @Override
    public int updateDevStatInfo(int devHandle) {
        CmntyDevDataManager manager;
        if ((mShortcutDevHandle != CMNTY_HANDLE_INVALID &&
                devHandle == mShortcutDevHandle) || isEmergencyDev(devHandle)) {
            manager = findCmntyDataManagerByDev(devHandle);
        } else {
            manager = mCmntyDevsInfo.get(mCurCmntyHandle);
        }

        if (manager == null) {
            return -22;
        }

        int rs = manager.updateDevStatInfo(devHandle);
        if (rs == -5) {
            rs = -22;
        }
        return rs;
    }

    @Override
    public int modifyAddWifiDev(int devHandle, String devName) {
        // Always returns -2 in this class.
        return -2;
    }

    @Override
    public DevStateInfo getDevStatInfo(int devHandle) {
        CmntyDevDataManager manager;
        if ((mShortcutDevHandle != CMNTY_HANDLE_INVALID &&
                devHandle == mShortcutDevHandle) || isEmergencyDev(devHandle)) {
            manager = findCmntyDataManagerByDev(devHandle);
        } else {
            manager = mCmntyDevsInfo.get(mCurCmntyHandle);
        }

        if (manager == null) {
            return null;
        }
        return manager.getDevStatInfo(devHandle);
    }

    @Override
    public boolean isOnline(int handle) {
        // The kind of handle decides the check: a community handle asks the community, a wifi or
        // slave device asks a manager, and any other kind is offline.
        BusinessUtil.HANDLE_TYPE type = BsLogicUtils.Business.getHandleType(handle);
        if (type == BusinessUtil.HANDLE_TYPE.TYPE_COMMUNITY) {
            ClibCmnty cmnty = findCmnty(handle);
            return cmnty != null && cmnty.isOnline();
        } else if (type == BusinessUtil.HANDLE_TYPE.TYPE_WIFI_DEV ||
                type == BusinessUtil.HANDLE_TYPE.TYPE_MACBEE_SLAVE) {
            CmntyDevDataManager manager;
            if ((mShortcutDevHandle != CMNTY_HANDLE_INVALID &&
                    handle == mShortcutDevHandle) || isEmergencyDev(handle)) {
                manager = findCmntyDataManagerByDev(handle);
            } else {
                manager = mCmntyDevsInfo.get(mCurCmntyHandle);
            }
            return manager != null && manager.isOnline(handle);
        } else {
            return false;
        }
    }

    @Override
    public byte getWifiDevDisplayState(int devHandle) {
        // Returns 5 when no community is current.
        CmntyDevDataManager manager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (manager == null) {
            return 5;
        } else {
            return manager.getWifiDevDisplayState(devHandle);
        }
    }

    @Override
    public List<DevInfoInterface> cloneBranchInfoInterfaces(String branchName) {
        // An empty list, not null, when no community is current, so callers can iterate the result
        // directly.
        CmntyDevDataManager manager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (manager == null) {
            return new ArrayList<>();
        } else {
            return manager.cloneBranchInfoInterfaces(branchName);
        }
    }

    @Override
    public List<WifiDevInfo> cloneWIfiInfoInterfaces() {
        CmntyDevDataManager manager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (manager == null) {
            return new ArrayList<>();
        } else {
            return manager.cloneWIfiInfoInterfaces();
        }
    }

    @Override
    public List<DevInfoInterface> cloneInfoInterfaces(DevFilter filter) {
        CmntyDevDataManager manager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (manager == null) {
            return new ArrayList<>();
        } else {
            return manager.cloneInfoInterfaces(filter);
        }
    }

    @Override
    public List<DevInfoInterface> cloneAllInfoInterface() {
        CmntyDevDataManager manager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (manager == null) {
            return new ArrayList<>();
        } else {
            return manager.cloneAllInfoInterface();
        }
    }

    /**
     * Like the method without arguments, but reads the given community's manager instead of the
     * current one.
     */
    public List<DevInfoInterface> cloneAllInfoInterface(int cmntyHandle) {
        CmntyDevDataManager manager = mCmntyDevsInfo.get(cmntyHandle);
        if (manager == null) {
            return new ArrayList<>();
        } else {
            return manager.cloneAllInfoInterface();
        }
    }

    /**
     * Returns null when the community has no manager, and passes the serial number through
     * otherwise.
     */
    public DevInfoInterface cloneInfoInterface(int cmntyHandle, long sn) {
        CmntyDevDataManager manager = mCmntyDevsInfo.get(cmntyHandle);
        if (manager == null) {
            return null;
        } else {
            return manager.cloneInfoInterface(sn);
        }
    }

    public DevInfoInterface cloneInfoInterface(int cmntyHandle, int handle) {
        CmntyDevDataManager manager = mCmntyDevsInfo.get(cmntyHandle);
        if (manager == null) {
            return null;
        } else {
            return manager.cloneInfoInterface(handle);
        }
    }

    /**
     * The shortcut device is searched across all communities first; a shortcut handle of 0 means
     * none is set.
     */
    @Override
    public DevInfoInterface cloneInfoInterface(int devHandle) {
        if (mShortcutDevHandle != CMNTY_HANDLE_INVALID && devHandle == mShortcutDevHandle) {
            return cloneShortcutInfoInterface();
        }

        DevInfoInterface ret = null;
        // 首先保证到当前社区查找到机会高
        CmntyDevDataManager current = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (current != null) {
            ret = current.cloneInfoInterface(devHandle);
        }

        if (ret == null) {
            // 遍历所有社区
            Collection<CmntyDevDataManager> managers = mCmntyDevsInfo.values();
            for (CmntyDevDataManager manager : managers) {
                if (manager == current) {
                    continue;
                }
                ret = manager.cloneInfoInterface(devHandle);
                if (ret != null) {
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public DevInfoInterface cloneInfoInterface(long sn) {
        // A match is made on the shortcut's serial number, but the copy is then looked up by
        // mShortcutDevHandle.
        if (mShortcutDevHandle != CMNTY_HANDLE_INVALID && sn == mShortcutDevSn) {
            return cloneShortcutInfoInterface();
        }

        DevInfoInterface ret = null;
        // 首先保证到当前社区查找到机会高
        CmntyDevDataManager current = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (current != null) {
            ret = current.cloneInfoInterface(sn);
        }

        if (ret == null) {
            // 遍历所有社区
            Collection<CmntyDevDataManager> managers = mCmntyDevsInfo.values();
            for (CmntyDevDataManager manager : managers) {
                if (manager == current) {
                    continue;
                }
                ret = manager.cloneInfoInterface(sn);
                if (ret != null) {
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public List<DevInfoInterface> cloneGroupMasters() {
        // Unlike the other list methods, this returns null rather than an empty list when no
        // community is current.
        CmntyDevDataManager manager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (manager == null) {
            return null;
        } else {
            return manager.cloneGroupMasters();
        }
    }

    @Override
    public int addWifiDev(long sn, String name) {
        // Adding always goes to the current community; -15 when none is current.
        CmntyDevDataManager manager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (manager == null) {
            return -15;
        } else {
            return manager.addWifiDev(sn, name);
        }
    }

    @Override
    public int delWifiDev(int devHandle) {
        // Deleting acts only on the current community; -5 when none is current.
        CmntyDevDataManager manager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (manager == null) {
            return -5;
        } else {
            return manager.delWifiDev(devHandle);
        }

    }

    @Override
    public int delWifiDev(long sn) {
        CmntyDevDataManager manager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (manager == null) {
            return -5;
        } else {
            return manager.delWifiDev(sn);
        }
    }

    @Override
    public boolean isContainWifiInfo(long sn) {
        // Returns false when no community is current, whatever the serial number.
        CmntyDevDataManager manager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (manager == null) {
            return false;
        } else {
            return manager.isContainWifiInfo(sn);
        }
    }

    @Override
    public DevRecordData getRecordTypeData() {
        CmntyDevDataManager manager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (manager == null) {
            return null;
        } else {
            return manager.getRecordTypeData();
        }
    }

    /**
     * 判断设备是否是当前社区
     *
     * @param devHandle 设备句柄
     * @return true : 是, false : 不是
     */
    public boolean isCurCmntyDev(int devHandle) {
        // Only devices the current manager cares for count; a device pending in that community
        // gives false.
        CmntyDevDataManager manager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (manager == null) {
            return false;
        } else {
            return manager.findCareHandleInfo(devHandle) != null;
        }
    }

    /**
     * 通过设备句柄获取社区句柄
     * @param devHandle 设备句柄
     * @return 社区句柄
     */
    public int getCmntyHandleByDev(int devHandle) {
        // Returns 0 when no manager holds the device, cared or pending.
        CmntyDevDataManager manager = findCmntyDataManagerByDev(devHandle);
        if (manager != null) {
            return manager.getCmntyHandle();
        }
        return CMNTY_HANDLE_INVALID;
    }

    /**
     * The manager's community id is updated before its devices are refreshed from the clone's
     * digests; -5 when the handle has no manager.
     */
    private int updateCmntyDevInfo(ClibCmnty community) {
        CmntyDevDataManager manager = mCmntyDevsInfo.get(community.getHandle());
        if (manager == null) {
            return -5;
        } else {
            manager.updateCmntyId(community.getId());
            return manager.updateAllDevInfo(community.getWifiDevDigests());
        }
    }

    /**
     * A linear scan under the user-info lock that returns the live object, not a copy; callers
     * lock the result themselves before reading its fields.
     */
    private ClibCmnty findCmnty(int handle) {
        synchronized (mCmntyUserInfo) {
            if (mCmntyUserInfo.mCommunities != null) {
                for (ClibCmnty v : mCmntyUserInfo.mCommunities)
                    if (v.mHandle == handle)
                        return v;
            }
            return null;
        }
    }

    /**
     * Returns the first copy that any manager can make for the shortcut handle, or null.
     */
    private DevInfoInterface cloneShortcutInfoInterface() {
        DevInfoInterface ret = null;
        // 遍历所有社区
        Collection<CmntyDevDataManager> managers = mCmntyDevsInfo.values();
        for (CmntyDevDataManager manager : managers) {
            ret = manager.cloneInfoInterface(mShortcutDevHandle);
            if (ret != null) {
                break;
            }
        }
        return ret;
    }

    /**
     * A manager matches if it holds the handle either as cared-for device info or as a pending
     * device; the first match in iteration order is returned.
     */
    public CmntyDevDataManager findCmntyDataManagerByDev(int mDevHandle) {
        Collection<CmntyDevDataManager> managers = mCmntyDevsInfo.values();
        for (CmntyDevDataManager manager : managers) {
            if (manager.findCareHandleInfo(mDevHandle) != null ||
                    manager.isPenddingDev(mDevHandle)) {
                return manager;
            }
        }
        return null;
    }

    /**
     * Matches only pending devices, so updateDevInfo can reach a device not yet in any manager's
     * cared list.
     */
    private CmntyDevDataManager findCmntyDataManagerIfPenddingDev(int mDevHandle) {
        Collection<CmntyDevDataManager> managers = mCmntyDevsInfo.values();
        for (CmntyDevDataManager manager : managers) {
            if (manager.isPenddingDev(mDevHandle)) {
                return manager;
            }
        }
        return null;
    }

    @Override
    public void setShortcutDev(int devHandle, long devSn) {
        // The base records the handle and serial number first; then the community holding the
        // device becomes current, and a -22 for an already current community is ignored.
        super.setShortcutDev(devHandle, devSn);

        int cmntyHandle = getCmntyHandleByDev(devHandle);
        if (cmntyHandle != CMNTY_HANDLE_INVALID) {
            setCurCmnty(cmntyHandle);
        }
    }
}
