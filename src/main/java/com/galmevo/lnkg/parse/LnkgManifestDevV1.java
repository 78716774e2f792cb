/*
 * Describes one device entry of a linkage manifest: its id, display name, subtypes, per-subtype
 * ext types and supported configs, and decides whether a given device matches. checkJson uses a
 * shared static checker that runs the inherited key check. It then drops the support_config items
 * that LnkgManifestCfgItemV1.checkJson rejects and fails the entry when none remain. The fastjson
 * setters accept a single int or an array for subtype and a one- or two-level array for exttype.
 * isMyDev pairs these two lists by index, and findCfg looks up a supported config by name.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.exception.LnkgManifestException;
import com.galmevo.wukit.data.ClibDevDigest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 *  device: ""                      // 设备id  必须
 *  show_name: ""                   // 显示名称
 *  subtype: 1/[1,2,3,...]   // 子类型
 *  exttype: [1,2]/[[1,2],[3,4],..] // 不需要, 设备扩展类型, 下标与其对应
 *                                  支持一维/二维数组
 *  support_config : [              // 设备支持的动作列表  必须
 *      {}                          // 配置内容详见 com.galmevo.lnkg.parse.LnkgManifestCfgItemV1
 *      {}, ...
 *  ]
 * */

public class LnkgManifestDevV1 implements LnkgDevFilter {
    /**
     * Accepted nesting depths for exttype; setExtTypes throws on any other depth.
     */
    private static final int SUB_TYPE_ARRAY_DIMENTION_1 = 1;
    private static final int SUB_TYPE_ARRAY_DIMENTION_2 = 2;

    public static final String KEY_DEVICE = "device";
    public static final String KEY_SHOW_NAME = "show_name";
    public static final String KEY_SUB_TYPE = "subtype";
    public static final String KEY_EXT_TYPE = "exttype";
    public static final String KEY_SUPPORT_CONFIG = "support_config";

    private String mDevId;
    private String mName;
    private ArrayList<Integer> mSubTypes;
    private ArrayList<ArrayList<Integer>> mExtTypes;
    protected ArrayList<LnkgManifestCfgItemV1> mSupportCfgs;

    static JsonCompatibleChecker.Result checkJson (JSONObject json) {
        // The shared checker is called with null versions.
        return sJsonChecker.check(json, null);
    }

    /**
     * Measures nesting depth by following only the first element at each level: 5 gives 0, [1,2]
     * gives 1, [] gives 1, [[1],[2,3]] gives 2, and [1,[2]] gives 1 because the second element is
     * never looked at.
     */
    public static int ArrayDimention(Object arr) {
        int dimention = 0;
        while(arr instanceof JSONArray) {
            dimention++;
            JSONArray json_array = (JSONArray)arr;
            if (json_array.size() > 0) {
                arr = json_array.get(0);
            } else {
                arr = null;
            }
        }

        return dimention;
    }

    /**
     * One instance serves all calls; JsonChecker adds no fields of its own beyond the keys it puts
     * in mKeys.
     */
    private static JsonChecker sJsonChecker = new JsonChecker();

    private static class JsonChecker extends JsonCompatibleChecker {
        JsonChecker() {
            super();
            Collections.addAll(mKeys, KEY_DEVICE, KEY_SHOW_NAME, KEY_SUB_TYPE, KEY_EXT_TYPE, KEY_SUPPORT_CONFIG);
        }

        @Override
        protected Result check(JSONObject json, Set<String> versions) {
            if (Result.FAILED == super.check(json, versions)) {
                return Result.FAILED;
            }
            // The support_config array is checked in place, so failed items are gone from the JSON
            // once this returns.
            JSONArray support_cfgs = json.getJSONArray(KEY_SUPPORT_CONFIG);
            return discardUnknownItems(support_cfgs);

        }

        private Result discardUnknownItems(JSONArray json_array) {
            Result result = Result.PERFECT;

            for (int i=0; i<json_array.size(); i++) {
                Result res = LnkgManifestCfgItemV1.checkJson(json_array.getJSONObject(i));
                if (res == Result.FAILED) {
                    // Removing shifts later items down one slot, so i is stepped back to check the
                    // item now at i; without this the item after each removed one would be
                    // skipped.
                    json_array.remove(i);
                    i--;

                    result = Result.OK_BUT_PARTIAL_DISCARD;
                }
            }

            if (json_array.size() == 0) {
                // An entry with no usable configs, including one whose list was empty from the
                // start, fails; the key stays in the JSON, unlike the group check in
                // LnkgManifestCustomCfgs.
                result = Result.FAILED;
            }

            return result;
        }
    }

    @Override
    @JSONField(serialize = false)
    public boolean isMyDev(ClibDevDigest dev) {
        // Without bound subtypes nothing matches.
        if (mSubTypes == null || dev == null) {
            return false;
        }

        for (int i=0; i<mSubTypes.size(); i++) {
            // Only the first subtype equal to the device's is examined: a matching ext list
            // returns true, a non-matching one breaks out and returns false, and later duplicates
            // of the same subtype are never tried.
            if (mSubTypes.get(i) != dev.getSubtype()) {
                continue;
            }

            // No ext types at all, or no ext list at this index, lets the subtype alone decide;
            // for subtypes [1,2] with exttype [[10,11]], a subtype-2 device matches at index 1
            // since only index 0 has an ext list, while subtype 1 with ext 12 fails.
            if (mExtTypes == null || mExtTypes.size() - 1 < i) {
                return true;
            }
            ArrayList<Integer> ext_types = mExtTypes.get(i);
            if (ext_types.contains(dev.getExttype())) {
                return true;
            } else {
                break;
            }
        }

        return false;
    }

