package com.galmevo.lnkg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.history.SimHistory;
import com.galmevo.lnkg.data.ClibLnkgCmntyInfo;
import com.galmevo.lnkg.data.ClibLnkgManifest;
import com.galmevo.lnkg.data.ClibLnkgRule;
import com.galmevo.lnkg.data.ClibLnkgRuleInfo;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.data.ClibLnkgTemplate;
import com.galmevo.lnkg.data.ClibLnkgUserInfo;
import com.galmevo.lnkg.data.ClibWidgetInfo;
import com.galmevo.lnkg.data.LnkgInfo;
import com.galmevo.sim.SimCloud;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the linkage part of the native device library (tests and tries only): the rules and
 * scenes each home keeps in the cloud, as plain in-memory state. Rules are the JSON the app sends,
 * with an id, an enabled flag and the last run time; scenes are 24 slots, each bound to a scene
 * rule. Adding, editing, enabling, running and deleting change the home's rules and bump their
 * modify time; the library then tells the app as it would: 2102 (home info changed, the app reads
 * it again through jniUpdateCmnty), 2115/2112 (rule run or not), 2159/2160 (scene set), 2161/2162
 * (scene deleted), 2167/2168 (scene renamed). Panel and remoter keys are bound through panel rules
 * (module 0); {@link #pressKey} runs the rules bound to a key as the gateway would. Each run goes
 * to the home's linkage history (SimHistory.addRun). The manifests and templates are served by
 * {@link SimLnkgServer}, whose address the user info carries.
 */
public final class SimLinkage {
    /** Library events. */
    public static final int EV_CMNTY_INFO = 2102;
    public static final int EV_RULE_EXEC_FAIL = 2112;
    public static final int EV_RULE_EXEC_OK = 2115;
    public static final int EV_WIDGET = 2174;
    public static final int EV_SCENE_ADD_OK = 2159;
    public static final int EV_SCENE_ADD_FAIL = 2160;
    public static final int EV_SCENE_DEL_OK = 2161;
    public static final int EV_SCENE_DEL_FAIL = 2162;
    public static final int EV_SCENE_EDIT_OK = 2167;
    public static final int EV_SCENE_EDIT_FAIL = 2168;

    /** Scene slots of a home. */
    public static final int SCENE_SLOTS = 24;
    /** Module ids: panel rules and scene rules. */
    public static final int MODULE_PANEL = 0;
    public static final int MODULE_SCENE = 1879048191;

    /** Manifests and templates change only when the server's files do. */
    private static final int MANIFEST_TIME = 1700000000;

    /** One rule of a home. */
    public static final class Rule {
        public final int mId;
        public String mJson;
        public boolean mEnable = true;
        public int mLastExec;

        Rule(int id, String json) {
            mId = id;
            mJson = json;
        }

        public int moduleId() {
            return JSON.parseObject(mJson).getIntValue("module_id");
        }
    }

    /** One scene slot of a home. */
    public static final class Scene {
        public int mRuleId;
        public String mName;
        public int mTimestamp;
    }

    /** Linkage state of one home. */
    public static final class Home {
        public final Map<Integer, Rule> mRules = new LinkedHashMap<>();
        public final Scene[] mScenes = new Scene[SCENE_SLOTS];
        public int mModifyTime;
        /** Rules run, in order, for checks of what the gateway did. */
        public final List<Integer> mRunLog = new ArrayList<>();
        /** Serial number of the home's linkage master device, 0 for none. */
        public long mMasterSn;
    }

    private static SimLinkage sInstance;

    private final Map<Integer, Home> mHomes = new HashMap<>();
    private SimModel mModel;
    private int mNextRuleId = 0x100;
    private String mWidgetKey = "wk-" + Long.toHexString(System.nanoTime());

    private SimLinkage() {
        mModel = SimModel.get();
    }

    /** The linkage state lives as long as the device network; a new SimModel starts it afresh. */
    public static synchronized SimLinkage get() {
        if (sInstance == null || sInstance.mModel != SimModel.get()) {
            sInstance = new SimLinkage();
        }
        return sInstance;
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private void post(int event, int handle, int err) {
        mModel.post(event, handle, err);
    }

    /** The home by handle or id, if the signed-in account is a member of it. */
    private SimCloud.Home cloudHome(int handleOrId) {
        SimCloud.Home home = SimCloud.get().home(handleOrId);
        return home != null && SimCloud.get().myHomes().contains(home) ? home : null;
    }

    public synchronized Home home(int handleOrId) {
        SimCloud.Home cloud = cloudHome(handleOrId);
        if (cloud == null) {
            return null;
        }
        Home home = mHomes.get(cloud.mId);
        if (home == null) {
            home = new Home();
            mHomes.put(cloud.mId, home);
        }
        return home;
    }

    private void changed(int handleOrId) {
        SimCloud.Home cloud = cloudHome(handleOrId);
        Home home = home(handleOrId);
        if (cloud == null || home == null) {
            return;
        }
        // Modify time only grows, so the app re-parses every changed rule.
        home.mModifyTime = Math.max(home.mModifyTime + 1, now());
        post(EV_CMNTY_INFO, cloud.mHandle, 0);
    }

    /** Empties a home's rules, scenes and run log (a home as created); the library tells the app. */
    public synchronized void clearHome(int handleOrId) {
        Home home = home(handleOrId);
        if (home == null) {
            return;
        }
        home.mRules.clear();
        Arrays.fill(home.mScenes, null);
        home.mRunLog.clear();
        changed(handleOrId);
    }

    // ---------------------------------------------------------------- data the app reads

    /** jniUpdate: the user's manifests and templates, and every home of the session. */
    public synchronized int fill(LnkgInfo out) {
        SimLnkgServer server = SimLnkgServer.start();
        ClibLnkgUserInfo user = new ClibLnkgUserInfo();
        user.mUserId = SimCloud.get().user().mId;
        user.mTemplateManifest = manifest(server.url("manifest_v1.json"));
        user.mCustomManifest = manifest(server.url("manifest_v2.json"));
        user.mTemplate = new ClibLnkgTemplate();
        user.mTemplate.mModifyTime = MANIFEST_TIME;
        user.mTemplate.mUrls = new String[]{server.url("module_1.json")};
        out.mLnkgUserInfo = user;

        List<ClibLnkgCmntyInfo> infos = new ArrayList<>();
        for (SimCloud.Home cloud : SimCloud.get().myHomes()) {
            ClibLnkgCmntyInfo info = new ClibLnkgCmntyInfo();
            fill(cloud, info);
            infos.add(info);
        }
        out.mCmntyInfos = infos.toArray(new ClibLnkgCmntyInfo[0]);
        // the widget info of the session is ready too
        post(EV_WIDGET, 0, 0);
        return Clib.RS_OK;
    }

    /** jniUpdateManifestInfo. */
    public synchronized int fillManifests(ClibLnkgManifest template, ClibLnkgManifest custom) {
        SimLnkgServer server = SimLnkgServer.start();
        copy(manifest(server.url("manifest_v1.json")), template);
        copy(manifest(server.url("manifest_v2.json")), custom);
        return Clib.RS_OK;
    }

    private static void copy(ClibLnkgManifest from, ClibLnkgManifest to) {
        if (to != null) {
            to.mUrl = from.mUrl;
            to.mModifyTime = from.mModifyTime;
            to.mType = from.mType;
        }
    }

    private static ClibLnkgManifest manifest(String url) {
        ClibLnkgManifest manifest = new ClibLnkgManifest();
        manifest.mUrl = url;
        manifest.mModifyTime = MANIFEST_TIME;
        return manifest;
    }

    /** jniUpdateCmnty: the home's info, rules and scenes. */
    public synchronized int fillCmnty(int handle, ClibLnkgCmntyInfo out) {
        SimCloud.Home cloud = cloudHome(handle);
        if (cloud == null || out == null) {
            return Clib.RS_NOT_FOUND;
        }
        fill(cloud, out);
        return Clib.RS_OK;
    }

    private void fill(SimCloud.Home cloud, ClibLnkgCmntyInfo out) {
        Home home = home(cloud.mId);
        out.mHandle = cloud.mHandle;
        out.mId = cloud.mId;
        out.mName = cloud.mName;
        out.mIsOnline = mModel.isNetUp();
        ClibLnkgRuleInfo ruleInfo = new ClibLnkgRuleInfo();
        ruleInfo.mModifyTime = home.mModifyTime;
        List<ClibLnkgRule> rules = new ArrayList<>();
        for (Rule rule : home.mRules.values()) {
            ClibLnkgRule clib = new ClibLnkgRule();
            clib.mId = rule.mId;
            clib.mEnable = rule.mEnable;
            clib.mLastExecTime = rule.mLastExec;
            clib.rule = rule.mJson;
            rules.add(clib);
        }
        ruleInfo.mRules = rules.toArray(new ClibLnkgRule[0]);
        out.mRuleInfo = ruleInfo;
        ClibLnkgScene[] scenes = new ClibLnkgScene[SCENE_SLOTS];
        for (int i = 0; i < SCENE_SLOTS; i++) {
            Scene scene = home.mScenes[i];
            scenes[i] = new ClibLnkgScene(scene != null ? scene.mName : "", i);
            scenes[i].mIsValid = scene != null;
            scenes[i].mRuleId = scene != null ? scene.mRuleId : 0;
            scenes[i].mTimestamp = scene != null ? scene.mTimestamp : 0;
        }
        out.mScenes = scenes;
    }

    /** jniLnkgRuleQuery: the library answers with the home's info. */
    public synchronized int query(int handle) {
        SimCloud.Home cloud = cloudHome(handle);
        if (cloud == null) {
            return Clib.RS_NOT_FOUND;
        }
        post(EV_CMNTY_INFO, cloud.mHandle, 0);
        return Clib.RS_OK;
    }

    // ---------------------------------------------------------------- rules

    /** jniLnkgRuleAdd: ruleId 0 adds a rule, another id replaces that rule's JSON. */
    public synchronized int addOrEdit(int handle, int ruleId, String json) {
        Home home = home(handle);
        if (home == null) {
            return Clib.RS_NOT_FOUND;
        }
        if (!mModel.isNetUp()) {
            return Clib.RS_OFFLINE;
        }
        if (!isRuleJson(json)) {
            return Clib.RS_INVALID_PARAM;
        }
        if (ruleId == 0) {
            Rule rule = new Rule(mNextRuleId++, json);
            home.mRules.put(rule.mId, rule);
        } else {
            Rule rule = home.mRules.get(ruleId);
            if (rule == null) {
                return Clib.RS_NOT_FOUND;
            }
            rule.mJson = json;
        }
        changed(handle);
        return Clib.RS_OK;
    }

    /** A rule is a JSON object with a module id. */
    private static boolean isRuleJson(String json) {
        try {
            JSONObject object = JSON.parseObject(json);
            return object != null && object.containsKey("module_id");
        } catch (RuntimeException e) {
            return false;
        }
    }

    public synchronized int delete(int handle, int ruleId) {
        Home home = home(handle);
        if (home == null) {
            return Clib.RS_NOT_FOUND;
        }
        if (home.mRules.remove(ruleId) == null) {
            return Clib.RS_NOT_FOUND;
        }
        // A deleted scene rule also frees its slot.
        for (int i = 0; i < SCENE_SLOTS; i++) {
            if (home.mScenes[i] != null && home.mScenes[i].mRuleId == ruleId) {
                home.mScenes[i] = null;
            }
        }
        changed(handle);
        return Clib.RS_OK;
    }

    public synchronized int enable(int handle, int ruleId, boolean enable) {
        Home home = home(handle);
        Rule rule = home == null ? null : home.mRules.get(ruleId);
        if (rule == null) {
            return Clib.RS_NOT_FOUND;
        }
        rule.mEnable = enable;
        changed(handle);
        return Clib.RS_OK;
    }

    /**
     * jniLnkgRuleExec: an enabled rule runs (its last run time is set), a disabled one does not;
     * either way the result comes as 2115 or 2112.
     */
    public synchronized int exec(int handle, int ruleId) {
        SimCloud.Home cloud = cloudHome(handle);
        Home home = home(handle);
        if (cloud == null || home == null) {
            return Clib.RS_NOT_FOUND;
        }
        Rule rule = home.mRules.get(ruleId);
        if (rule == null || !rule.mEnable || !mModel.isNetUp()) {
            post(EV_RULE_EXEC_FAIL, cloud.mHandle, 0);
            return Clib.RS_OK;
        }
        run(cloud.mId, home, rule, null);
        post(EV_RULE_EXEC_OK, cloud.mHandle, 0);
        changed(handle);
        return Clib.RS_OK;
    }

    /** The rule runs, by hand or set off by another rule (a panel key's); the home's history keeps it. */
    private void run(int homeId, Home home, Rule rule, Rule trigger) {
        rule.mLastExec = now();
        home.mRunLog.add(rule.mId);
        JSONObject json = JSON.parseObject(rule.mJson);
        Object ifPart = trigger != null ? JSON.parseObject(trigger.mJson).get("if") : json.get("if");
        SimHistory.addRun(homeId, rule.mId, trigger == null, sns(ifPart), sns(json.get("then")));
    }

    /** The serial numbers a part of a rule names (sn, if_sn, master_sn, slave_sn). */
    private static long[] sns(Object part) {
        List<Long> sns = new ArrayList<>();
        collectSns(part, false, sns);
        long[] out = new long[sns.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = sns.get(i);
        }
        return out;
    }

    private static void collectSns(Object part, boolean isSn, List<Long> out) {
        if (part instanceof Number && isSn) {
            out.add(((Number) part).longValue());
        } else if (part instanceof JSONArray) {
            for (Object item : (JSONArray) part) {
                collectSns(item, isSn, out);
            }
        } else if (part instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) part).entrySet()) {
                collectSns(e.getValue(), isSn || e.getKey().endsWith("sn"), out);
            }
        }
    }

    public synchronized Rule rule(int handle, int ruleId) {
        Home home = home(handle);
        return home == null ? null : home.mRules.get(ruleId);
    }

    /**
     * A key of a scene panel or remoter (slave slaveSn) is pressed: the gateway runs the rules its
     * panel rule binds to that key.
     *
     * @return the rule ids run
     */
    public synchronized List<Integer> pressKey(int handle, long slaveSn, int keyId) {
        List<Integer> ran = new ArrayList<>();
        Home home = home(handle);
        if (home == null) {
            return ran;
        }
        for (Rule panel : new ArrayList<>(home.mRules.values())) {
            if (panel.moduleId() != MODULE_PANEL || !bindsKey(JSON.parseObject(panel.mJson), slaveSn, keyId)) {
                continue;
            }
            JSONArray thens = JSON.parseObject(panel.mJson).getJSONArray("then");
            JSONArray ids = thens == null || thens.isEmpty() ? null : thens.getJSONObject(0).getJSONArray("exec_rules");
            for (int i = 0; ids != null && i < ids.size(); i++) {
                Rule rule = home.mRules.get(ids.getInteger(i));
                if (rule != null && rule.mEnable) {
                    run(cloudHome(handle).mId, home, rule, panel);
                    ran.add(rule.mId);
                }
            }
        }
        if (!ran.isEmpty()) {
            changed(handle);
        }
        return ran;
    }

    /** The panel rule's trigger is key keyId of slave slaveSn. */
    private static boolean bindsKey(JSONObject panel, long slaveSn, int keyId) {
        JSONArray ifs = panel.getJSONArray("if");
        if (ifs == null || ifs.isEmpty()) {
            return false;
        }
        JSONObject trigger = ifs.getJSONObject(0);
        boolean keyMatch = false;
        JSONArray results = trigger.getJSONArray("if_result");
        for (int i = 0; results != null && i < results.size(); i++) {
            JSONObject cfg = results.getJSONObject(i);
            if ("key_pad".equals(cfg.getString("config_name")) && cfg.getIntValue("set_value") == keyId) {
                keyMatch = true;
            }
        }
        return keyMatch && String.valueOf(trigger.get("if_sn")).matches(".*\\b" + slaveSn + "\\b.*");
    }

    // ---------------------------------------------------------------- scenes

    /**
     * jniLnkgSceneSet: slot index (1-based) gets the scene rule json under name; an existing scene
     * rule (ruleId) is replaced.
     */
    public synchronized int setScene(int cmntyId, int index, int ruleId, String name, String json) {
        SimCloud.Home cloud = cloudHome(cmntyId);
        Home home = home(cmntyId);
        if (cloud == null || home == null) {
            return Clib.RS_NOT_FOUND;
        }
        if (index < 1 || index > SCENE_SLOTS || name == null || name.isEmpty() || !isRuleJson(json)) {
            post(EV_SCENE_ADD_FAIL, cloud.mHandle, 0);
            return Clib.RS_INVALID_PARAM;
        }
        Rule rule = ruleId != 0 ? home.mRules.get(ruleId) : null;
        if (rule == null) {
            rule = new Rule(mNextRuleId++, json);
            home.mRules.put(rule.mId, rule);
        } else {
            rule.mJson = json;
        }
        Scene scene = new Scene();
        scene.mRuleId = rule.mId;
        scene.mName = name;
        scene.mTimestamp = now();
        home.mScenes[index - 1] = scene;
        // the saved scene's rule id travels as the event's error (LnkgEventMapper passes it on)
        post(EV_SCENE_ADD_OK, cloud.mHandle, rule.mId);
        changed(cmntyId);
        return Clib.RS_OK;
    }

    public synchronized int deleteScene(int cmntyId, int index) {
        SimCloud.Home cloud = cloudHome(cmntyId);
        Home home = home(cmntyId);
        if (cloud == null || home == null) {
            return Clib.RS_NOT_FOUND;
        }
        Scene scene = index < 1 || index > SCENE_SLOTS ? null : home.mScenes[index - 1];
        if (scene == null) {
            post(EV_SCENE_DEL_FAIL, cloud.mHandle, 0);
            return Clib.RS_NOT_FOUND;
        }
        home.mScenes[index - 1] = null;
        home.mRules.remove(scene.mRuleId);
        post(EV_SCENE_DEL_OK, cloud.mHandle, 0);
        changed(cmntyId);
        return Clib.RS_OK;
    }

    public synchronized int renameScene(int cmntyId, int index, String name) {
        SimCloud.Home cloud = cloudHome(cmntyId);
        Home home = home(cmntyId);
        if (cloud == null || home == null) {
            return Clib.RS_NOT_FOUND;
        }
        Scene scene = index < 1 || index > SCENE_SLOTS ? null : home.mScenes[index - 1];
        if (scene == null || name == null || name.isEmpty()) {
            post(EV_SCENE_EDIT_FAIL, cloud.mHandle, 0);
            return Clib.RS_INVALID_PARAM;
        }
        scene.mName = name;
        post(EV_SCENE_EDIT_OK, cloud.mHandle, 0);
        changed(cmntyId);
        return Clib.RS_OK;
    }

    // ---------------------------------------------------------------- widget

    /** jniGetWidgetInfo: the widget server's address and this phone's key. */
    public synchronized int fillWidget(ClibWidgetInfo info) {
        if (info == null) {
            return Clib.RS_INVALID_PARAM;
        }
        info.mDoname = SimLnkgServer.start().hostAndPort();
        info.mKey = mWidgetKey;
        return Clib.RS_OK;
    }

    /** jniWidgetQuery: a new key is issued, the library says so with 2174. */
    public synchronized int renewWidgetKey() {
        mWidgetKey = "wk-" + Long.toHexString(System.nanoTime());
        post(EV_WIDGET, 0, 0);
        return Clib.RS_OK;
    }

    public synchronized String widgetKey() {
        return mWidgetKey;
    }

    /** Makes the phone's widget key stale, as when the server changed it. */
    public synchronized void expireWidgetKey() {
        mWidgetKey = "expired-" + mWidgetKey;
    }

    synchronized boolean isWidgetKey(String key) {
        return mWidgetKey.equals(key);
    }

    /** The valid scenes of a home for the widget: name, rule id, slot (1-based), time. */
    synchronized JSONArray widgetScenes(int homeId) {
        JSONArray list = new JSONArray();
        Home home = home(homeId);
        for (int i = 0; home != null && i < SCENE_SLOTS; i++) {
            Scene scene = home.mScenes[i];
            if (scene != null) {
                JSONObject item = new JSONObject();
                item.put("name", scene.mName);
                item.put("rule_id", scene.mRuleId);
                item.put("index", i + 1);
                item.put("ctime", scene.mTimestamp);
                list.add(item);
            }
        }
        return list;
    }
}
