/*
 * Exposes community (home) operations on top of the shared CmntyDataManager, which is obtained by
 * casting ShareData.sDataManager. A community object is built from the ClibCmnty that the manager
 * returns for a handle. Its getters read that held object, and its changes are sent as
 * CmntyUserInfo native calls whose codes pass through KitRs.clibRsMap. The user object keeps the
 * user name and id it was given and reads other user data from the manager or sPrivProvider on
 * each call. Device lookups turn the manager's DevInfoInterface entries into BaseDev through
 * createDevInterface and keep only BaseDev instances.
 */
package com.galmevo.community.api;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DevApiFactory;
import com.galmevo.base.api.MultSetDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.community.data.ClibCmnty;
import com.galmevo.community.data.ClibCmntyHomeHis;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.data.ClibCmntyMember;
import com.galmevo.community.data.ClibServerNotify;
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.community.event.CmntyDataManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>家庭API</p>
 * 家庭相关方法都在此。
 */
public class CmntyApiFactory extends DevApiFactory {
	/**
	 * 获取当前家庭句柄
	 * @return
	 */
	public int getCurCmntyHandle() {
		return getCmntyDataManager().getCurCmntyHandle();
	}

	/**
	 * 获取当前家庭ID
	 * @return
	 */
	public int getCurCmntyId() {
		return getCmntyDataManager().getCmntyId();
	}

	/**
	 * 设置当前家庭
	 * @param handle 家庭句柄
	 * @return
	 */
	public int setCurCmnty(int handle) {
		return getCmntyDataManager().setCurCmnty(handle);
	}
	
	/**
	 * 通过绑定的设备句柄设置当前家庭
	 * @param devHandle 绑定到家庭下的设备句柄
	 * @return
	 */
	public int setCurCmntyByDev(int devHandle) {
		return getCmntyDataManager().setCurCmntyByDev(devHandle);
	}

	/**
	 * 获取当前家庭对象
	 * @return 家庭对象/空 当前家庭ID非法
	 */
	public CmntyInterface getCmntyInterface(){
		// Returns null when the manager has no community for the current handle, because the
		// private lookup returns null whenever cloneCmnty does.
		return getCmntyInterface(getCurCmntyHandle());
	}
	
	/**
	 * 通过指定家庭句柄获取家庭对象
	 * @param cmntyHandle 家庭句柄
	 * @return
	 */
	public CmntyInterface getCmntyInterfacebyHandle(int cmntyHandle){
		return getCmntyInterface(cmntyHandle);
	}

	/**
	 * 获取用户、联动规则提供接口
	 * @return
	 */
	public CmntyUserInterface getLnkgInterface() {
		// Name and id are read once here and kept by the returned object, so a later change in the
		// manager does not alter getUserName or getUserId on an object already handed out.
		return new CmntyUserInterfaceImp(getCmntyDataManager().getUserName(), getCmntyDataManager().getUserId());
	}

	private CmntyInterface getCmntyInterface(int cmntyHandle) {
		// A null result, for example for an unknown handle, gives null to the caller instead of a
		// wrapper.
		ClibCmnty cloneHome = getCmntyDataManager().cloneCmnty(cmntyHandle);
		if (cloneHome != null) {
			return new CmntyInterfaceImp(cloneHome);
		}
		return null;
	}
	
	protected CmntyDataManager getCmntyDataManager(){
		// If sDataManager is null the cast yields null and every caller throws
		// NullPointerException; a manager of another type throws ClassCastException here.
		return (CmntyDataManager) ShareData.sDataManager;
	}
	
	/**
	 * The wrapper holds the community object it was built with and never fetches it again, so its
	 * getters show that object's state, not newer manager data.
	 */
	private class CmntyInterfaceImp implements CmntyInterface{
		private ClibCmnty mCmnty;
		public CmntyInterfaceImp(ClibCmnty cloneCmnty){
			mCmnty = cloneCmnty;
		}
		
		@Override
		public int getHandle() {
			return mCmnty.mHandle;
		}

		@Override
		public int getId() {
			return mCmnty.mId;
		}
		
		@Override
		public boolean isOnline() {
			return mCmnty.isOnline();
		}
		
		@Override
		public String getName() {
			return mCmnty.getName();
		}

