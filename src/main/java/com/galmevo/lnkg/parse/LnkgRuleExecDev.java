/*
 * Models one "then" (execution) device of a linkage rule for fastjson, adding a list of breaker
 * groups and a maximum line count to the base device fields. fastjson fills the group list through
 * setMcbGroup and reads it back through getMcbGroup. Code can also merge groups one at a time with
 * addMcbGroup. The line count is written only when the device id equals the single-live-wire id. A
 * shared static checker holds the accepted JSON keys, and checkJson delegates to it.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

// 联动执行设备信息(Then)
public class LnkgRuleExecDev extends LnkgRuleDev {
	// 解析前的json对象的key
	public static final String KEY_GROUP = "group";
	public static final String KEY_TRIGGER_RELATION = "trigger_relation";
	public static final String KEY_SLF_LINE_MAX_COUNT = "line_count_max";
	
	// 单火线设备的设备ID
	private static final String SLF_DEVICE_ID = "single_line_fire";
	
	/**
	 * Null until setMcbGroup or addMcbGroup runs, so every reader must handle null.
	 */
	private ArrayList<LnkgRuleGroup> mMcbGroup;	    // 漏电保护器组信息列表
	private int mSlfLineCountMax;                   // 最大线路路数

	private static JsonChecker sJsonChecker = new JsonChecker(); // 执行设备json检查器
	private static class JsonChecker extends JsonCompatibleChecker{
		JsonChecker(){
	        // Adds the keys a then-device object may carry to the inherited mKeys set that check
	        // works from.
	        Collections.addAll(mKeys, new String[]{
	        		"device",
	        		"configs",
	        		"sn",
	        		KEY_GROUP,
	        		KEY_SLF_LINE_MAX_COUNT,
	        		LnkgRuleTrigDev.KEY_TRIGGER_RELATION
	        });
	     }
	}

	 /**
	 * JSON兼容性检查
	 * 
	 * @param object   委托JSON对象
	 * @param cmpKeys  被兼容的KEY列表
	 *
	 * @return 兼容判断结果
	 * @see JsonCompatibleChecker.Result#PERFECT all compatible
	 * @see JsonCompatibleChecker.Result#IGNORABLE ignorable, have incompatible key-value, but can be ignored
	 * @see JsonCompatibleChecker.Result#FAILED error, have incompatible key-value, and cannot be ignored
	 * */
	static JsonCompatibleChecker.Result checkJson(JSONObject object, Set<String> cmpKeys){
		return sJsonChecker.check(object, cmpKeys);
	}

	@JSONField(name = KEY_GROUP)
	public void setMcbGroup(ArrayList<LnkgRuleGroup> group) {
		// Always replaces the list with a fresh one, so later changes to the caller's list are not
		// seen here. A null or empty input leaves an empty list, not null.
		mMcbGroup = new ArrayList<>();
		if (!SysUtils.Arrays.isEmpty(group)) {
			mMcbGroup.addAll(group);
		}
	}

	@JSONField(name = KEY_GROUP)
	public ArrayList<LnkgRuleGroup> getMcbGroup() {
		// An empty list is returned as null, so fastjson leaves the group key out instead of
		// writing an empty array.
		if (null != mMcbGroup && !mMcbGroup.isEmpty()) {
			return mMcbGroup;
		}
		return null;
	}

	@JSONField(name = KEY_SLF_LINE_MAX_COUNT)
	public void setSlfLineCountMax(int count) {
		mSlfLineCountMax = count;
	}

	@JSONField(name = KEY_SLF_LINE_MAX_COUNT)
	public Integer getSlfLineCountMax() {
		// Hides the count for every device except the single-live-wire one, even if a count was
		// parsed or set.
		if (!isSlfDevice()) {
			return null;
		}
		return mSlfLineCountMax;
	}

	@JSONField(serialize = false)
	public boolean isSlfDevice() {
		// A null device id compares as not equal, so such a device is not single-live-wire.
		return SLF_DEVICE_ID.equals(getDevId());
	}

	// 添加一个漏电开关组
	@JSONField(serialize = false)
	public void addMcbGroup(long sn, int gid) {
		if (mMcbGroup == null) {
			mMcbGroup = new ArrayList<>();
		}

		boolean isFound = false;
		// Merges by gateway SN and stops at the first match. For example, adding (sn 5, gid 2)
		// when a group for SN 5 holds [1] yields [1, 2]. An SN not yet present appends a new group
		// (5, [2]).
		for (LnkgRuleGroup group : mMcbGroup) {
			if (group.getMcbGwSn() == sn) {
				group.addGroupId(gid);
				isFound = true;
				break;
			}
		}

		if (!isFound) {
			mMcbGroup.add(new LnkgRuleGroup(sn, gid));
		}
	}
}
