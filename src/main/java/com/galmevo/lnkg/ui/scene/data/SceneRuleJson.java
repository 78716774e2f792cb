/*
 * Builds a scene rule as a fastjson JSONObject. The constructor presets the module id and rule
 * version 2, and the setters store the module name and the "then" action array under fixed keys.
 * Being a map, a later setModuleId or put with the same key replaces the preset value.
 */
package com.galmevo.lnkg.ui.scene.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * <p>场景规则 JSON</p>
 */
public class SceneRuleJson extends JSONObject {
    private final static int    RULE_VERSION_V2 = 2;
    // 模块来源 ID
    private final static int    SCENE_MODULE_ID = 0x6FFF_FFFF;
    // 模块 key
    private final static String KEY_MODULE_ID   = "module_id";
    private final static String KEY_MODULE_NAME = "module_name";
    private final static String KEY_RULE_VER    = "rule_version";
    private final static String KEY_THEN        = "then";

    public SceneRuleJson() {
        super();
        setModuleId(SCENE_MODULE_ID);
        setRuleVersionAsV2();
    }

    public void setModuleId(int moduleId) {
        put(KEY_MODULE_ID, moduleId);
    }
    public void setModuleName(String moduleName) {
        put(KEY_MODULE_NAME, moduleName);
    }
    public void setRuleVersionAsV2() {
        put(KEY_RULE_VER, RULE_VERSION_V2);
    }
    public void setThen(JSONArray actions) {
        put(KEY_THEN, actions);
    }
    public JSONArray getThen() {
        return getJSONArray(KEY_THEN);
    }
}