    /**
     * 是否支持组合列表中的某一个动作
     * @param cfg_name  动作名称
     * @return          支持的动作项, 反之, null
     */
    /*package*/
    @JSONField(serialize = false)
    LnkgManifestCfgItemV1 findCfg(String cfg_name) {
        // Returns the first item whose name equals cfg_name, or null when none matches or no list
        // is bound.
        if (mSupportCfgs == null) {
            return null;
        }

        for (LnkgManifestCfgItemV1 cfg : mSupportCfgs) {
            if (cfg_name.equals(cfg.getName())) {
                return cfg;
            }
        }

        return null;
    }

    @JSONField(name = KEY_DEVICE)
    public void setDevId(String dev_id) {
        mDevId = dev_id;
    }

    @JSONField(serialize = false)
    public String getDevId() {
        return mDevId;
    }

    @JSONField(name = KEY_SHOW_NAME)
    public void setName(String name) {
        mName = name;
    }

    /*package*/
    @JSONField(serialize = false)
    String getName() {
        return mName;
    }


    @JSONField(serialize = false)
    public ArrayList<Integer> getSubTypes() {
        // Returns a copy so callers cannot change the bound subtypes; null stays null.
        if (mSubTypes == null) {
            return null;
        }
        ArrayList<Integer> copyList = new ArrayList<>();
        copyList.addAll(mSubTypes);
        return copyList;
    }

    @JSONField(name = KEY_SUB_TYPE)
    public void setSubTypes(Object obj) {
        // A single int becomes a one-element list and an array is read element by element; any
        // other value, null included, leaves mSubTypes as it was.
        if (obj instanceof  Integer) {
            mSubTypes = new ArrayList<Integer>();
            mSubTypes.add((Integer) obj);

        } else if (obj instanceof  JSONArray) {
            mSubTypes = new ArrayList<Integer>();
            JSONArray json_array = (JSONArray )obj;
            for (int i=0; i<json_array.size(); i++) {
                mSubTypes.add(json_array.getIntValue(i));
            }
        }
    }

    @JSONField(serialize = false)
    public ArrayList<ArrayList<Integer>> getExtTypes() {
        if (mExtTypes == null) {
            return null;
        }
        // Copies each inner list so callers cannot change the bound ones; null inner lists are
        // left out of the copy.
        ArrayList<ArrayList<Integer>> copyList = new ArrayList<>();
        for (ArrayList<Integer> subList : mExtTypes) {
            if (subList == null) {
                continue;
            }
            ArrayList<Integer> copySub = new ArrayList<>();
            copySub.addAll(subList);

            copyList.add(copySub);
        }
        return copyList;
    }

    /**
     * 支持 [1,2]/[[1,2],[3,4,...]],... 类型
     */
    @JSONField(name = KEY_EXT_TYPE)
    public void setExtTypes(Object obj) {
        // Depth 0 (a non-array, null included) or depth 3 and above throws LnkgManifestException.
        int ext_type_dimention = ArrayDimention(obj);
        if (ext_type_dimention != SUB_TYPE_ARRAY_DIMENTION_1 && ext_type_dimention != SUB_TYPE_ARRAY_DIMENTION_2) {
            throw new LnkgManifestException("parse manifest device ext_type failed, array dimention = " + ext_type_dimention);
        }

        if (ext_type_dimention == SUB_TYPE_ARRAY_DIMENTION_1) {
            // A one-level array is stored as the single list at index 0, so in isMyDev it pairs
            // only with the first subtype; [] gives one empty list, which makes that first subtype
            // match no device.
            mExtTypes = new ArrayList<>();
            ArrayList<Integer> ext_type = new ArrayList<>();
            mExtTypes.add(ext_type);

            JSONArray json_array = (JSONArray )obj;
            for (int i=0; i<json_array.size(); i++) {
                ext_type.add(json_array.getIntValue(i));
            }

        } else if (ext_type_dimention == SUB_TYPE_ARRAY_DIMENTION_2) {
            mExtTypes = new ArrayList<>();

            JSONArray jsonArray2 = (JSONArray )obj;
            // Each inner array becomes the ext list for the subtype at the same index.
            for (int i=0; i<jsonArray2.size(); i++) {
                ArrayList<Integer> ext_type = new ArrayList<>();

                JSONArray jsonArray1 = jsonArray2.getJSONArray(i);
                for (int c=0; c<jsonArray1.size(); c++) {
                    ext_type.add(jsonArray1.getIntValue(c));
                }

                mExtTypes.add(ext_type);
            }
        }
    }

    @JSONField(name = KEY_SUPPORT_CONFIG)
    public void setSupportCfgs(JSONArray json_array) {
        // Replaces any earlier list and converts each JSON object into an LnkgManifestCfgItemV1 in
        // array order.
        mSupportCfgs = new ArrayList<>();
        for (int i=0; i<json_array.size(); i++) {
            JSONObject json = json_array.getJSONObject(i);
            mSupportCfgs.add(JSONObject.toJavaObject(json, LnkgManifestCfgItemV1.class));
        }
    }
}
