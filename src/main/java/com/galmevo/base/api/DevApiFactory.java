/*
 * Maps device-management calls onto the shared data manager in ShareData.sDataManager and turns
 * the info objects it returns into device objects via createDevInterface. Add, modify and delete
 * calls pass the manager's int result straight through. Single lookups return null when the
 * manager has no info or the created interface is not a BaseDev. The list methods return a new
 * list, empty when there is nothing to show. getBranchDevs refills a branch prototype, then prunes
 * duplicates.
 */
package com.galmevo.base.api;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.ProbeDevInfo;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * @ingroup WUFactory
 * @brief 设备操作接口工厂
 * @details 封装所有与设备操作相关的接口
 */
public class DevApiFactory extends ApiFactory {

    /**
     * Final, so subclasses cannot replace this pass-through. The handle and PIN go to the manager
     * unchanged, and its int result comes back unchanged.
     */
    public final int modifyAddDev(int handle, String PIN) {
        return ShareData.sDataManager.modifyAddWifiDev(handle, PIN);
    }


    @Override
    public int addDev(long sn, String psw) {
        return ShareData.sDataManager.addWifiDev(sn, psw);
    }

    @Override
    public int delDev(int handle) {
        return ShareData.sDataManager.delWifiDev(handle);
    }

    @Override
    public int delDev(long sn) {
        return ShareData.sDataManager.delWifiDev(sn);
    }

    @Override
    public BaseDev getDev(int handle) {
        // There are two null exits: no info for this handle, or an info whose device interface is
        // not a BaseDev.
        DevInfoInterface mDevInfoInterface = ShareData.sDataManager.cloneInfoInterface(handle);
        if(mDevInfoInterface != null) {
            DevInterface result = mDevInfoInterface.createDevInterface();
            if(result instanceof BaseDev) {
                return (BaseDev) result;
            }
        }
        return null;
    }

    @Override
    public BaseDev getDev(long sn) {
        DevInfoInterface mDevInfoInterface = ShareData.sDataManager.cloneInfoInterface(sn);
        if(mDevInfoInterface != null) {
            DevInterface result = mDevInfoInterface.createDevInterface();
            if(result instanceof BaseDev) {
                return (BaseDev) result;
            }
        }
        return null;
    }

    @Override
    public Master tryGetMaster(BaseDev dev) {
        // Anything that is not a Slave, including null, gives null. For a slave, the master is
        // resolved through the handle the slave stores.
        if(dev instanceof Slave) {
            Slave slave = (Slave) dev;
            return (Master) getDev(slave.getMasterHandle());
        }
        return null;
    }

    @Override
    public List<WifiDev> getWifiDevs() {
        List<WifiDevInfo> mWifiDevsInfo = ShareData.sDataManager.cloneWIfiInfoInterfaces();
        List<WifiDev> result = new ArrayList<WifiDev>();
        // A null or empty source list falls to the else branch. Both branches return the same
        // list, so callers never get null.
        if(mWifiDevsInfo != null && !mWifiDevsInfo.isEmpty()) {
            for(WifiDevInfo di : mWifiDevsInfo) {
                if(di != null) {
                    // Null entries are skipped. The cast relies on a WifiDevInfo producing a
                    // WifiDev.
                    result.add((WifiDev)di.createDevInterface());
                }
            }
            return result;
        } else {
            return result;
        }
    }

    @Override
    public List<BaseDev> getDevs() {
        List<DevInfoInterface> mDevsInfo = ShareData.sDataManager.cloneAllInfoInterface();
        List<BaseDev> result = new ArrayList<BaseDev>();
        // Entries whose interface is not a BaseDev are dropped silently rather than failing the
        // whole list.
        if(mDevsInfo != null && !mDevsInfo.isEmpty()) {
            for(DevInfoInterface di : mDevsInfo) {
                if(di != null) {
                    DevInterface dp = di.createDevInterface();
                    if(dp instanceof BaseDev) {
                        result.add((BaseDev) dp);
                    }
                }
            }
            return result;
        } else {
            return result;
        }
    }

	@Override
	public List<ProbeDev> getProbeDevs() {
		List<ProbeDev> result = new ArrayList<ProbeDev>();
		List<ProbeDevInfo> mProbeDevInfos = ShareData.sDataManager.
				getProbeInfo();
		// Each probe info is wrapped in a new ProbeDev. That ProbeDev keeps the info and, when
		// possible, delegates its name and icons to a device built from it.
		for (ProbeDevInfo probeDevInfo : mProbeDevInfos) {
			result.add(new ProbeDev(probeDevInfo));
		}
		return result;
	}

    @Override
    public List<GroupMaster> getGroupMasters() {
        List<GroupMaster> result = new ArrayList<GroupMaster>();
        List<DevInfoInterface> mGroupMasterInfos = ShareData.sDataManager.
                cloneGroupMasters();
        // A null from the manager yields an empty list. Otherwise only interfaces that are
        // GroupMaster instances are kept.
        if (mGroupMasterInfos == null) {
            return result;
        }
        for (DevInfoInterface mInfoInterface : mGroupMasterInfos) {
            DevInterface mIf = mInfoInterface.createDevInterface();
            if (mIf instanceof GroupMaster) {
                result.add((GroupMaster) mIf);
            }
        }
        return result;
    }

    @Override
    public BranchDev getBranchDevs(String id) {
        // An id with no prototype gives null rather than an empty branch.
        BranchDev result = getBranchPrototype(id);
        if(result == null) {
            return null;
        }
        // Emptied before refilling, so devices from an earlier fill of this same object are not
        // carried over.
        result.clear();
		if (id.equals(ProbeBranchDev.sBranchId)) {
			List<ProbeDevInfo> mProbeDevInfos = ShareData.sDataManager.
					getProbeInfo();
			for (ProbeDevInfo probeDevInfo : mProbeDevInfos) {
				// Probe entries whose serial also has wifi info are skipped. Example: probe
				// serials {100, 200}, with wifi info only for 200, leaves just 100 in the branch.
				if (!ShareData.sDataManager.isContainWifiInfo(probeDevInfo.
						getSn())) {
					result.addDev(new ProbeDev(probeDevInfo));
					continue;
				}
			}
		} else {
			List<DevInfoInterface> mDevsInfo =
					ShareData.sDataManager.
							cloneBranchInfoInterfaces(id);
			for (DevInfoInterface di : mDevsInfo) {
				DevInterface dp = di.createDevInterface();
				if (dp instanceof BaseDev) {
					result.addDev((BaseDev) dp);
				}
			}
		}
        // Duplicate pruning runs after either kind of fill.
        result.removeDupDev();
        return result;
    }

}
