/*
 * Models one configuration group of the manifest. Its title, config names and prime config names
 * come from JSON, and the matching manifest config items are attached afterwards through
 * addCfgItem or setCfgItems. setRuleCfgs copies values from a rule's config list onto those items
 * and marks each one chosen or not; findCfgItem looks items up by name and index. checkJson builds
 * a checker for each call from the valid config names, and that checker strips unknown names from
 * the JSON in place before mapping.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LnkgManifestCfgGroup implements Serializable {

  public static final String KEY_TITLE = "name";
  public static final String KEY_CONFIGS = "configs";
  public static final String KEY_PRIME_CONFIG = "prime_config";

  private String mTitle;
  private ArrayList<String> mCfgNames;
  private ArrayList<String> mPrimeCfgNames;
  /**
   * Holds the items attached after parsing; setCfgItems stores the caller's list itself, so later
   * addCfgItem calls add to that same list.
   */
  private List<LnkgManifestCfgItemV2> mCfgs = new ArrayList<>();

  private boolean mIsChoosen;


  static JsonCompatibleChecker.Result checkJson(JSONObject json,
                                 Set<String> existedKeys,
                                 ArrayList<String> validCfgNames) {
    // A new checker is built for each call because the valid names differ from call to call.
    CfgGroupJsonChecker checker = new CfgGroupJsonChecker(validCfgNames);
    return checker.check(json, existedKeys);
  }

  @JSONField(serialize = false)
  public boolean isChoosen() {
    return mIsChoosen;
  }

  @JSONField(serialize = false)
  public void setChoosed(boolean isChoosen) {
    mIsChoosen = isChoosen;
  }

  @JSONField(serialize = false)
  void addCfgItem(LnkgManifestCfgItemV2 item) {
    mCfgs.add(item);
  }

  @JSONField(serialize = false)
  public List<LnkgManifestCfgItemV2> getCfgItems() {
    // Returns a copy of the list, so callers cannot add or remove items, though the items
    // themselves are shared.
    return new ArrayList<>(mCfgs);
  }

  @JSONField(serialize = false)
  public LnkgManifestCfgItemV2 findCfgItem(String cfgName, int index) {
    for (LnkgManifestCfgItemV2 item : mCfgs) {
      if (item.getName().equals(cfgName)) {
        if (index < 0 || item.getIndex() == index) {
          return item;
        }
      }
    }
    return null;
  }

  @JSONField(serialize = false)
  public void setRuleCfgs(List<LnkgCfgItemBase> ruleCfgs) {
    // Every item is revisited on each call, so a chosen flag left by an earlier rule is cleared
    // when the new rule has no matching entry; the first matching rule entry wins.
    for (LnkgManifestCfgItemV2 item : mCfgs) {
      boolean isExit = false;
      for (LnkgCfgItemBase ruleItem : ruleCfgs) {
        // ruleItem 的 index 小于 0 时匹配任意 index
        if (SysUtils.Text.equals(item.getName(), ruleItem.getName())) {
          if (ruleItem.getIndex() < 0 || item.getIndex() == ruleItem.getIndex()) {
            isExit = true;
            item.replaceSetValue(ruleItem);
            item.setChoosen(true);
            break;
          }
        }
      }
      if (!isExit) {
        item.setChoosen(false);
      }
    }
  }

  @JSONField(serialize = false)
  void setCfgItems(List<LnkgManifestCfgItemV2> cfgs) {
    mCfgs = cfgs;
  }

  @JSONField(serialize = false)
  boolean isPrimeCfg(String cfgName) {
    if (mPrimeCfgNames != null) {
      return mPrimeCfgNames.contains(cfgName);
    }
    return false;
  }

  @JSONField(name = KEY_TITLE)
  public void setTitle(String title) {
    mTitle = title;
  }

  @JSONField(serialize = false)
  public String getTitle() {
    return mTitle;
  }

  @JSONField(name = KEY_CONFIGS)
  public void setCfgNames(ArrayList<String> cfgs) {
    mCfgNames = cfgs;
  }

  @JSONField(serialize = false)
  List<String> getCfgNames() {
    // Returns a new list, empty when the key was absent, so callers never get null or the stored
    // list.
    ArrayList<String> value = new ArrayList<>();
    if (mCfgNames != null) {
      value.addAll(mCfgNames);
    }
    return value;
  }

  @JSONField(name = KEY_PRIME_CONFIG)
  public void setPrimeCfgNames(ArrayList<String> cfgs) {
    mPrimeCfgNames = cfgs;
  }

  @JSONField(serialize = false)
  List<String> getPrimeCfgNames() {
    ArrayList<String> value = new ArrayList<>();
    if (mPrimeCfgNames != null) {
      value.addAll(mPrimeCfgNames);
    }
    return value;
  }

  private static class CfgGroupJsonChecker extends JsonCompatibleChecker {

    private List<String> mValidConfigs = new ArrayList<>();

    {
      // 注意这个结构体必须与本类中的属性字段保持一致
      Collections.addAll(mKeys,
          KEY_TITLE,
          KEY_CONFIGS,
          KEY_PRIME_CONFIG);
    }

    CfgGroupJsonChecker(ArrayList<String> validConfigs) {
      mValidConfigs.addAll(validConfigs);
    }

    @Override
    protected Result check(JSONObject json, Set<String> existedKeys) {
      // Only a FAILED base result stops here; otherwise the returned value comes from the two
      // discard passes alone.
      Result result = super.check(json, existedKeys);
      if (result == Result.FAILED) {
        return Result.FAILED;
      }
      result = mergeResult(discardInvalidConfigs(json, KEY_CONFIGS),
          discardInvalidConfigs(json, KEY_PRIME_CONFIG));
      return result;
    }

    /**
     * 只保留有效的配置，如果所有配置都无效，则触发 FAILED
     */
    private Result discardInvalidConfigs(JSONObject json, String key) {
      if (json == null) {
        return Result.PERFECT;
      }
      JSONArray configs = json.getJSONArray(key);
      if (configs == null) {
        return Result.PERFECT;
      }
      Result result = Result.PERFECT;
      // For example, configs [a, b, c] with valid names a and c removes b at i = 1 and steps i
      // back, so c, now at index 1, is still checked, and the result is OK_BUT_PARTIAL_DISCARD.
      for(int i = 0; i < configs.size(); i++) {
        String cfg = configs.getString(i);
        // 只保留有效的配置，如果所有配置都无效，则触发 FAILED
        if (!mValidConfigs.contains(cfg)) {
          configs.remove(i);
          --i;
          result = Result.OK_BUT_PARTIAL_DISCARD;
        }
      }
      // An array left empty, or empty from the start, has its key removed and fails the group.
      if (configs.size() == 0) {
        json.remove(key);
        return Result.FAILED;
      }
      return result;
    }
  }
}