		@Override
		public int editName(String name) {
			return KitRs.clibRsMap(CmntyUserInfo.jniCmntyNameEdit(getHandle(), getId(), name));
		}

		@Override
		public int requestShareCode() {
			return KitRs.clibRsMap(CmntyUserInfo.jniCmntyShareCodeReq(getHandle(), getId()));
		}

		@Override
		public String getShareCode() {
			return mCmnty.getShareCode();
		}

		@Override
		public int joinAnotherCmnty(String shareCode, String pwd) {
			return KitRs.clibRsMap(CmntyUserInfo.jniCmntyJoin(getHandle(), getId(), shareCode, pwd));
		}

		@Override
		public ClibCmntyMember getMyMemberInfo() {
			// Matches members by the manager's current user id and returns a clone of the first
			// match. It returns null when there are no members or no match; if cloning fails, the
			// loop goes on to later entries.
			int myId = getCmntyDataManager().getUserId();
			if (mCmnty.mMembers != null) {
				for (ClibCmntyMember member : mCmnty.mMembers) {
					if (member.mId == myId) {
						try {
							return member.clone();
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
							Log.Community.e("clone not support for class :ClibCmntyMember");
						}
					}
				}
			}
			return null;
		}

		@Override
		public List<ClibCmntyMember> getMembers() {
			// The returned list is new, so callers may change it without touching the array, but
			// it holds the same member objects, unlike the clone from getMyMemberInfo.
			List<ClibCmntyMember> clones = new ArrayList<ClibCmntyMember>();
			if (mCmnty.mMembers != null) {
				Collections.addAll(clones, mCmnty.mMembers);
			}
			return clones;
		}

		@Override
		public List<ClibCmntyHomeHis> getHomeHis() {
			List<ClibCmntyHomeHis> clones = new ArrayList<ClibCmntyHomeHis>();
			if(mCmnty.mHomeHis != null){
				Collections.addAll(clones, mCmnty.mHomeHis);
			}
			return clones;
		}

		@Override
		public int editMember(int memberId, int roleId, String name) {
			return KitRs.clibRsMap(CmntyUserInfo.jniCmntyMemberEdit(getHandle(), getId(), memberId, roleId, name));
		}

		@Override
		public int delMember(int memberId) {
			return KitRs.clibRsMap(CmntyUserInfo.jniCmntyMemberDel(getHandle(), getId(), memberId));
		}

		@Override
		public int addLabel(ClibCmntyLabel label) {
			// Only labels with id 0 may be added; a non-zero id returns -15 without any native
			// call. editLabel sends an existing id through the same native setter.
			if (!(label.getId() == 0)) {
				return -15;
			}
			// Label calls pass only the community id, while member and name calls pass both handle
			// and id.
			return KitRs.clibRsMap(CmntyUserInfo.jniCmntySetLabel(mCmnty.mId, label.mId, label.mName, label.mSns));
		}

		@Override
		public int editLabel(ClibCmntyLabel label) {
			return KitRs.clibRsMap(CmntyUserInfo.jniCmntySetLabel(mCmnty.mId, label.getId(), label.getName(), label.mSns));
		}

		@Override
		public int delLabel(ClibCmntyLabel label) {
			return KitRs.clibRsMap(CmntyUserInfo.jniCmntyDelLable(mCmnty.mId, label.getId()));
		}

		@Override
		public List<ClibCmntyLabel> getLabels() {
			return mCmnty.getLabels();
		}
		
		@Override
		public List<BaseDev> getLabelDevs(ClibCmntyLabel label) {
			List<BaseDev> devs = new ArrayList<BaseDev>();
			// Serial numbers that sApiFactory cannot resolve, or that resolve to an unauthorized
			// device, are skipped, so the result can be shorter than the label's serial list.
			for (long sn : label.getDevsSn()) {
				BaseDev dev = UiShareData.sApiFactory.getDev(sn);
				if (dev != null && dev.isAuthorized()) {
					devs.add(dev);
				}
			}
			return devs;
		}

		@Override
		public int bindDevToLable(long sn, List<ClibCmntyLabel> labels) {
			// An empty list returns -15 before any native call.
			if (labels.size() == 0) {
				return -15;
			}
			short labelIds[] = new short[labels.size()];
			
			for (int i = 0; i < labels.size(); i++) {
				// Ids are narrowed to short, so only values from -32768 to 32767 keep their value;
				// for example, 70000 becomes 4464.
				labelIds[i] = (short) labels.get(i).getId() ;
			}
			return KitRs.clibRsMap(CmntyUserInfo.jniCmntyBindDevLabel(mCmnty.mId, sn, labelIds));
		}

