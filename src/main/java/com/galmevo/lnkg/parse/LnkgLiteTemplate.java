/*
 * Parses a lite linkage template from a JSON string. The raw JSON is first validated against the
 * cached manifest's compatible keys, down through the if and then device lists, and only a PERFECT
 * result is mapped to an object by fastjson. The mapped template then asks each device in both
 * lists to fill itself from the manifest, and keeps the source text. Any other check result, a
 * missing manifest, or an exception during parsing or merging makes parseLnkgModule return null.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.exception.LnkgTemplateException;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.CloneUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class LnkgLiteTemplate extends LnkgTemplateBase implements Serializable {
  private static final String KEY_MODULE_NAME = "module_name";
  private static final String KEY_IF_DESC = "if_desc";
  private static final String KEY_THEN_DESC = "then_desc";
  private static final String KEY_IF = "if";
  private static final String KEY_THEN = "then";
  private final static long serialVersionUID = CloneUtil.serialVersionUID();
  private static LiteModuleJsonChecker sJsonChecker = new LiteModuleJsonChecker();

  /**
   * Starts as PERFECT and is replaced only through setCompatibleResult.
   */
  private JsonCompatibleChecker.Result mCompatibleResult = JsonCompatibleChecker.Result.PERFECT;
  private String mJson;

  private String mIfDesc;
  private String mThenDesc;
  private ArrayList<LnkgLiteDev> mIfDevCfgs;
  private ArrayList<LnkgLiteDev> mThenDevCfgs;


  static JsonCompatibleChecker.Result checkJson(JSONObject json, Set<String> existedKeys) {
    return sJsonChecker.check(json, existedKeys);
  }

  public static LnkgLiteTemplate parseLnkgModule(String jsonStr) {
    // With no cached manifest nothing can be checked or merged, so parsing is skipped.
    LnkgManifestV2 manifestV2 = LnkgShareData.sLnkgMemCache.getManifestV2();
    if (manifestV2 == null) {
      return null;
    }

    LnkgLiteTemplate template = null;
    try {
      JSONObject json = JSONObject.parseObject(jsonStr);
      JsonCompatibleChecker.Result result = checkJson(json, manifestV2.getCompatibleKeys());
      // A partial result such as OK_BUT_PARTIAL_DISCARD leaves template null, just like FAILED.
      if (result == JsonCompatibleChecker.Result.PERFECT) {
        template = JSONObject.toJavaObject(json, LnkgLiteTemplate.class);
        // Throws LnkgTemplateException when a device is missing from the manifest, which lands in
        // the catch below.
        template.mergeManifestInfo(manifestV2);
        template.putJson(jsonStr);
      }
    } catch (Exception e) {
      Log.Community.e("parse lite module failed, json = " + jsonStr);
      e.printStackTrace();
      // Reset so that a template mapped before the failure is not returned half merged.
      template = null;
    }

    // Only a fully merged template reaches here non-null. The raw JSON is attached to it.
    if (template != null) {
      template.putJson(jsonStr);
    }
    return template;
  }

  @JSONField(serialize = false)
  public String getModuleName() {
    // The module name is kept in the inherited mName field.
    return mName;
  }

  @JSONField(name = KEY_MODULE_NAME)
  public void setModuleName(String name) {
    mName = name;
  }

  @JSONField(serialize = false)
  public String getIfDesc() {
    return mIfDesc;
  }

  @JSONField(name = KEY_IF_DESC)
  public void setIfDesc(String ifDesc) {
    mIfDesc = ifDesc;
  }

  @JSONField(serialize = false)
  public String getThenDesc() {
    return mThenDesc;
  }

  @JSONField(name = KEY_THEN_DESC)
  public void setThenDesc(String thenDesc) {
    mThenDesc = thenDesc;
  }

  @JSONField(serialize = false)
  public ArrayList<LnkgLiteDev> getIfDevCfgs() {
    return mIfDevCfgs;
  }

  @JSONField(name = KEY_IF)
  public void setIfDevCfgs(ArrayList<LnkgLiteDev> ifDevCfgs) {
    mIfDevCfgs = ifDevCfgs;
  }

  @JSONField(serialize = false)
  public ArrayList<LnkgLiteDev> getThenDevCfgs() {
    return mThenDevCfgs;
  }

  @JSONField(name = KEY_THEN)
  public void setThenDevCfgs(ArrayList<LnkgLiteDev> thenDevCfgs) {
    mThenDevCfgs = thenDevCfgs;
  }

  /**
   * If devices merge before then devices; the first device missing from the manifest stops the
   * walk and its exception propagates out.
   */
  private void mergeManifestInfo(LnkgManifestV2 manifestV2) throws LnkgTemplateException {
    if (mIfDevCfgs != null) {
      for (LnkgLiteDev ifDev : mIfDevCfgs) {
        ifDev.mergeManifestInfo(manifestV2);
      }
    }

    if (mThenDevCfgs != null) {
      for (LnkgLiteDev thenDev : mThenDevCfgs) {
        thenDev.mergeManifestInfo(manifestV2);
      }
    }
  }

  @Override
  @JSONField(serialize = false)
  public void setCompatibleResult(JsonCompatibleChecker.Result result) {
    mCompatibleResult = result;
  }

  @Override
  @JSONField(serialize = false)
  JsonCompatibleChecker.Result getCompatibleResult() {
    return mCompatibleResult;
  }

  /**
   * 是否是lite模板
   *
   * @param moduleId mModuleId
   * @return true/false
   */
  public static boolean isMyTemplateID(int moduleId) {
    // An inclusive range of 65536 ids: 1895825408, the lite simple rule id, returns true, while
    // 1879048194, the scene rule id, lies below the range and returns false.
    return moduleId >= 1895825408 && moduleId <= 1895890943;
  }

  /**
   * Accepts six top-level keys, including module_id, and validates both device lists with
   * LnkgLiteDev's checker.
   */
  private static class LiteModuleJsonChecker extends JsonCompatibleChecker {
    {
      // 注意这个结构体必须与本类中的属性字段保持一致
      Collections.addAll(mKeys,
          "module_id",
          KEY_MODULE_NAME,
          KEY_IF_DESC,
          KEY_THEN_DESC,
          KEY_IF,
          KEY_THEN);
    }

    @Override
    protected Result check(JSONObject json, Set<String> existedKeys) {
      if (hasUnknownKey(json, existedKeys)) {
        return Result.FAILED;
      }
      // An absent if or then array passes, but any device that is not PERFECT fails the whole
      // template, so no partial template is accepted.
      Result result = checkIfDevCfgs(json.getJSONArray(KEY_IF), existedKeys);
      if (result != Result.PERFECT) {
        return Result.FAILED;
      }
      result = checkThenDevCfgs(json.getJSONArray(KEY_THEN), existedKeys);
      if (result != Result.PERFECT) {
        return Result.FAILED;
      }

      return Result.PERFECT;
    }

    /**
     * Mirrors checkThenDevCfgs; both stop at the first device that is not PERFECT.
     */
    private Result checkIfDevCfgs(JSONArray json, Set<String> existedKeys) {
      if (json != null) {
        for (int i = 0; i < json.size(); ++i) {
          Result result = LnkgLiteDev.checkJson(json.getJSONObject(i), existedKeys);
          if (result != Result.PERFECT) {
            return Result.FAILED;
          }
        }
      }
      return Result.PERFECT;
    }

    private Result checkThenDevCfgs(JSONArray json, Set<String> existedKeys) {
      if (json != null) {
        for (int i = 0; i < json.size(); ++i) {
          Result result = LnkgLiteDev.checkJson(json.getJSONObject(i), existedKeys);
          if (result != Result.PERFECT) {
            return Result.FAILED;
          }
        }
      }
      return Result.PERFECT;
    }
  }
}
