package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * description: 联动执行的情景模式列表
 */
public class LnkgScene implements LnkgRuleAction {
	public static final String KEY_SCENE = "exec_scenes";
	
	private ArrayList<Integer> mExecScenes; // 执行情景模式列表

	private static JsonChecker sJsonChecker = new JsonChecker(); // Json检查器
	private static class JsonChecker extends JsonCompatibleChecker{
		JsonChecker(){
	        // "exec_scenes" is the only key this action accepts.
	        Collections.addAll(mKeys, new String[]{
	        		KEY_SCENE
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
	 * @see JsonCompatibleChecker.Result#PERFECT  : all compatible
	 * @see JsonCompatibleChecker.Result#IGNORABLE: ignorable, have incompatible key-value, but can be ignored
	 * @see JsonCompatibleChecker.Result#FAILED   : error, have incompatible key-value, and cannot be ignored
	 * */
	static JsonCompatibleChecker.Result checkJson(JSONObject object, Set<String> cmpKeys){
		return sJsonChecker.check(object, cmpKeys);
	}

	@JSONField(name = KEY_SCENE)
	public void setExecScenes(ArrayList<Integer> scenes) {
		// Null or empty input stores an empty list, never null, so "exec_scenes" is written as an
		// empty array instead of being left out.
		mExecScenes = new ArrayList<>();
		if (!SysUtils.Arrays.isEmpty(scenes)){
			mExecScenes.addAll(scenes);
		}

	}
	
	@JSONField(name = KEY_SCENE)
	public ArrayList<Integer> getExecScenes() {
		// Null until setExecScenes is called.
		return mExecScenes;
	}
}
