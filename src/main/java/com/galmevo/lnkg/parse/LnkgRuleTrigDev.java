package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.Set;

// 联动规则触发控制(if判断)设备
public class LnkgRuleTrigDev extends LnkgRuleDev {
	public static final String RELATION_AND = "and";
	public static final String RELATION_OR = "or";
	public static final String KEY_TRIGGER_RELATION = "trigger_relation";

	private boolean mRelationAny;  // 是否为 "或" 关系, false表示 "与" 关系
	
	private static JsonChecker sJsonChecker = new JsonChecker(); // 规则触发设备json检查器
	private static class JsonChecker extends JsonCompatibleChecker{
		JsonChecker(){
	        // These are the only keys accepted on a trigger device object.
	        Collections.addAll(mKeys, new String[]{
	            	KEY_TRIGGER_RELATION,
	            	"device",
	            	"configs",
	            	"sn"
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

	@JSONField(name = KEY_TRIGGER_RELATION)
	public void setTriggerRelation(String relation){
		// relation must not be null. Unknown values keep the previous flag.
		if(relation.equals(RELATION_AND)) {
			mRelationAny = false;
		}else if(relation.equals(RELATION_OR)) {
			mRelationAny = true;
		}
	}
	
	@JSONField(name = KEY_TRIGGER_RELATION)
	public String getTriggerRelation() {
		// 未选择多设备序列号时，不序列化此关系
		if (!isSeltMulDevSns()) {
			return null;
		}
		return mRelationAny ? RELATION_OR : RELATION_AND;
	}

	// 是否为 or 的关系
	@JSONField(serialize = false)
	public boolean getRelationFlag(){
		// Returns the stored flag even when getTriggerRelation hides it.
		return mRelationAny;
	}
}
