/*
 * Holds the selection state of one template device, one device linked to a trigger device, or one
 * group under a master device. It writes that state into the linked template device when
 * putStatToModuleDev is called. The template device and the cached device API are transient, so
 * after deserialization setModuleDev must be called again before writing does anything.
 */
package com.galmevo.lnkg.ui.module.data;

import android.support.annotation.Nullable;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.lnkg.parse.LnkgRuleGroup;
import com.galmevo.lnkg.parse.LnkgTemplateDev;
import com.galmevo.lnkg.parse.LnkgTemplateRuleExecDev;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 模板选择页面设备属性选择的状态类
 */
public class CmtyTpDevSelect implements Serializable {
	// 设备序列号
	private long mSn;
	
	// 0 表示触发设备，否则为执行设备 if 对应于联动设备的序列号
	private long mMasterSn;
	
	private boolean mSelected;
	
	// 联动设备选中时, 对应的触发、执行设备的数据填充关系
	private transient LnkgTemplateDev mModuleDev;
	
	// 顶面图的存储地址
	private String mImgPath;
	
	// 缓存的API接口
	private transient BaseDev mDev;
	
	/**
	 * A non-zero group id makes this a group entry; the other constructors leave it at 0.
	 */
	private int mGroupId;
	private String mGroupName;
	
	public CmtyTpDevSelect(long devSn) {
		this.mSn = devSn;
	}
	
	public CmtyTpDevSelect(long ifSn, long thenSn) {
		this.mMasterSn = ifSn;
		this.mSn = thenSn;
	}
	
	public CmtyTpDevSelect(long ifSn, int groupId, String name) {
		this.mMasterSn = ifSn;
		this.mGroupId = groupId;
		this.mGroupName = name;
	}
	
	public String getImgPath() {
		return mImgPath;
	}
	
	public void setImgPath(String imgPath) {
		this.mImgPath = imgPath;
	}
	
	public boolean isSelected() {
		return mSelected;
	}
	
	public void setSelect(boolean selected) {
		this.mSelected = selected;
	}
	
	public long getDevSn() {
		return mSn;
	}
	
	public void setModuleDev(LnkgTemplateDev dev) {
		this.mModuleDev = dev;
	}
	
	public int getGroupId() {
		return mGroupId;
	}
	
	public String getGroupName() {
		return mGroupName;
	}
	
	/**
	 * 说明：检索当前填充数据到联动数据里
	 */
	public void putStatToModuleDev() {
		// Selected entries are added and unselected ones removed: groups through the executor's
		// rule groups, linked devices as a (master, sn) pair, and trigger devices as (sn, 0).
		if (mModuleDev == null) {
			return;
		}
		
		if (isSelected()) {
			if (isGroup()) {
				setGroupIdToMoudle(true);
			} else {
				if (mMasterSn != 0) {
					mModuleDev.addDevSn(mMasterSn, mSn);
				} else {
					mModuleDev.addDevSn(mSn, 0);
				}
			}
		} else {
			if (isGroup()) {
				setGroupIdToMoudle(false);
			} else {
				if (mMasterSn != 0) {
					mModuleDev.removeDevSn(mMasterSn, mSn);
				} else {
					mModuleDev.removeDevSn(mSn, 0);
				}
			}
		}
	}
	
	public void setDev(BaseDev dev) {
		this.mDev = dev;
	}
	
	/**
	 * Looked up once from the API factory by serial number and then cached; this may return null.
	 */
	@Nullable
	public BaseDev getDev() {
		if (mDev == null) {
			mDev = UiShareData.sApiFactory.getDev(mSn);
		}
		return mDev;
	}
	
	/**
	 * 说明：设置分组ID到联动设备数据对象里
	 * @param isAdd 添加还是删除
	 */
	private void setGroupIdToMoudle(boolean isAdd) {
		// Group ids are stored only on executor devices; for any other template device nothing
		// changes.
		if (!(mModuleDev instanceof LnkgTemplateRuleExecDev)) {
			return;
		}
		
		LnkgTemplateRuleExecDev exeDev = (LnkgTemplateRuleExecDev) mModuleDev;
		// A null list is replaced with a new one, and setRuleGroup below stores that new list.
		ArrayList<LnkgRuleGroup> rgs = (ArrayList<LnkgRuleGroup>) exeDev.getRuleGroup();
		if (rgs == null) {
			rgs = new ArrayList<>();
		}
		LnkgRuleGroup rg = null;
		for (LnkgRuleGroup ele : rgs) {
			if (ele.getMcbGwSn() == mMasterSn) {
				rg = ele;
				break;
			}
		}
		// Creates a rule group for this master serial number when none matches, so adding a group
		// id always has a target.
		if (rg == null) {
			rg = new LnkgRuleGroup();
			rgs.add(rg);
			rg.setMcbGwSn(mMasterSn);
		}
		if (isAdd) {
			rg.addGroupId(mGroupId);
		} else {
			rg.removeGroupId(mGroupId);
		}
		
		// 如果当前的网关没有任何执行组，则移除
		if (!rg.hasGroupId()) {
			// A group that has no ids left is dropped, so the list never keeps empty entries for a
			// master device.
			rgs.remove(rg);
		}
		
		exeDev.setRuleGroup(rgs);
	}
	
	/**
	 * Group entries are recognised only by a non-zero group id; a group id of 0 counts as a plain
	 * device.
	 */
	public boolean isGroup() {
		return mGroupId != 0;
	}
}
