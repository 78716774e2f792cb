/*
 * Keeps the list of device-info objects and a map of device state by handle. updateDevInfo
 * refreshes a known entry or builds a new one from a native digest. It then collects cached type
 * data for the device and its children and merges them into the shared record manager, dispatching
 * event 18 when the records change. Each entry is locked on its own while it is read or updated.
 * The clone methods hand out copies rather than the live objects. Deletion sends the native delete
 * first, then drops the entry from the list, the local user database and the records.
 */
package com.galmevo.wukit.dev;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.DataManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.bs_logic.BusinessUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DevDataManager extends DataManager {
	/**
	 * A copy-on-write list lets the loops below iterate over a snapshot while other threads add or
	 * remove entries. Each entry is locked separately.
	 */
	protected List<DevInfoInterface> mWifiDevInfos;
	/**
	 * Written only when a state update returns 0, so a failed update keeps the previous state.
	 */
	protected Map<Integer, DevStateInfo> mStatInfos;
	
	public DevDataManager() {
		this.mWifiDevInfos = new CopyOnWriteArrayList<DevInfoInterface>();
		this.mStatInfos = new ConcurrentHashMap<Integer, DevStateInfo>();
	}
	
	@Override
	public int updateDevInfo(int handle) {
		// A handle that is already known is refreshed in place. Otherwise a new entry is built
		// further down.
		DevInfoInterface dii = findCareHandleInfo(handle);
		if (dii != null) {
			int stateOrType;
			List<DevAppliTypeData> appliTypeDatas = null;

			// The lock is held across the native update so readers that lock the same entry never
			// see it half-filled.
			synchronized (dii) {
				int infoUpdate = dii.jniUpdate(handle);
				// 更新了信息后, 有的设备会判断到设备类型变化, 返回 ERROR_TYPE
				stateOrType = infoUpdate;

				// On -12 the entry is replaced: the old object is removed and a new one is built
				// from the same digest. If building fails, the result becomes -2 and dii becomes
				// null; the old entry stays removed, and the 0 check below is skipped.
				if (infoUpdate == -12) {
					// 类型变化后, 重新进行类型查询, 然后更新设备信息.
					mWifiDevInfos.remove(dii);

					DevInfoInterface devInfo = createDevinfo(dii.getDigest());
					if (devInfo != null) {
						infoUpdate = devInfo.jniUpdate(handle);
						stateOrType = infoUpdate;
						if (devInfo.hasEmergencyInfo()) {
							ShareData.sDataManager.addEmergencyDev(devInfo.getHandle());
						}
						mWifiDevInfos.add(devInfo);
					} else {
						infoUpdate = -2;
						stateOrType = infoUpdate;
					}
					dii = devInfo;
				}

				if (infoUpdate == 0) {
					// 获取自身与子设备的数据缓存信息
					appliTypeDatas = getDevAppliTypeDatas(dii, handle);
					ShareData.sLocalDBManager.updateNickName(dii);
				}
			}

			if (appliTypeDatas != null) {
				updateRecordData(appliTypeDatas);
			}

			return stateOrType;
		}
		
		// An unknown handle that is not of the Wi-Fi device type returns -22 without any native
		// call.
		if (BsLogicUtils.Business.getHandleType(handle) != BusinessUtil.HANDLE_TYPE.TYPE_WIFI_DEV) {
			return -22;
		}
		
		ClibDevDigest digest = Clib.jniGetDevDigest(handle);
		if (digest != null) {
			// -2 stays the result when no info object can be built from the digest. The entry
			// joins the list only when its first update returns 0.
			int error = -2;
			dii = createDevinfo(digest);
			if (dii != null) {
				error = dii.jniUpdate(handle);
				if (error == 0) {
					// 获取自身与子设备的数据缓存信息
					updateRecordData(getDevAppliTypeDatas(dii, handle));

					ShareData.sLocalDBManager.addFullUser(dii);
					mWifiDevInfos.add(dii);
				}
			}
			return error;
		}
		return -2;
	}

	@Override
	public int updateDevAuthorize(int handle) {
		return updateDevInfo(handle);
	}
	
	@Override
	public int updateDevStatInfo(int handle) {
		DevStateInfo statInfo = new DevStateInfo();
		// A fresh DevStateInfo is filled by native code on every call.
		int error = KitRs.clibRsMap(Clib.jniUpdateDevStat(handle, JniUtil.toJniClassName(DevStateInfo.class.getName()), statInfo));
		if (error == 0) {
			mStatInfos.put(handle, statInfo);
		}
		return error;
	}
	
	@Override
	public DevStateInfo getDevStatInfo(int handle) {
		return mStatInfos.get(handle);
	}

	@Override
	public boolean isOnline(int handle) {
		for (DevInfoInterface dii : mWifiDevInfos) {
			synchronized (dii) {
				DevInfoInterface info = dii.getInfoInterface(handle);
				if (info != null) {
					return info.isOnline();
				}
			}
		}
		return false;
	}

	@Override
	public byte getWifiDevDisplayState(int handle) {
		for (DevInfoInterface dii : mWifiDevInfos) {
			synchronized (dii) {
				if (dii.getHandle() == handle) {
					// Assumes that the entry matched here is a WifiDevInfo.
					WifiDevInfo devInfo = (WifiDevInfo) dii;
					byte state = devInfo.getDisplayState();
					if (state == 5) {
						// A display state of 5 is replaced by 2 when the device is online and 4
						// when it is offline. Any other state is returned as is.
						return (byte) (devInfo.isOnline() ? 2 : 4);
					}
					return state;
				}
			}
		}
		// 5 is returned when no entry has this handle.
		return 5;
	}

	@Override
	public List<WifiDevInfo> cloneWIfiInfoInterfaces() {
		List<WifiDevInfo> clones = new ArrayList<WifiDevInfo>();
		for (DevInfoInterface dii : mWifiDevInfos) {
			synchronized (dii) {
				clones.add((WifiDevInfo) dii.clone());
			}
		}
		return clones;
	}

	@Override
	public List<DevInfoInterface> cloneBranchInfoInterfaces(String branchId) {
		List<DevInfoInterface> clones = new ArrayList<DevInfoInterface>();
		for (DevInfoInterface di : mWifiDevInfos) {
			synchronized (di) {
				List<DevInfoInterface> dis = di.getInfoInterfaces();
				for (DevInfoInterface _di : dis) {
					// A device interface is created for each sub-device just to read its branch
					// id.
					if (_di.createDevInterface().branchId().equals(branchId)) {
						clones.add(_di.clone());
					}
				}
			}
		}
		return clones;
	}

	@Override
	public List<DevInfoInterface> cloneInfoInterfaces(DevFilter filter) {
		List<DevInfoInterface> clones = new ArrayList<DevInfoInterface>();
		for (DevInfoInterface di : mWifiDevInfos) {
			synchronized (di) {
				List<DevInfoInterface> dis = di.getInfoInterfaces();
				for (DevInfoInterface _di : dis) {
					if (filter.isMyDev(_di.getDigest())) {
						clones.add(_di.clone());
					}
				}
			}
		}
		return clones;
	}

	@Override
	public List<DevInfoInterface> cloneAllInfoInterface() {
		List<DevInfoInterface> tempDis = new ArrayList<DevInfoInterface>();
		for (DevInfoInterface dii : mWifiDevInfos) {
			synchronized (dii) {
				// Each top entry is cloned before it is flattened into sub-devices. The loop below
				// then offers each item to the earlier answers through mergeDevInfo. For example,
				// for [A, B, C] where A accepts B, the result is [A, C]. Both info classes shown
				// here always refuse to merge.
				tempDis.addAll(dii.clone().getInfoInterfaces());
			}
		}

		List<DevInfoInterface> answers = new ArrayList<DevInfoInterface>();
		for (DevInfoInterface di1 : tempDis) {
			boolean isAlone = true;
			for (DevInfoInterface di2 : answers) {
				if (di2.mergeDevInfo(di1)) {
					isAlone = false;
					break;
				}
			}
			if (isAlone) {
				answers.add(di1);
			}
		}

		return answers;
	}

	@Override
	public DevInfoInterface cloneInfoInterface(int handle) {
		DevInfoInterface cloneDevInfo;
		for (DevInfoInterface dii : mWifiDevInfos) {
			synchronized (dii) {
				// The lookup runs under the top entry's lock, and the clone runs under the found
				// object's lock. The first match ends the loop.
				cloneDevInfo = dii.getInfoInterface(handle);
			}

			if (cloneDevInfo != null) {
				synchronized (cloneDevInfo) {
					return cloneDevInfo.clone();
				}
			}
		}
		return null;
	}

	@Override
	public DevInfoInterface cloneInfoInterface(long sn) {
		DevInfoInterface cloneDevInfo;
		for (DevInfoInterface dii : mWifiDevInfos) {
			synchronized (dii) {
				cloneDevInfo = dii.getInfoInterface(sn);
			}

			if (cloneDevInfo != null) {
				synchronized (cloneDevInfo) {
					return cloneDevInfo.clone();
				}
			}
		}
		return null;
	}

	@NonNull
	@Override
	public List<DevInfoInterface> cloneGroupMasters() {
		List<DevInfoInterface> answers = new ArrayList<>();
		for (DevInfoInterface dii : mWifiDevInfos) {
			synchronized (dii) {
				if (dii.hasGroup()) {
					answers.add(dii.clone());
				}
			}
		}
		return answers;
	}

	@Override
	public int addWifiDev(long sn, String name) {
		// The serial is sent as a decimal string. The local database is written only after the
		// native call returns 0.
		int error = KitRs.clibRsMap(Clib.jniAddWifiDev(String.valueOf(sn), name));
		if (error == 0) {
			ShareData.sLocalDBManager.addSimpleUser(sn, name);
		}
		return error;
	}

	@Override
	public int modifyAddWifiDev(int handle, String name) {
		DevInfoInterface dii = findWifiDevInfo(handle);
		if (dii == null) {
			// Returns -15 for an unknown handle without calling native code.
			return -15;
		}
		
		int error = KitRs.clibRsMap(Clib.jniModifyAddWifiDev(handle, name));
		if (error == 0) {
			ShareData.sLocalDBManager.addSimpleUser(dii.getSn(), name);
		}
		return error;
	}

	@Override
	public int delWifiDev(long sn) {
		DevInfoInterface dii = findWifiDevInfo(sn);
		return doDelWifiDev(dii);
	}

	@Override
	public int delWifiDev(int handle) {
		DevInfoInterface dii = findWifiDevInfo(handle);
		return doDelWifiDev(dii);
	}

	@Override
	public boolean isContainWifiInfo(long sn) {
		for (DevInfoInterface dii : mWifiDevInfos) {
			// Unlike the lookups below, this check reads the serial without locking the entry.
			if (dii.getSn() == sn) {
				return true;
			}
		}
		return false;
	}

	@Override
	public @Nullable DevRecordData getRecordTypeData() {
		return new DevRecordData(ShareData.sDataRecordManager);
	}

	protected void clearRecordData() {
		ShareData.sDataRecordManager.clear();
	}

	protected void clearDevList() {
		mWifiDevInfos.clear();
	}

	protected void removeDevInfo(DevInfoInterface dii) {
		if (null == dii) {
			return;
		}

		// The entry leaves the list first. Its serial is then read under its lock and used to drop
		// the database user and the cached records.
		mWifiDevInfos.remove(dii);

		long sn;
		synchronized (dii) {
			sn = dii.getSn();
		}

		ShareData.sLocalDBManager.deleteUser(sn);
		ShareData.sDataRecordManager.remove(sn);
	}

	protected int doDelWifiDev(DevInfoInterface dii) {
		int error = delWifiDevCmd(dii);

		if (error == 0) {
			removeDevInfo(dii);
		}
		return error;
	}

	protected int delWifiDevCmd(DevInfoInterface dii) {
		if (dii == null) {
			// Returns -5 when the serial or handle matched no entry, so doDelWifiDev removes
			// nothing.
			return -5;
		}

		int handle;
		synchronized (dii) {
			handle = dii.getHandle();
		}
		return KitRs.clibRsMap(Clib.jniDelWifiDev(handle));
	}
	
	public DevInfoInterface findCareHandleInfo(int handle) {
		for (DevInfoInterface dii : mWifiDevInfos) {
			synchronized (dii) {
				// Returns the first entry whose isCareHandle accepts the handle. For the two info
				// classes shown, that means an entry whose own handle is equal to it.
				if (dii.isCareHandle(handle)) {
					return dii;
				}
			}
		}
		return null;
	}

	protected DevInfoInterface findWifiDevInfo(long sn) {
		for (DevInfoInterface dii : mWifiDevInfos) {
			synchronized (dii) {
				if (dii.getSn() == sn) {
					return dii;
				}
			}
		}
		return null;
	}
	
	protected DevInfoInterface findWifiDevInfo(int handle) {
		for (DevInfoInterface dii : mWifiDevInfos) {
			synchronized (dii) {
				if (dii.getHandle() == handle) {
					return dii;
				}
			}
		}
		return null;
	}
    
    @NonNull
    protected List<DevAppliTypeData> getDevAppliTypeDatas(@NonNull DevInfoInterface devInfoInterface, int handle) {
		List<DevAppliTypeData> appliTypeDatas = new ArrayList<>();

		// When the handle is the top device's own, data is built for every sub-device it lists.
		// Otherwise only the sub-device with that handle is used. Every item carries the top
		// device's serial as its master serial. An item is dropped when the record manager returns
		// null or when the device set neither value.
		if (devInfoInterface.getHandle() == handle) {
			List<DevInfoInterface> devInfoInterfaces = devInfoInterface.getInfoInterfaces();
			if (devInfoInterfaces != null && devInfoInterfaces.size() > 0) {
				for (DevInfoInterface _devInterface : devInfoInterfaces) {
					DevAppliTypeData appliTypeData = ShareData.sDataRecordManager.createTypeData(_devInterface.getDevAppliType(),
							devInfoInterface.getSn(), _devInterface);

					if (appliTypeData == null) {
						continue;
					}

					_devInterface.getDevAppliTypeData(appliTypeData);
					if (appliTypeData.isValid()) {
						appliTypeDatas.add(appliTypeData);
					}
				}
			}
		} else {
			DevInfoInterface _devInterface = devInfoInterface.getInfoInterface(handle);
			DevAppliTypeData appliTypeData = ShareData.sDataRecordManager.createTypeData(_devInterface.getDevAppliType(),
					devInfoInterface.getSn(), _devInterface);

			if (appliTypeData != null) {
				_devInterface.getDevAppliTypeData(appliTypeData);
				if (appliTypeData.isValid()) {
					appliTypeDatas.add(appliTypeData);
				}
			}
		}

		return appliTypeDatas;
	}

	protected void setRecordData(@NonNull List<DevAppliTypeData> appliTypeDatas) {
    	// All records are replaced, and event 18 is sent every time. updateRecordData below sends
    	// it only when the update reports a change.
    	clearRecordData();

		for (DevAppliTypeData typeData : appliTypeDatas) {
			ShareData.sDataRecordManager.update(typeData);
		}

		ShareData.sKitEventDispatcher.dispatchEvent(18, 0, 0);
	}

	protected void updateRecordData(@NonNull List<DevAppliTypeData> appliTypeDatas) {
		if (ShareData.sDataRecordManager.update(appliTypeDatas)) {
			ShareData.sKitEventDispatcher.dispatchEvent(18, 0, 0);
		}
	}
	
	protected List<DevInfoInterface> arrangeDevInfos() {
		List<DevInfoInterface> devInterfaces = new ArrayList<DevInfoInterface>();
		// This method locks the list itself rather than each entry. A device with slaves is
		// replaced by the sub-devices it lists.
		synchronized (mWifiDevInfos) {
			for (DevInfoInterface di : mWifiDevInfos) {
				if (di.hasSlave()) {
					List<DevInfoInterface> subInfos = di.getInfoInterfaces();
					devInterfaces.addAll(subInfos);
				} else {
					devInterfaces.add(di);
				}
			}
		}
		
		return devInterfaces;
	}
}
