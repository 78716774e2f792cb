/*
 * Holds the id, name, raw JSON and compatibility result that templates share, and orders templates
 * by ascending id.
 */
package com.galmevo.lnkg.parse;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class LnkgTemplateBase implements Comparable<LnkgTemplateBase>, Serializable {

    protected static final String KEY_MODULE_ID = "module_id";

    protected int mModuleId;

    protected String mName;

    private String mJson;

    /**
     * Starts as PERFECT, so only an explicit setCompatibleResult lowers it.
     */
    private JsonCompatibleChecker.Result mCompatibleResult = JsonCompatibleChecker.Result.PERFECT; // 是否有未知配置项

    /** 情景id */
    @JSONField(serialize = false)
    public int getModuleId() {
        return mModuleId;
    }

    /** 情景id */
    @JSONField(name = KEY_MODULE_ID)
    public void setModuleId(int moduleId) {
        mModuleId = moduleId;
    }

    @JSONField(serialize = false)
    public void putJson(String json) {
        mJson = json;
    }

    @JSONField(serialize = false)
    public String getJson() {
        return mJson;
    }

    /** 设置兼容性结果 */
    @JSONField(serialize = false)
    public void setCompatibleResult(JsonCompatibleChecker.Result result) {
        mCompatibleResult = result;
    }

    /** 获取情景的版本兼容性 */
    @JSONField(serialize = false)
    JsonCompatibleChecker.Result getCompatibleResult() {
        return mCompatibleResult;
    }

    @JSONField(serialize = false)
    @Override
    public int compareTo(@NonNull LnkgTemplateBase moduleBase) {
        // Uses explicit comparisons rather than subtraction; equal ids give 0.
        if (mModuleId > moduleBase.mModuleId) {
            return 1;
        } else if (mModuleId < moduleBase.mModuleId) {
            return -1;
        } else {
            return 0;
        }
    }
}
