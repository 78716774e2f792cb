/*
 * Validates and binds a version 1 linkage manifest from JSON, and offers lookups over its global,
 * common and per-device config lists. parseManifest parses the text, lets the nested checker cut
 * rejected entries and emptied arrays out of the parsed JSON, and only then has fastjson build the
 * object through the name-annotated setters, which turn each array element into a config or device
 * item. Static helpers classify device ids, and getCategory answers through the V2 manifest held
 * in LnkgShareData's memory cache rather than through this object.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LnkgManifestV1 {
    private String mFileVersion;
    private String mMinVersion;
    /**
     * Protected so the V2 subclass can fill these lists with its own item types; each stays null
     * when its key is absent from the JSON, because its setter is then never called.
     */
    protected ArrayList<LnkgManifestCfgItemV1> mGlobalCfgs;
    protected ArrayList<LnkgManifestCfgItemV1> mDevCommCfgs;
    protected ArrayList<LnkgManifestDevV1> mLnkgDevs;

    public static final int CATEGORY_SECURITY = 0;
    public static final int CATEGORY_ENVIRONMENT = 1;
    public static final int CATEGORY_TIMER = 2;
    public static final int CATEGORY_OTHER = 3;
    public static final int CATEGORY_INVALID = -1;


    public static final String KEY_FILE_VERSION = "file_version";
    public static final String KEY_MIN_VERSION = "min_android_version";
    public static final String KEY_IOS_MIN_VERSION = "min_iphone_version";
    public static final String KEY_GLOBAL_CONFIG = "global_config";
    public static final String KEY_DEV_COMM_CONFIG = "dev_comm_ctrl_list";
    public static final String KEY_DEV_CONFIGS = "dev_ctrl_list";

    private static JsonChecker sJsonChecker = new JsonChecker();

    public static LnkgManifestV1 parseManifest(String mf) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(mf);
            // The check may delete rejected items, or whole arrays left empty, from jsonObject
            // before binding; only a combined FAILED result stops the parse.
            if (sJsonChecker.check(jsonObject, null) == JsonCompatibleChecker.Result.FAILED) {
                Log.Community.e("check manifestV1 json failed!");
                return null;
            }
            return JSONObject.toJavaObject(jsonObject, LnkgManifestV1.class);
        } catch (Exception e) {
            Log.Community.e("parse manifest failed!");
            return null;
        }
    }

    /**
     * True for the global-config id and for "link_server"; devId must not be null, since both
     * helpers call equals on it.
     */
    public static boolean isFakeDev(String devId) {
        return isGlobalDev(devId) || isTimerDev(devId);
    }

    public static boolean isGlobalDev(String devId) {
        return devId.equals(KEY_GLOBAL_CONFIG);
    }

    public static boolean isTimerDev(String devId) {
        return devId.equals("link_server");
    }

    private static final String V1_DEVICE_VIBRATE_MAGNETOMETER = "magnetometer_d2";
    private static final String V2_DEVICE_MAGNETOMETER = "magnetometer";
    private static final String V1_DEVICE_EH_WUKONG = "eh_wukong";
    private static final String V2_WUKONG = "wukong";

    /**
     * Answers from the V2 manifest in the shared memory cache, not from this instance, so it
     * yields CATEGORY_INVALID until a V2 manifest has been cached.
     */
    static int getCategory(String devId) {
        LnkgManifestV2 manifest = LnkgShareData.sLnkgMemCache.getManifestV2();
        if (manifest == null) {
            return CATEGORY_INVALID;
        }

        // Map V1 device ids to their V2 equivalents
        if (devId.equals(V1_DEVICE_VIBRATE_MAGNETOMETER)) {
            devId = V2_DEVICE_MAGNETOMETER;
        } else if (devId.equals(V1_DEVICE_EH_WUKONG)) {
            devId = V2_WUKONG;
        }

        // After the renaming above, "eh_wukong" is looked up as "wukong" and "magnetometer_d2" as
        // "magnetometer"; other ids pass through unchanged.
        LnkgManifestDevV2 manifestDev = manifest.findLnkgDev(devId);
        if (manifestDev == null) {
            return CATEGORY_INVALID;
        }
        return manifestDev.getCategory();
    }

    /**
     * Linear scan returning the first entry with an equal id, so a later duplicate id is never
     * reached; a null id or an unbound device list gives null.
     */
    @JSONField(serialize = false)
    public LnkgManifestDevV1 findLnkgDev(String devId) {
        if (devId == null || mLnkgDevs == null) {
            return null;
        }
        for (LnkgManifestDevV1 dev : mLnkgDevs) {
            if (devId.equals(dev.getDevId())) {
                return dev;
            }
        }
        return null;
    }

    @JSONField(name = KEY_FILE_VERSION)
    public void setFileVersion(String version) {
        mFileVersion = version;
    }

    @JSONField(name = KEY_MIN_VERSION)
    public void setMinVersion(String minVersion) {
        mMinVersion = minVersion;
    }

    /**
     * Called by fastjson during toJavaObject; each call replaces the list, converting every
     * element to a V1 config item.
     */
    @JSONField(name = KEY_GLOBAL_CONFIG)
    public void setGlobalCfgs(JSONArray cfgs) {
        mGlobalCfgs = new ArrayList<>();
        for (int i = 0; i < cfgs.size(); i++) {
            JSONObject jsonObject = cfgs.getJSONObject(i);
            LnkgManifestCfgItemV1 item = JSONObject.toJavaObject(jsonObject, LnkgManifestCfgItemV1.class);
            mGlobalCfgs.add(item);
        }
    }

    @JSONField(name = KEY_DEV_COMM_CONFIG)
    public void setDevCommCfgs(JSONArray cfgs) {
        mDevCommCfgs = new ArrayList<>();
        for (int i = 0; i < cfgs.size(); i++) {
            JSONObject jsonObject = cfgs.getJSONObject(i);
            LnkgManifestCfgItemV1 item = JSONObject.toJavaObject(jsonObject, LnkgManifestCfgItemV1.class);
            mDevCommCfgs.add(item);
        }
    }

    @JSONField(name = KEY_DEV_CONFIGS)
    public void setLnkgDevs(JSONArray devices) {
        mLnkgDevs = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            JSONObject jsonObject = devices.getJSONObject(i);
            LnkgManifestDevV1 dev = JSONObject.toJavaObject(jsonObject, LnkgManifestDevV1.class);
            mLnkgDevs.add(dev);
        }
    }

    /**
     * Returns a new list holding the same device objects, so callers may add or remove entries
     * without touching the manifest, though edits to a device are shared; null when no device list
     * was bound.
     */
    @JSONField(serialize = false)
    public List<LnkgManifestDevV1> getLnkgDevs() {
        if (mLnkgDevs == null) {
            return null;
        }
        List<LnkgManifestDevV1> devs = new ArrayList<>();
        devs.addAll(mLnkgDevs);
        return devs;
    }

    /**
     * First config whose name equals the argument; name must not be null, and an unbound list
     * gives null.
     */
    @JSONField(serialize = false)
    protected LnkgManifestCfgItemV1 findCfgInComm(String name) {
        if (mDevCommCfgs == null) {
            return null;
        }
        for (LnkgManifestCfgItemV1 cfg : mDevCommCfgs) {
            if (name.equals(cfg.getName())) {
                return cfg;
            }
        }
        return null;
    }

    @JSONField(serialize = false)
    protected LnkgManifestCfgItemV1 findCfgInGlobal(String name) {
        if (mGlobalCfgs == null) {
            return null;
        }
        for (LnkgManifestCfgItemV1 cfg : mGlobalCfgs) {
            if (name.equals(cfg.getName())) {
                return cfg;
            }
        }
        return null;
    }

    /**
     * Compares dot-separated version names component by component, numerically where both are
     * numbers. A missing component counts as 0.
     */
    static int compareVersions(String a, String b) {
        // Example: "1.10" against "1.9" compares 1 with 1, then 10 with 9, giving a positive
        // result, where a plain string compare would call "1.10" smaller.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int cmp;
            try {
                // A component that is not a long, including digits too large for one, makes this
                // pair compare as strings: "2a" against "10" is positive because '2' sorts after
                // '1'.
                cmp = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                cmp = x.compareTo(y);
            }
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    /**
     * Prunes a parsed V1 manifest before binding: a failed top-level key check or an unmet minimum
     * app version rejects it outright, while bad config and device entries are cut out.
     */
    private static class JsonChecker extends JsonCompatibleChecker {

        /**
         * Registers the six top-level keys a V1 manifest may carry in the inherited mKeys set.
         */
        JsonChecker() {
            //  version 1
            Collections.addAll(mKeys,
                    KEY_FILE_VERSION, KEY_MIN_VERSION, KEY_IOS_MIN_VERSION,
                    KEY_GLOBAL_CONFIG, KEY_DEV_COMM_CONFIG, KEY_DEV_CONFIGS);
        }

        @Override
        protected Result check(JSONObject jsonObject, Set<String> compatibleKeys) {
            // Runs before any pruning, so a manifest rejected here is never edited.
            if (hasUnknownKey(jsonObject, null)) {
                return Result.FAILED;
            }

            if (!checkAppVersion(jsonObject)) {
                return Result.FAILED;
            }

            // An array whose every entry was dropped is removed from the object, so its setter is
            // never called and the field stays null.
            Result globalCheck = discardUnknownItems(jsonObject.getJSONArray(KEY_GLOBAL_CONFIG));
            if (globalCheck == Result.FAILED) {
                jsonObject.remove(KEY_GLOBAL_CONFIG);
            }
            Result commCfgCheck = discardUnknownItems(jsonObject.getJSONArray(KEY_DEV_COMM_CONFIG));
            if (commCfgCheck == Result.FAILED) {
                jsonObject.remove(KEY_DEV_COMM_CONFIG);
            }

            return mergeResult(
                    globalCheck,
                    commCfgCheck,
                    checkDevice(jsonObject));
        }

        /**
         * Passes only when min_android_version is present and is at or before the app version
         * name, comparing dot-separated components numerically where both are numbers.
         */
        private boolean checkAppVersion(JSONObject jsonObject) {
            String minVersion = jsonObject.getString(KEY_MIN_VERSION);
            // Example: minimum "2.3" against app "2.3.1" compares 0 and passes; "2.4" against
            // "2.3.1" fails, as does a manifest with no minimum at all.
            return minVersion != null && compareVersions(minVersion, BsLogicUtils.Apk.getAppVersionName()) <= 0;
        }

        /**
         * Anything short of PERFECT from an item's own check drops that item; the i-- keeps the
         * element that shifted into slot i from being skipped, so dropping index 1 of [a, b, c]
         * next checks c. An array left empty, including one that arrived empty, yields FAILED.
         */
        private Result discardUnknownItems(JSONArray items) {
            if (items == null) {
                return Result.PERFECT;
            }
            Result itemsCheck = Result.PERFECT;
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (LnkgManifestCfgItemV1.checkJson(item) != Result.PERFECT) {
                    items.remove(i);
                    i--;
                    itemsCheck = Result.OK_BUT_PARTIAL_DISCARD;
                }
            }
            if (items.size() == 0) {
                itemsCheck = Result.FAILED;
            }
            return itemsCheck;
        }

        /**
         * Looser than the config pruning: a device is dropped only on FAILED, and an empty or
         * emptied device list is neither reported as FAILED nor removed.
         */
        private Result checkDevice(JSONObject jsonObject) {
            JSONArray devices = jsonObject.getJSONArray(KEY_DEV_CONFIGS);
            if (devices == null) {
                return Result.PERFECT;
            }
            Result devicesCheck = Result.PERFECT;
            for (int i = 0; i < devices.size(); i++) {
                JSONObject device = devices.getJSONObject(i);
                if (LnkgManifestDevV1.checkJson(device) == Result.FAILED) {
                    devices.remove(i);
                    i--;
                    devicesCheck = Result.OK_BUT_PARTIAL_DISCARD;
                }
            }
            return devicesCheck;
        }
    }
}
