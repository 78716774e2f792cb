/*
 * Holds one device entry of a lite template: fastjson fills it through the named setters, and
 * mergeManifestInfo then completes it from the cached manifest. The device is looked up by its
 * device key, and the entry's name, sub types and ext types are copied in. The manifest is then
 * passed on to each config item. checkJson validates the raw JSON before mapping, through one
 * shared checker that accepts three keys and recurses into config_items.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.exception.LnkgTemplateException;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class LnkgLiteDev implements Serializable {
  public static final String KEY_CONFIG_ITEMS = "config_items";
  private static final String KEY_EXTRA_TYPE = "extra_type";
  public static final String KEY_DEVICE = "device";

  private ArrayList<Integer> mExtraType;
  private ArrayList<Integer> mSubTypes;
  private ArrayList<ArrayList<Integer>> mExtTypes;
  private String mName;
  private String mDevice;
  private ArrayList<LnkgLiteCfgItem> mConfigItems;

  /**
   * One checker instance serves every call, and its key set is fixed when the instance is built.
   */
  private static JsonChecker sJsonChecker = new JsonChecker();

  /**
   * With serialize set to false, these getters add nothing when the object is written back to
   * JSON; the named setters only drive reading.
   */
  @JSONField(serialize = false)
  public ArrayList<Integer> getExtraType() {
    return mExtraType;
  }

  @JSONField(name = KEY_EXTRA_TYPE)
  public void setExtraType(ArrayList<Integer> extraType) {
    mExtraType = extraType;
  }

  @JSONField(serialize = false)
  public String getDevice() {
    return mDevice;
  }

  @JSONField(name = KEY_DEVICE)
  public void setDevice(String device) {
    mDevice = device;
  }

  @JSONField(serialize = false)
  public ArrayList<LnkgLiteCfgItem> getConfigItems() {
    return mConfigItems;
  }

  @JSONField(name = KEY_CONFIG_ITEMS)
  public void setConfigItems(ArrayList<LnkgLiteCfgItem> configItems) {
    mConfigItems = configItems;
  }

  @JSONField(serialize = false)
  void mergeManifestInfo(LnkgManifestV2 manifestV2) throws LnkgTemplateException {
    LnkgManifestDevV2 manifestDev = manifestV2.findLnkgDev(mDevice);
    if (manifestDev == null) {
      throw new LnkgTemplateException("cannot find device in manifest , name = " + mDevice);
    }

    mName = manifestDev.getName();
    mSubTypes = manifestDev.getSubTypes();
    mExtTypes = manifestDev.getExtTypes();

    // Config items get the same manifest so each can complete itself; the loop runs only when
    // SysUtils reports the list as non-empty.
    if (!SysUtils.Arrays.isEmpty(mConfigItems)) {
      for (LnkgLiteCfgItem configItem : mConfigItems) {
        configItem.mergeManifestInfo(manifestV2);
      }
    }
  }

  static JsonCompatibleChecker.Result checkJson(JSONObject json, Set<String> existedKeys) {
    return sJsonChecker.check(json, existedKeys);
  }

  private static class JsonChecker extends JsonCompatibleChecker {
    {
      // 注意这个结构体必须与本类中的属性字段保持一致
      Collections.addAll(mKeys,
          KEY_EXTRA_TYPE,
          KEY_DEVICE,
          KEY_CONFIG_ITEMS);
    }

    @Override
    protected Result check(JSONObject json, Set<String> existedKeys) {
      if (hasUnknownKey(json, existedKeys)) {
        return Result.FAILED;
      }
      // An absent config_items array counts as PERFECT, but any item that is not PERFECT collapses
      // to FAILED, so partial results never pass upward.
      Result result = checkConfigItems(json.getJSONArray(KEY_CONFIG_ITEMS), existedKeys);
      if (result != Result.PERFECT) {
        return Result.FAILED;
      }
      return Result.PERFECT;
    }

    private Result checkConfigItems(JSONArray json, Set<String> existedKeys) {
      if (json != null) {
        for (int i = 0; i < json.size(); ++i) {
          Result result = LnkgLiteCfgItem.checkJson(json.getJSONObject(i), existedKeys);
          if (result != Result.PERFECT) {
            return Result.FAILED;
          }
        }
      }
      return Result.PERFECT;
    }
  }

}
