/*
 * Models the "if" part of a linkage rule: a list of trigger devices, an and/or relation and an
 * optional duration in seconds, all mapped by fastjson. Its checker first checks its own keys,
 * then checks each trigger object through LnkgRuleTrigDev.checkJson. Any result short of perfect
 * collapses to FAILED. The relation is kept as a boolean, but on output a list of zero or one
 * trigger is always written as "and". removeInvalidSn passes the cleanup on to every trigger.
 */
package com.galmevo.lnkg.parse;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

// 联动规则触发控制(If判断)
public class LnkgRuleIfCondition implements Serializable {
	public static final String RELATION_AND = "and";
	public static final String RELATION_OR = "or";
	public static final String KEY_TRIGGER_RELATION = "trigger_relation";
	public static final String KEY_TRIGGER_DURATION = "trigger_duration";
	public static final String KEY_TRIGGERS = "triggers";

	private boolean mRelationAny;                       // 是否为 "或" 关系, false表示 "与" 关系
	private Integer mTriggerDuration;                   // 触发持续时间, 单位：秒
	private ArrayList<LnkgRuleTrigDev> mTriggers;       // 触发设备信息列表

	private static JsonChecker sJsonChecker = new JsonChecker(); // 规则触发设备Json检查器
	private static class JsonChecker extends JsonCompatibleChecker{
		JsonChecker(){
	        Collections.addAll(mKeys, new String[]{
	            	KEY_TRIGGER_RELATION,
	            	KEY_TRIGGER_DURATION,
	            	KEY_TRIGGERS,
	        });
	     }
		@Override
		protected Result check(JSONObject object, Set<String> cmpKeys) {
			// Any result other than PERFECT, including IGNORABLE, becomes FAILED, so an ignorable
			// mismatch also rejects the whole condition.
			if (super.check(object, cmpKeys) != Result.PERFECT) {
				return Result.FAILED;
			}

			// A missing triggers array passes. Otherwise every element must check PERFECT, and the
			// first failure ends the loop.
			final JSONArray triggers = object.getJSONArray(KEY_TRIGGERS);
			if (triggers != null) {
				for (int i = 0; i < triggers.size(); i++) {
					if (LnkgRuleTrigDev.checkJson(triggers.getJSONObject(i), cmpKeys) != Result.PERFECT) {
						return Result.FAILED;
					}
				}
			}

			return Result.PERFECT;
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

	@JSONField(name = KEY_TRIGGER_RELATION)
	public void setTriggerRelation(String relation) {
		// A string other than "and" or "or" leaves the flag as it was, which is false (and) by
		// default.
		if(relation.equals(RELATION_AND)) {
			mRelationAny = false;
		}else if(relation.equals(RELATION_OR)) {
			mRelationAny = true;
		}
	}
	
	@JSONField(name = KEY_TRIGGER_RELATION)
	public String getTriggerRelation() {
		// With no triggers or a single one, "and" is written whatever the flag holds. For example,
		// flag true with one trigger still serializes as "and". With two or more triggers, the
		// flag decides.
		if(SysUtils.Arrays.isEmpty(mTriggers) || mTriggers.size() == 1) {
			return RELATION_AND;
		}else {
			return mRelationAny ? RELATION_OR : RELATION_AND;
		}
	}

	// 是否为 or 的关系
	@JSONField(serialize = false)
	public boolean getRelationFlag(){
		// Returns the raw flag, unlike getTriggerRelation, which forces "and" for fewer than two
		// triggers.
		return mRelationAny;
	}
	
	@JSONField(name = KEY_TRIGGERS)
	public void setTriggers(ArrayList<LnkgRuleTrigDev> triggers) {
		// Copies the incoming list so that later changes by the caller do not reach this object.
		mTriggers = new ArrayList<>();
		mTriggers.addAll(triggers);
	}

	// 添加触发设备
	@JSONField(serialize = false)
	public void addTriggers(@NonNull LnkgRuleTrigDev... trigs) {
		if (mTriggers == null) {
			mTriggers = new ArrayList<>();
		}

		// Appends to any triggers already set, creating the list on first use.
		mTriggers.addAll(Arrays.asList(trigs));
	}
	
	@JSONField(name = KEY_TRIGGERS)
	public ArrayList<LnkgRuleTrigDev> getTriggers() {
		return mTriggers;
	}

	@JSONField(name = KEY_TRIGGER_DURATION)
	public void setTriggerDuration(Integer duration) {
		mTriggerDuration = duration;
	}

	@JSONField(name = KEY_TRIGGER_DURATION)
	public Integer getTriggerDuration() {
		return mTriggerDuration;
	}

	@JSONField(serialize = false)
	public int getTriggerDurationSecond() {
		// A missing duration counts as 0 seconds.
		return mTriggerDuration == null ? 0 : mTriggerDuration;
	}

	// 移除无效的sn
	@JSONField(serialize = false)
	void removeInvalidSn() {
		// Nothing to clean when there are no triggers.
		if (SysUtils.Arrays.isEmpty(mTriggers)) {
			return;
		}

		for (LnkgRuleTrigDev trigger : mTriggers) {
			trigger.removeInvalidSn();
		}
	}
}
