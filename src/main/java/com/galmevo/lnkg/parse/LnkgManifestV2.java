/*
 * Extends the V1 manifest with icon resources, extra then-actions, device categories and
 * compatibility keys, binding every config and device entry as its V2 subclass so the casts in the
 * getters hold. parseManifest first runs a fresh checker that reads compatibility_keys and passes
 * them to the top-level, item and device checks, pruning failures before fastjson binds the
 * object. The icon directory comes from LnkgShareData's memory cache, requested with this object
 * as the callback once both icon setters have run and later replaced by onSucess or onFail. The
 * config getters hand out deep copies, with icon names turned into full paths where a directory is
 * known.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.CacheCallback;
import com.galmevo.lnkg.LnkgFileManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.api.LnkgDevUiInfo;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LnkgManifestV2 extends LnkgManifestV1 implements CacheCallback {
    public static final String KEY_ICON_URL = "icon_url";
    public static final String KEY_ICON_VERSION = "icon_version";
    public static final String KEY_COMPATIBILITY_KEYS = "compatibility_keys";
    public static final String KEY_THEN_EXTRA_ACTIONS = "then_extra_actions";
    public static final String KEY_DEV_CATEGORY = "dev_category";
    /**
     * Hides the V1 key, so V2 manifests carry common configs under "dev_comm_config" rather than
     * "dev_comm_ctrl_list"; the overriding setter and the checker here both use this name.
     */
    public static final String KEY_DEV_COMM_CONFIG = "dev_comm_config";

    private String mIconUrl;
    private int mIconVersion;
    /**
     * Local directory of the icon resources, or null while unresolved or after a failed fetch;
     * written by the icon setters and the cache callbacks.
     */
    private String mIconPath;
    private ArrayList<LnkgManifestCfgItemV2> mThenExtras;
    private ArrayList<LnkgDevCategoryItem> mDevCategoryItems;
    private ArrayList<String> mCompatibleKeys;

    public static LnkgManifestV2 parseManifest(String json) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(json);
            // A new checker per call, because it gathers each manifest's compatibility keys into a
            // field and would otherwise carry them into later parses.
            if (new ManifestJsonChecker().check(jsonObject, null) == JsonCompatibleChecker.Result.FAILED) {
                Log.Community.e("check manifestV2 json failed!");
                return null;
            }
            return JSONObject.toJavaObject(jsonObject, LnkgManifestV2.class);
        } catch (Exception e) {
            e.printStackTrace();
            Log.Community.e("parse manifestV2 failed!");
            return null;
        }
    }

    /**
     * Looks in the global configs; the cast holds because the overriding setGlobalCfgs stores V2
     * items.
     */
    @JSONField(serialize = false)
    public LnkgManifestCfgItemV2 getEnablePeriodCfg() {
        LnkgManifestCfgItemV2 delayCfg = (LnkgManifestCfgItemV2) findCfgInGlobal("enable_period");
        if (delayCfg == null) {
            return null;
        }
        // The deep copy lets the icon be rewritten without altering the stored config: with an
        // icon directory "/res" and icon "a.png" the copy gets "/res" plus the separator plus
        // "a.png", while a null directory leaves the bare name.
        LnkgManifestCfgItemV2 targetCfg = SysUtils.Clone.serializeDeepCopy(delayCfg);
        String icon = targetCfg.getIcon();
        if (icon != null && mIconPath != null) {
            targetCfg.setIcon(mIconPath + File.separator + icon);
        }
        return targetCfg;
    }

    /**
     * Same copy and icon rewrite as getEnablePeriodCfg, but taken from the then_extra_actions
     * list.
     */
    @JSONField(serialize = false)
    public LnkgManifestCfgItemV2 getDelayCfg() {
        LnkgManifestCfgItemV2 delayCfg = findCfgInThenExtraAction("delay");
        if (delayCfg == null) {
            return null;
        }
        LnkgManifestCfgItemV2 targetCfg = SysUtils.Clone.serializeDeepCopy(delayCfg);
        String icon = targetCfg.getIcon();
        if (icon != null && mIconPath != null) {
            targetCfg.setIcon(mIconPath + File.separator + icon);
        }
        return targetCfg;
    }

    private static final String KEY_DEV_LINK_SERVER = "link_server";
    private static final String KEY_LINK_SERVER_TIMER_CFG = "timer";

    /**
     * Reads the "timer" config of the link_server device; unlike the other getters it copies the
     * config without rewriting its icon.
     */
    @JSONField(serialize = false)
    public LnkgManifestCfgItemV2 getTimerCfg() {
        LnkgManifestDevV2 linkServerDev = findLnkgDev(KEY_DEV_LINK_SERVER);
        if (linkServerDev == null) {
            return null;
        }

        LnkgManifestCfgItemV1 tempCfg = linkServerDev.findCfg(KEY_LINK_SERVER_TIMER_CFG);
        if (tempCfg == null) {
            return null;
        }
        LnkgManifestCfgItemV2 timerCfg = (LnkgManifestCfgItemV2) tempCfg;
        return SysUtils.Clone.serializeDeepCopy(timerCfg);
    }


    /**
     * Null when the manifest has no link_server device; otherwise that device builds the UI info
     * with this manifest passed in.
     */
    @JSONField(serialize = false)
    public LnkgDevUiInfo createTimerDevUiInfo() {
        LnkgManifestDevV2 linkServerDev = findLnkgDev(KEY_DEV_LINK_SERVER);
        if (linkServerDev == null) {
            return null;
        }
        return linkServerDev.createUiInfo(this);
    }

    /**
     * The cast relies on the overriding setLnkgDevs storing every device as LnkgManifestDevV2.
     */
    @Override
    @JSONField(serialize = false)
    public LnkgManifestDevV2 findLnkgDev(String devId) {
        return (LnkgManifestDevV2) super.findLnkgDev(devId);
    }

    /**
     * Binding may set the URL and the version in either order, so whichever arrives second
     * requests the directory; a version of 0 never triggers the request.
     */
    @JSONField(name = KEY_ICON_URL)
    public void setIconUrl(String url) {
        mIconUrl = url;
        if (mIconVersion != 0) {
            mIconPath = LnkgShareData.sLnkgMemCache.getResourceDir(mIconUrl, mIconVersion, this);
        }
    }

    @JSONField(name = KEY_ICON_VERSION)
    public void setIconVersion(int version) {
        mIconVersion = version;
        if (mIconUrl != null) {
            mIconPath = LnkgShareData.sLnkgMemCache.getResourceDir(mIconUrl, mIconVersion, this);
        }
    }

    @JSONField(serialize = false)
    String getIconPath() {
        return mIconPath;
    }

    /**
     * Cache callbacks: a finished fetch replaces the directory the setters obtained, and a failure
     * clears it, after which icons stay bare names.
     */
    @Override
    @JSONField(serialize = false)
    public void onSucess(String key, String path, LnkgFileManager.FileType type) {
        mIconPath = path;
    }

    @Override
    public void onFail(String key, LnkgFileManager.FileType type) {
        mIconPath = null;
    }

    @JSONField(name = KEY_COMPATIBILITY_KEYS)
    public void setCompatibleKeys(ArrayList<String> keys) {
        mCompatibleKeys = new ArrayList<>();
        mCompatibleKeys.addAll(keys);
    }

    /**
     * Returns a new set on each call, empty when the manifest listed no compatibility keys, so
     * callers may change it freely.
     */
    @JSONField(serialize = false)
    Set<String> getCompatibleKeys() {
        Set<String> compatibleKeys = new HashSet<>();
        if (mCompatibleKeys != null) {
            compatibleKeys.addAll(mCompatibleKeys);
        }
        return compatibleKeys;
    }

    /**
     * Same loop as the V1 setter, but each element becomes a V2 item so getEnablePeriodCfg and the
     * inherited lookups return V2 objects.
     */
    @Override
    @JSONField(name = KEY_GLOBAL_CONFIG)
    public void setGlobalCfgs(JSONArray cfgs) {
        mGlobalCfgs = new ArrayList<>();
        for (int i = 0; i < cfgs.size(); i++) {
            JSONObject jsonObject = cfgs.getJSONObject(i);
            LnkgManifestCfgItemV2 item = JSONObject.toJavaObject(jsonObject, LnkgManifestCfgItemV2.class);
            mGlobalCfgs.add(item);
        }
    }

    @Override
    @JSONField(name = KEY_DEV_COMM_CONFIG)
    public void setDevCommCfgs(JSONArray cfgs) {
        mDevCommCfgs = new ArrayList<>();
        for (int i = 0; i < cfgs.size(); i++) {
            JSONObject jsonObject = cfgs.getJSONObject(i);
            LnkgManifestCfgItemV2 item = JSONObject.toJavaObject(jsonObject, LnkgManifestCfgItemV2.class);
            mDevCommCfgs.add(item);
        }
    }

    /**
     * fastjson builds the V2 items itself here; they are copied into a fresh list rather than
     * keeping the list passed in.
     */
    @JSONField(name = KEY_THEN_EXTRA_ACTIONS)
    public void setThenExtras(ArrayList<LnkgManifestCfgItemV2> thenExtras) {
        mThenExtras = new ArrayList<>();
        mThenExtras.addAll(thenExtras);
    }

    @JSONField(name = KEY_DEV_CATEGORY)
    public void setDevCategoryItems(ArrayList<LnkgDevCategoryItem> items) {
        mDevCategoryItems = new ArrayList<>();
        mDevCategoryItems.addAll(items);
    }

    @Override
    @JSONField(name = KEY_DEV_CONFIGS)
    public void setLnkgDevs(JSONArray devices) {
        mLnkgDevs = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            JSONObject jsonObject = devices.getJSONObject(i);
            LnkgManifestDevV2 dev = JSONObject.toJavaObject(jsonObject, LnkgManifestDevV2.class);
            mLnkgDevs.add(dev);
        }
    }

    /**
     * Builds on the copy from getLnkgDevs and casts each entry, relying on setLnkgDevs having
     * stored V2 devices; null when no device list was bound.
     */
    @JSONField(serialize = false)
    public List<LnkgManifestDevV2> getLnkgDevsV2() {
        List<LnkgManifestDevV1> v1List = super.getLnkgDevs();
        if (v1List == null) {
            return null;
        }
        List<LnkgManifestDevV2> v2List = new ArrayList<>();
        for (LnkgManifestDevV1 v1 : v1List) {
            v2List.add((LnkgManifestDevV2) v1);
        }
        return v2List;
    }

    /**
     * First then-extra action whose name equals key, or null when the manifest had none.
     */
    private LnkgManifestCfgItemV2 findCfgInThenExtraAction(String key) {
        if (mThenExtras == null) {
            return null;
        }

        for (LnkgManifestCfgItemV2 cfg : mThenExtras) {
            if (cfg.getName().equals(key)) {
                return cfg;
            }
        }
        return null;
    }

    /**
     * Prunes a V2 manifest like the V1 checker, but with the larger key set and with the
     * manifest's compatibility keys handed to every level of checks.
     */
    private static class ManifestJsonChecker extends JsonCompatibleChecker {

        private Set<String> mCompatibleKeys;

        /**
         * Registers the eleven top-level keys a V2 manifest may carry in the inherited mKeys set.
         */
        ManifestJsonChecker() {
            //  version 2
            Collections.addAll(mKeys,
                    KEY_FILE_VERSION, KEY_MIN_VERSION, KEY_IOS_MIN_VERSION, KEY_ICON_URL, KEY_ICON_VERSION,
                    KEY_COMPATIBILITY_KEYS, KEY_GLOBAL_CONFIG, KEY_THEN_EXTRA_ACTIONS, KEY_DEV_COMM_CONFIG,
                    KEY_DEV_CATEGORY, KEY_DEV_CONFIGS);

            mCompatibleKeys = new HashSet<>();
        }

        @Override
        protected Result check(JSONObject jsonObject, Set<String> compatibleKeys) {
            // Compatibility keys must be gathered before any check, since the top-level, item and
            // device checks all receive them.
            JSONArray tempKeys = jsonObject.getJSONArray(KEY_COMPATIBILITY_KEYS);
            if (tempKeys != null) {
                for (int i = 0; i < tempKeys.size(); i++) {
                    mCompatibleKeys.add(tempKeys.getString(i));
                }
            }

            if (hasUnknownKey(jsonObject, mCompatibleKeys)) {
                return Result.FAILED;
            }

            if (!checkAppVersion(jsonObject)) {
                return Result.FAILED;
            }

            Result globalCheck = discardUnknownItems(jsonObject.getJSONArray(KEY_GLOBAL_CONFIG));
            if (globalCheck == Result.FAILED) {
                jsonObject.remove(KEY_GLOBAL_CONFIG);
            }
            Result thenExtraCheck = discardUnknownItems(jsonObject.getJSONArray(KEY_THEN_EXTRA_ACTIONS));
            if (thenExtraCheck == Result.FAILED) {
                jsonObject.remove(KEY_THEN_EXTRA_ACTIONS);
            }
            Result commCfgCheck = discardUnknownItems(jsonObject.getJSONArray(KEY_DEV_COMM_CONFIG));
            if (commCfgCheck == Result.FAILED) {
                jsonObject.remove(KEY_DEV_COMM_CONFIG);
            }
            return mergeResult(
                    globalCheck,
                    thenExtraCheck,
                    commCfgCheck,
                    checkDevice(jsonObject));
        }

        /**
         * Same rule as the V1 checker: a missing min_android_version, or one newer than the
         * running app's version name, rejects the manifest.
         */
        private boolean checkAppVersion(JSONObject jsonObject) {
            String minVersion = jsonObject.getString(KEY_MIN_VERSION);
            return minVersion != null && compareVersions(minVersion, BsLogicUtils.Apk.getAppVersionName()) <= 0;
        }

        private Result discardUnknownItems(JSONArray items) {
            if (items == null) {
                return Result.PERFECT;
            }
            Result itemsCheck = Result.PERFECT;
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Items are checked against the V2 item rules with the compatibility keys;
                // anything short of PERFECT is dropped, and an array left empty yields FAILED,
                // which makes the caller remove it.
                if (LnkgManifestCfgItemV2.checkJson(item, mCompatibleKeys) != Result.PERFECT) {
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

        private Result checkDevice(JSONObject jsonObject) {
            JSONArray devices = jsonObject.getJSONArray(KEY_DEV_CONFIGS);
            if (devices == null) {
                return Result.PERFECT;
            }
            Result devicesCheck = Result.PERFECT;
            for (int i = 0; i < devices.size(); i++) {
                JSONObject device = devices.getJSONObject(i);
                // Devices are dropped only on FAILED, and an empty device list still passes.
                if (LnkgManifestDevV2.checkJson(device, mCompatibleKeys) == Result.FAILED) {
                    devices.remove(i);
                    i--;
                    devicesCheck = Result.OK_BUT_PARTIAL_DISCARD;
                }
            }
            return devicesCheck;
        }
    }
}