		@Override
		public boolean hasLabel(BaseDev dev) {
			// This check comes before the serial number is read, so a MultSetDev is never looked
			// up in any label.
			if( dev instanceof MultSetDev ) {
				// 多路设置子路无标签
				return false;
			}

			long sn = dev.getSn();

			// Returns true on the first label whose serial array contains the device's serial
			// number, and false when no label does or there are no labels.
			for (ClibCmntyLabel label : getLabels()) {
				if(SysUtils.Arrays.isInLongArray(sn, label.mSns)) {
					return true;
				}
			}

			return false;
		}

		@Override
		public String[] getDictKeys() {
			// Returns exactly one key, made from this community's id.
			return new String[] { DictUtils.getDefaultKey(getId()) };
		}

		@Override
		public int getDictValidNum() {
			return 0;
		}
	}

	// 获取所有设备
	public List<BaseDev> getDevsByCmntyHandle(int cmntyHandle) {
		// The result is never null: a null or empty manager list gives an empty list, and null
		// entries or interfaces that are not BaseDev are skipped.
		List<DevInfoInterface> devs = getCmntyDataManager().cloneAllInfoInterface(cmntyHandle);

		List<BaseDev> result = new ArrayList<BaseDev>();
		if (devs == null || devs.isEmpty()) {
			return result;
		}

		// 创建BaseDev类型并返回
		for (DevInfoInterface di : devs) {
			if (di != null) {
				DevInterface devInterface = di.createDevInterface();

				if (devInterface instanceof BaseDev) {
					result.add((BaseDev) devInterface);
				}
			}
		}
		return result;
	}

	public BaseDev getDevByCmntyHandle(int cmntyHandle, int devHandle) {
		// The two overloads differ only in the second parameter type, a handle as int or a serial
		// number as long; an int argument selects this one, and a long selects the serial lookup.
		DevInfoInterface devInfo = getCmntyDataManager().cloneInfoInterface(cmntyHandle, devHandle);
		if (devInfo != null) {
			DevInterface devInterface = devInfo.createDevInterface();
			if (devInterface instanceof BaseDev) {
				return (BaseDev) devInterface;
			}
		}
		return null;
	}

	public BaseDev getDevByCmntyHandle(int cmntyHandle, long sn) {
		DevInfoInterface devInfo = getCmntyDataManager().cloneInfoInterface(cmntyHandle, sn);
		if (devInfo != null) {
			DevInterface devInterface = devInfo.createDevInterface();
			if (devInterface instanceof BaseDev) {
				return (BaseDev) devInterface;
			}
		}
		return null;
	}

	/**
	 * 获取所有用户提供方法接口实现
	 */
	private class CmntyUserInterfaceImp implements CmntyUserInterface{
		/**
		 * Both fields are fixed at construction from the manager's values at that moment.
		 */
		private int mUserId;
		private String mUserName;
		public CmntyUserInterfaceImp(String userName, int userId) {
			mUserName = userName;
			mUserId = userId;
		}

		@Override
		public int getCurCmntyHandle(){
			return getCmntyDataManager().getCurCmntyHandle();
		}

		@Override
		public int setCurCmnty(int cmntyHandle){
			return getCmntyDataManager().setCurCmnty(cmntyHandle);
		}		

		@Override
		public List<CmntyUiInfo> getCmntyList(){
			return getCmntyDataManager().getAllCmntyUiInfo();
		}
		
		@Override
		public String getUserName() {
			return mUserName;
		}

		@Override
		public String getUserNickName() {
			return getCmntyDataManager().getUserNickName();
		}
		
		@Override
		public String getUserPhoneNum() {
			// Phone number and email come from sPrivProvider, not from the community manager.
			return UiShareData.sPrivProvider.getUserPhoneNum();
		}

		@Override
		public boolean isWeakUser() {
			return getCmntyDataManager().isWeakUser();
		}

		@Override
		public byte getRoldId() {
			return getCmntyDataManager().getRoldId();
		}
		
		@Override
		public int getUserId() {
			return mUserId;
		}
		
