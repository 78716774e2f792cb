/*
 * A THEN action that delays execution by a number of seconds, bound to the 'delay' JSON key. Its
 * checker lists only that key.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.Set;

/**
 * <p>规则延时</p>
 *
 * {@link LnkgRuleAction} 实现类<br>
 * 主要用于规则THEN执行, 提供执行延时功能<br>
 * {
 *      "delay": 60
 * }
 */
public class LnkgDelay implements LnkgRuleAction {
    /**
     * 延时时间
     */
    public static final String KEY_DELAY = "delay";

    private static JsonChecker sJsonChecker = new JsonChecker();

    /**
     * 执行延时, 单位(秒)
     */
    private int mDelaySeconds;

    /**
     * Called by the custom rule checker to test whether a then element is a delay.
     */
    static JsonCompatibleChecker.Result checkJson(JSONObject obj, Set<String> acceptKeys) {
        return sJsonChecker.check(obj, acceptKeys);
    }

    @JSONField(name = KEY_DELAY)
    public void setDelay(int delayTime) {
        this.mDelaySeconds = delayTime;
    }

    @JSONField(name = KEY_DELAY)
    public int getDelay() {
        return mDelaySeconds;
    }


    /********************************************** JSON Compatible Checker *********************************************/
    private static class JsonChecker extends JsonCompatibleChecker {
        JsonChecker() {
            Collections.addAll(mKeys, KEY_DELAY);
        }
    }
}
