/*
 * Holds one breaker gateway SN and its list of group ids, mapped to "gwsn" and "gid".
 * LnkgRuleExecDev.addMcbGroup creates these objects and calls addGroupId to merge ids. The id list
 * stays null until a constructor with ids, setGroupId or addGroupId fills it, so the readers here
 * check for null.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.CloneUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * description: 联动漏电开关组对象
 */

public class LnkgRuleGroup implements Serializable{
	static final long serialVersionUID = CloneUtil.serialVersionUID();
	public static final String KEY_GROUP_ID = "gid";
	public static final String KEY_GW_SN = "gwsn";
	
	private ArrayList<Integer> mGroupId;  // 漏电保护器开关组ID列表
	private long mMcbGwSn;                // 漏电保护器网关SN
	
	public LnkgRuleGroup(){
	}
	
	public LnkgRuleGroup(long gwsn, int...gids){
		mMcbGwSn = gwsn;
		
		// When called with no ids, the list stays null and hasGroupId reports false.
		if (null != gids && 0 < gids.length){
			mGroupId = new ArrayList<>();
			mGroupId.addAll(SysUtils.Arrays.asList(gids));
		}
	}

	@JSONField(name = KEY_GW_SN)
	public void setMcbGwSn(Long sn) {
		mMcbGwSn = sn;
	}
	
	@JSONField(name = KEY_GW_SN)
	public Long getMcbGwSn() {
		return mMcbGwSn;
	}
	
	@JSONField(name = KEY_GROUP_ID)
	public void setGroupId(ArrayList<Integer> group) {
		mGroupId = new ArrayList<>();
		mGroupId.addAll(group);
	}
	
	@JSONField(name = KEY_GROUP_ID)
	public ArrayList<Integer> getGroupId() {
		return mGroupId;
	}

	@JSONField(serialize = false)
	public void addGroupId(int gid) {
		if (mGroupId == null) {
			mGroupId = new ArrayList<>();
		}

		// Keeps ids unique: adding 3 twice leaves a single 3.
		if (!mGroupId.contains(gid)) {
			mGroupId.add(gid);
		}
	}

	// 删除一个组ID
	@JSONField(serialize = false)
	public void removeGroupId(int gid) {
		if (mGroupId != null) {
			// Boxing with Integer.valueOf makes this remove by value. Calling remove with an int
			// would remove by index instead.
			mGroupId.remove(Integer.valueOf(gid));
		}
	}

	// 检查是否包含该组ID
	@JSONField(serialize = false)
	public boolean containGroupId(int gid) {
		return mGroupId != null && mGroupId.contains(gid);
	}

	// 判断是否含有组ID
	@JSONField(serialize = false)
	public boolean hasGroupId() {
		return mGroupId != null && mGroupId.size() > 0;
	}
}