		@Override
		public String getEmail() {
			return UiShareData.sPrivProvider.getBoundEmail();
		}

		@Override
		public int createCmnty(String name) {
			return KitRs.clibRsMap(CmntyUserInfo.jniCmntyCreate(name));
		}

		@Override
		public int createCmntyWithType(String name, byte type) {
			// Sends the current UI language, mapped through LanguageMap, together with the type;
			// createCmnty sends only the name.
			return KitRs.clibRsMap(CmntyUserInfo.jniCmntyCreateWithType(name, 
					CmntyUserInfo.LanguageMap(ShareData.sLanguageManager.getCurLanguage()), type));
		}

		@Override
		public int delCmnty(int cmntyHandle) {
			// The community id is looked up from the handle at call time and sent with it.
			return KitRs.clibRsMap(CmntyUserInfo.jniCmntyDel(cmntyHandle, 
					getCmntyDataManager().getCmntyId(cmntyHandle)));
		}

		@Override
		@Deprecated
		public int createUser(String name, String password) {
			return KitRs.clibRsMap(CmntyUserInfo.jniUserCreate(name, password));
		}
		
		@Override
		public int createUser(String name, String password, String extData) {
			return KitRs.clibRsMap(CmntyUserInfo.jniUserCreateExt(name, password, extData));
		}

		@Override
		public int loginUser(String name, String pwd) {
			return KitRs.clibRsMap(CmntyUserInfo.jniUserLogin(name, pwd));
		}

		@Override
		public int reloginUser() {
			return KitRs.clibRsMap(CmntyUserInfo.jniUserRelogin());
		}

		@Override
		public int logoutUser(String name) {
			return KitRs.clibRsMap(CmntyUserInfo.jniUserLogout(name));
		}

		@Override
		public int modifyUserPwd(String oldPwd, String newPwd) {
			return KitRs.clibRsMap(CmntyUserInfo.jniUserModifyPwd(oldPwd, newPwd));
		}

		@Override
		public boolean verifyUserPwd(String name, String pwd) {
			// The native boolean is returned as is, not mapped through KitRs.
			return CmntyUserInfo.jniUserPwdVerify(name, pwd);
		}

		@Override
		public ClibServerNotify getServerNotify() {
			ClibServerNotify notify = new ClibServerNotify();
			// The native call fills the new object, using the JNI form of its class name; its
			// return value is not checked and the object is returned either way.
			CmntyUserInfo.jniGetServerNotify(notify, JniUtil.toJniClassName(ClibServerNotify.class.getName()));
			return notify;
		}

		@Override
		public int modifyUserNickName(String nickName) {
			return KitRs.clibRsMap(CmntyUserInfo.jniUserModifyNickName(nickName));
		}

		@Override
		public int modifyUserRoleId(byte roleId) {
			return KitRs.clibRsMap(CmntyUserInfo.jniUserModifyRole(roleId));
		}

		@Override
		public int setApprovalEnable(int cmntyHandle, boolean enable) {
			return KitRs.clibRsMap(CmntyUserInfo.jniCmtyApproval(cmntyHandle, enable));
		}

		@Override
		public boolean getApprovalEnable(int cmntyHandle) {
			return getCmntyDataManager().getApprovalEnable(cmntyHandle);
		}

		@Override
		public int setMemberLevel(int cmntyHandle, int memberId, int levelId, byte permission, byte roleId,
				@NonNull String name) {
			return KitRs.clibRsMap(CmntyUserInfo.jniCmtyEditLevel(cmntyHandle, memberId, levelId, permission, roleId, name));
		}

		@Override
		public List<BaseDev> getEmergencyWarningDevs() {
			// The manager's list and its entries are used without null checks; only BaseDev
			// instances are kept.
			List<DevInfoInterface> devs = getCmntyDataManager().cloneEmergencyWarningInfoInterface();

			List<BaseDev> result = new ArrayList<BaseDev>();
			// 创建BaseDev类型并返回
			for (DevInfoInterface di : devs) {
				DevInterface iDev = di.createDevInterface();
				if (iDev instanceof BaseDev) {
					result.add((BaseDev) iDev);
				}
			}
			return result;
		}

		@Override
		public int getCmntyHandleByDev(int devHandle) {
			return getCmntyDataManager().getCmntyHandleByDev(devHandle);
		}
	}

}
