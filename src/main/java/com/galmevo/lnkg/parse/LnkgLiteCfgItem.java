/*
 * Holds a host-side linkage configuration item: an icon, a description and a list of config
 * entries, bound from 'icon', 'desc' and 'configs'. All getters are excluded from serialization,
 * so writing it with fastjson emits none of these fields. Its checker rejects unknown keys and
 * validates each config entry through LnkgCfgItemBase. mergeManifestInfo turns the icon name into
 * a path under the manifest's icon directory.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * <p>IFTTT主机端联动配置项[主机端配置管理]</p>
 */
public class LnkgLiteCfgItem implements Serializable {
    private static JsonChecker sJsonChecker = new JsonChecker();

    /**
     * 图标路径
     */
    public static final String KEY_ICON = "icon";
    /**
     * 配置项介绍
     */
    public static final String KEY_DESC = "desc";
    /**
     * 配置
     */
    public static final String KEY_CONFIGS = "configs";

    /** 图标 */
    private String mIcon;
    /** 说明文字 */
    private String mDesc;
    /** 配置 */
    private ArrayList<LnkgCfgItemBase> mConfigs;

    static JsonCompatibleChecker.Result checkJson(JSONObject obj, Set<String> acceptKeys) {
        return sJsonChecker.check(obj, acceptKeys);
    }

    @JSONField(serialize = false)
    public String getIcon() {
        return mIcon;
    }

    @JSONField(name = KEY_ICON)
    public void setIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    @JSONField(serialize = false)
    public String getDesc() {
        return mDesc;
    }

    @JSONField(name = KEY_DESC)
    public void setDesc(String mDesc) {
        this.mDesc = mDesc;
    }

    @JSONField(serialize = false)
    public ArrayList<LnkgCfgItemBase> getConfigs() {
        return mConfigs;
    }

    @JSONField(name = KEY_CONFIGS)
    public void setConfigs(ArrayList<LnkgCfgItemBase> mConfigs) {
        this.mConfigs = mConfigs;
    }

    @JSONField(serialize = false)
    void mergeManifestInfo(LnkgManifestV2 manifest) {
        // 合并图标路径
        if (mIcon != null) {
            // Each call prefixes again: 'a.png' becomes '<dir>/a.png' after one call and
            // '<dir>/<dir>/a.png' after two. A null icon stays null.
            mIcon = manifest.getIconPath() + File.separator + mIcon;
        }
    }

    /********************************************** JSON Compatible Checker *********************************************/
    private static class JsonChecker extends JsonCompatibleChecker {
        JsonChecker() {
            Collections.addAll(mKeys, KEY_ICON, KEY_DESC, KEY_CONFIGS);
        }

        @Override
        protected Result check(JSONObject object, Set<String> accept) {
            // Only unknown keys are tested at this level before the configs array.
            if (hasUnknownKey(object, accept)) {
                return Result.FAILED;
            }

            if (checkConfigs(object.getJSONArray(KEY_CONFIGS), accept) != Result.PERFECT) {
                return Result.FAILED;
            }

            return Result.PERFECT;
        }

        private Result checkConfigs(JSONArray jarr, Set<String> accept) {
            // A missing configs array passes.
            if (jarr == null) {
                return Result.PERFECT;
            }

            JSONObject jobj;
            for (int i=0; i<jarr.size(); i++) {
                jobj = jarr.getJSONObject(i);
                // Every entry must check PERFECT; the first failing entry fails the whole item.
                if (LnkgCfgItemBase.check(jobj, accept) != Result.PERFECT) {
                    return Result.FAILED;
                }
            }

            return Result.PERFECT;
        }
    }
}
