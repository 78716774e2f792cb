/*
 * Represents a linkage rule built from a template module, read from and written to JSON with
 * fastjson. A registered generator validates each JSON object with a shared checker before
 * creating an instance; the annotated setters fill the fields, look up each image URL in the
 * memory cache, and split the description once both text and delimiter are known. The cache
 * receives this object as callback, and onSucess/onFail write a path or null into every slot whose
 * URL matches. toJson prunes trigger and action entries and turns the first global config value
 * into an enable period before the base class serializes. makeComplete rebuilds a full rule from
 * the module template and copies this rule's chosen values into it.
 */
package com.galmevo.lnkg.parse;

import android.graphics.Color;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.CacheCallback;
import com.galmevo.lnkg.LnkgFileManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.api.LnkgRuleType;
import com.galmevo.lnkg.exception.LnkgRuleException;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.tools.system.CloneUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 自定义联动规则实例
 */
public class LnkgTemplateRule extends LnkgRuleBase implements CacheCallback, LnkgRuleType {

    private   static final long     serialVersionUID    = CloneUtil.serialVersionUID();

    // 一级字段
    public static final String KEY_BG_COLOR = "bg_color";
    public static final String KEY_DESC = "desc";
    public static final String KEY_DESC_DELIMITER = "desc_delimiter";
    public static final String KEY_IF = "if";
    public static final String KEY_IF_IMAGE = "if_image";
    public static final String KEY_THEN = "then";
    public static final String KEY_THEN_IMAGE = "then_image";

    /**
     * One checker instance serves every generator call; its constructor fills the allowed-key set
     * once.
     */
    private static ModuleRuleJsonChecker sModuleRuleJsonChecker = new ModuleRuleJsonChecker();

    /***************************** 以下变量与Json数据一一对应 *************************************/

    // 场景图标
    private ArrayList<String> mIfImageUrl;
    // 触发条件
    private ArrayList<LnkgTemplateRuleTrigDev> mTrigDevs;
    // 场景图标
    private ArrayList<String> mThenImageUrl;
    // 执行动作
    private ArrayList<LnkgTemplateRuleExecDev> mExecDevs;
    // 背景色
    private int mBgColor;
    // 触发条件描述
    private String mDesc;
    // 分段符
    private String mDescDelimiter;

    /*************************** 以下变量与Json数据一一对应结束 *********************************/

    // 触发条件描述
    private String mIfDesc;
    // 执行动作描述
    private String mThenDesc;
    // 图片文件路径
    private ArrayList<String> mIfImagePath;
    private ArrayList<String> mThenImagePath;

    /**
     * Registers a generator under id 1 with the base class. A JSON object whose check is anything
     * but PERFECT becomes a rule built by the package-private constructor with result FAILED, so
     * setters never run on it.
     */
    public static void registerRuleGenerator() {
        addRuleGenerator(1, new RuleGenerator() {
            @Override
            public LnkgRuleBase generateRule(JSONObject obj) {
                JsonCompatibleChecker.Result result = sModuleRuleJsonChecker.check(obj, null);
                LnkgTemplateRule rule;
                if (result != JsonCompatibleChecker.Result.PERFECT) {
                    rule = new LnkgTemplateRule(obj, JsonCompatibleChecker.Result.FAILED);
                    return rule;
                }

                // toJavaObject builds the rule through the no-arg constructor and the annotated
                // setters. Because setDesc and setDescDelimiter each split only when the other
                // value is already set, the split happens whichever of the two runs first.
                rule = JSONObject.toJavaObject(obj, LnkgTemplateRule.class);
                rule.putCheckResult(result);
                return rule;
            }
        });
    }

    /**
     * Holds a rule that failed the check; the raw JSON and the result go to the base class
     * unchanged.
     */
    LnkgTemplateRule(JSONObject obj, JsonCompatibleChecker.Result result) {
        super(obj, result);
    }

    public LnkgTemplateRule() {

    }

    /**
     * Serializing changes this object: global and unselected trigger entries and unselected action
     * entries are removed from the lists, entries are rewritten by ruleFormat, and the base enable
     * period may be replaced. A second call therefore sees the already pruned lists.
     */
    @JSONField(serialize = false)
    @Override
    public String toJson() {
        /* ① 删除通用配置及未配置实例 */
        List<LnkgCfgItemBase> alarmFreq = new ArrayList<>();
        // remove(i--) steps the index back so the element that shifts into slot i is not skipped;
        // for [global, a, b], removing index 0 sets i to -1, the loop's ++i makes it 0, and a is
        // checked next.
        if (mTrigDevs != null) {
            for (int i = 0; i < mTrigDevs.size(); ++i) {
                LnkgTemplateRuleTrigDev trigDev = mTrigDevs.get(i);
                trigDev.removeInvalidSn();
                // Fixed configs take priority; user configs are collected only when
                // getFixedConfigs returns null, not when it returns an empty list.
                if (LnkgManifestV1.isGlobalDev(trigDev.getDevId())) {// 通用配置
                    List<LnkgCfgItemBase> fixedCfgItems = trigDev.getFixedConfigs();
                    if (fixedCfgItems != null) {// 移走固定通用配置
                        alarmFreq.addAll(fixedCfgItems);
                    } else {
                        List<LnkgCfgItemBase> userCfgItems = trigDev.getUserConfigs();
                        if (userCfgItems != null) {// 移走用户通用配置
                            alarmFreq.addAll(userCfgItems);
                        }
                    }
                    mTrigDevs.remove(i--);
                } else if (!trigDev.hasDeviceChoozen()) {// 删除未配置实例
                    mTrigDevs.remove(i--);
                }
            }
        }
        if (mExecDevs != null) {

            // The manifest is read once and shared by every ruleFormat call on the remaining
            // action entries.
            LnkgManifestV1 manifestV1 = LnkgShareData.sLnkgMemCache.getManifestV1();
            for (int i = 0; i < mExecDevs.size(); ++i) {
                LnkgTemplateRuleExecDev execDev = mExecDevs.get(i);
                execDev.removeInvalidSn();
                if (execDev.hasDeviceChoozen()) {
                    //① 转换索引
                    execDev.ruleFormat(manifestV1);
                } else {// 删除未配置实例
                    mExecDevs.remove(i--);
                }
            }
        }

        /* ② 对接新数据到连动 */

        // 转换告警频率到联动有效期
        if (!SysUtils.Arrays.isEmpty(alarmFreq)) {
            // Only the first collected config item is used. With an array value of [8, 20], one
            // LnkgEnablePeriod is built with setPeriodV1(8, 20) and replaces the base periods; any
            // other length, or null, leaves the base periods untouched.
            List<Integer> values = alarmFreq.get(0).getArrValue();
            // 这里要求值长度必须为2,否则认为数据非法,直接放弃
            if (values != null && values.size() == 2) {
                ArrayList<LnkgEnablePeriod> enablePeriods = new ArrayList<>();
                LnkgEnablePeriod enablePeriod = new LnkgEnablePeriod();
                enablePeriod.setPeriodV1(values.get(0), values.get(1));
                enablePeriods.add(enablePeriod);
                super.setEnablePeriodV1(enablePeriods);
            }
        }

        // 进行数据序列化
        return super.toJson();
    }

    /**
     * 构造完整的模组规则(模组字段)<br/>
     * 根据Json字段中的module_id寻找到对应模组, 然后使用[{@link LnkgTemplate#toModuleRule()}]获取完整规则实例
     * 然后设置相关字段值得到完整的模组实例.
     * @throws LnkgRuleException 各种规则异常
     */
    public LnkgTemplateRule makeComplete() throws LnkgRuleException {
        // Throws when the module id is unknown to the cache, maps to something other than
        // LnkgTemplate, or is not fully compatible. The returned rule is a new object from
        // toModuleRule; it takes this rule's id, module name, enable flag and chosen device
        // values.
        LnkgTemplateBase template = LnkgShareData.sLnkgMemCache.getModule(getModuleId());

        if (template == null) {
            throw new LnkgRuleException("cannot find linkage template"
                    + ", module id = " + getModuleId());
        }

        if (!(template instanceof LnkgTemplate)) {
            throw new LnkgRuleException("the template is not LnkgTemplate"
                    + getModuleId());
        }

        LnkgTemplate tpl = (LnkgTemplate) template;
        if (tpl.getCompatibleResult() != JsonCompatibleChecker.Result.PERFECT) {
            throw new LnkgRuleException("module isnot compatible"
                    + ", module id = " + getModuleId());
        }

        LnkgTemplateRule tplRule = tpl.toModuleRule();
        tplRule.copyCfgValue(this);
        tplRule.setRuleId(getRuleId());
        tplRule.setModuleName(getModuleName());
        tplRule.setEnable(isEnable());
        return tplRule;
    }

    /**
     * 自解析过程中, 将图片路径全路径化<br/>
     */
    @JSONField(serialize = false)
    void accompleteImagesAbsolutePath() {
        // Each non-null path is rewritten in place as absDir, separator, path, so every call adds
        // the prefix again; null slots stay null.
        final String absDir = LnkgShareData.sFileManager.absDir();
        if (mIfImagePath != null) {
            // Locks the list object itself, the same monitor the URL setters hold while they fill
            // it.
            synchronized (mIfImagePath) {
                for (int i = 0; i < mIfImagePath.size(); ++i) {
                    String imagePath = mIfImagePath.get(i);
                    if (imagePath == null) {
                        continue;
                    }
                    mIfImagePath.set(i, absDir + File.separator + imagePath);
                }
            }
        }

        if (mThenImagePath != null) {
            synchronized (mThenImagePath) {
                for (int i = 0; i < mThenImagePath.size(); ++i) {
                    String imagePath = mThenImagePath.get(i);
                    if (imagePath == null) {
                        continue;
                    }
                    mThenImagePath.set(i, absDir + File.separator + imagePath);
                }
            }
        }
    }

    /*************************************** Callback *******************************************/
    @JSONField(serialize = false)
    @Override
    public void onSucess(String url, String path, LnkgFileManager.FileType type) {
        // Every slot whose URL matches gets the path, in the if-images and the then-images list.
        LnkgTemplate.fillPath(mIfImageUrl, mIfImagePath, url, path);
        LnkgTemplate.fillPath(mThenImageUrl, mThenImagePath, url, path);
    }

    @Override
    public void onFail(String url, LnkgFileManager.FileType type) {
        // 获取失败时清空对应的图片路径
        // A null path marks an image that could not be fetched; getters pass the null through to
        // callers.
        LnkgTemplate.fillPath(mIfImageUrl, mIfImagePath, url, null);
        LnkgTemplate.fillPath(mThenImageUrl, mThenImagePath, url, null);
    }

    /*************************************** Callback *******************************************/

    @JSONField(name = KEY_IF)
    public void setTrigDevs(ArrayList<LnkgTemplateRuleTrigDev> trigDevs) {
        // The incoming list is copied into a fresh ArrayList; a null argument makes addAll throw
        // NullPointerException.
        mTrigDevs = new ArrayList<>();
        mTrigDevs.addAll(trigDevs);
    }

    @JSONField(name = KEY_IF)
    public ArrayList<LnkgTemplateRuleTrigDev> getTrigDevs() {
        if (mTrigDevs == null) {
            return null;
        }
        // Returns a shallow copy: callers may add or remove entries freely, but the entry objects
        // are the ones this rule holds.
        ArrayList<LnkgTemplateRuleTrigDev> trigDevs = new ArrayList<>();
        trigDevs.addAll(mTrigDevs);
        return trigDevs;
    }

    @JSONField(name = KEY_THEN)
    public void setExecDevs(ArrayList<LnkgTemplateRuleExecDev> execDevs) {
        mExecDevs = new ArrayList<>();
        mExecDevs.addAll(execDevs);
    }

    @JSONField(name = KEY_THEN)
    public ArrayList<LnkgTemplateRuleExecDev> getExecDevs() {
        if (mExecDevs == null) {
            return null;
        }
        ArrayList<LnkgTemplateRuleExecDev> devs = new ArrayList<>();
        devs.addAll(mExecDevs);
        return devs;
    }

    @JSONField(name = KEY_IF_IMAGE)
    public void setIfImageUrl(ArrayList<String> ifImage) {
        // The path list runs parallel to the URL list, so path i belongs to URL i; the cache gets
        // this object as callback so onSucess/onFail can fill those slots later.
        mIfImageUrl = new ArrayList<>();
        mIfImageUrl.addAll(ifImage);
        mIfImagePath = new ArrayList<>(mIfImageUrl.size());
        synchronized (mIfImagePath) {
            for (String url : mIfImageUrl) {
                mIfImagePath.add(LnkgShareData.sLnkgMemCache.getImage(url, this));
            }
        }
    }

    @JSONField(serialize = false)
    public List<String> getIfImagePath() {
        List<String> paths = new ArrayList<>();
        if (mIfImagePath != null) {
            paths.addAll(mIfImagePath);
        }
        return paths;
    }

    @JSONField(serialize = false)
    public String getPrimeIconPath() {
        // Index 1 is used, matching getPrimTrigDev skipping the first trigger entry: paths [a, b,
        // c] give b, a single path gives null.
        if (mIfImagePath != null && mIfImagePath.size() > 1) {
            return mIfImagePath.get(1);
        }
        return null;
    }

    @JSONField(name = KEY_THEN_IMAGE)
    public void setThenImageUrl(ArrayList<String> thenImage) {
        mThenImageUrl = new ArrayList<>();
        mThenImageUrl.addAll(thenImage);
        mThenImagePath = new ArrayList<>(mThenImageUrl.size());
        synchronized (mThenImagePath) {
            for (String url : mThenImageUrl) {
                mThenImagePath.add(LnkgShareData.sLnkgMemCache.getImage(url, this));
            }
        }
    }

    @JSONField(serialize = false)
    public List<String> getThenImagePath() {
        List<String> paths = new ArrayList<>();
        if (mThenImagePath != null) {
            paths.addAll(mThenImagePath);
        }
        return paths;
    }

    @JSONField(name = KEY_BG_COLOR)
    public void setBgColor(String bgColor) {
        final String prefix = "#";
        // The first two characters are dropped and "#" is prepended, so "0xFF8800" becomes
        // "#FF8800". A null string throws NullPointerException, fewer than two characters throws
        // StringIndexOutOfBoundsException, and an unparsable color makes Color.parseColor throw
        // IllegalArgumentException.
        int color = Color.parseColor(prefix + bgColor.substring(2));
        mBgColor = color;
    }

    @JSONField(serialize = false)
    void setBgColor(int color) {
        mBgColor = color;
    }

    @JSONField(serialize = false)
    public int getBgColor() {
        return mBgColor;
    }

    @JSONField(name = KEY_DESC)
    public void setDesc(String desc) {
        // The split waits until the delimiter is also set; setDescDelimiter covers the other
        // order.
        mDesc = desc;
        if (mDescDelimiter != null) {
            doSplitDesc();
        }
    }

    @JSONField(name = KEY_DESC)
    public String getDesc() {
        return mDesc;
    }

    @JSONField(name = KEY_DESC_DELIMITER)
    public void setDescDelimiter(String delimiter) {
        mDescDelimiter = delimiter;
        if (mDesc != null) {
            doSplitDesc();
        }
    }

    @JSONField(name = KEY_DESC_DELIMITER)
    public String getDescDelimiter() {
        return mDescDelimiter;
    }

    @JSONField(serialize = false)
    public String getIfDesc() {
        return mIfDesc;
    }

    @JSONField(serialize = false)
    void setIfDesc(String ifDesc) {
        mIfDesc = ifDesc;
    }

    @JSONField(serialize = false)
    public String getThenDesc() {
        return mThenDesc;
    }

    @JSONField(serialize = false)
    void setThenDesc(String thenDesc) {
        mThenDesc = thenDesc;
    }

    @JSONField(serialize = false)
    void setIfImage(ArrayList<String> imgUrl, ArrayList<String> imgPath) {
        // The given lists are stored as they are, without copying, so the caller and this rule
        // share them.
        mIfImageUrl = imgUrl;
        mIfImagePath = imgPath;
    }

    @JSONField(serialize = false)
    void setThenImage(ArrayList<String> imgUrl, ArrayList<String> imgPath) {
        mThenImageUrl = imgUrl;
        mThenImagePath = imgPath;
    }

    @Override
    @JSONField(serialize = false)
    public boolean hasExecDevices() {
        // An empty or null action list returns false without asking the base class. Otherwise the
        // first entry with a non-empty serial list or rule group gives true, and only when none
        // has either does the base class decide.
        List<LnkgTemplateRuleExecDev> execDevs = getExecDevs();
        if (SysUtils.Arrays.isEmpty(execDevs)) {
            return false;
        }

        for (LnkgTemplateRuleExecDev dev : execDevs) {
            ArrayList<Object> sns = dev.getSn();
            if (!SysUtils.Arrays.isEmpty(sns)) {
                return true;
            }

            List<LnkgRuleGroup> groups = dev.getRuleGroup();
            if (!SysUtils.Arrays.isEmpty(groups)) {
                return true;
            }
        }

        return super.hasExecDevices();
    }

    /**
     * 是否拥有条件设备和动作设备, 且满足条件, 如果不满足, 这条规则就是无效的<br/>
     * 条件: 条件设备在线&&支持联动&&授权&&匹配过滤器; 动作设备授权&&匹配过滤器
     * @return true拥有，false没有
     */
    @SuppressWarnings("RedundantIfStatement")
    public boolean hasQualifiedDev() {
        if (!hasQualifiedTrigDev()) {
            return false;
        }

        if (!hasQualifiedExecDev()) {
            return false;
        }

        return true;
    }

    /**
     * Trigger entries ask doHasQuqlifiedDev to skip offline devices and devices without linkage
     * support; action entries in hasQualifiedExecDev only need authorization and a filter match.
     */
    public boolean hasQualifiedTrigDev() {
        ArrayList<LnkgTemplateRuleTrigDev> trigDevs = getTrigDevs();
        List<LnkgDevFilter> filters = new ArrayList<>();
        if (trigDevs != null) {
            filters.addAll(trigDevs);
        }

        return doHasQuqlifiedDev(filters, true);
    }

    public boolean hasQualifiedExecDev() {
        ArrayList<LnkgTemplateRuleExecDev> execDevs = getExecDevs();
        List<LnkgDevFilter> filters = new ArrayList<>();
        if (execDevs != null) {
            filters.addAll(execDevs);
        }

        return doHasQuqlifiedDev(filters, false);
    }

    /**
     * 获取主触发实例, <br/>
     * 作为触发实例的第一实例不能作为主触发实例, 主触发实例默认取第二实例.<br/>
     * 例如: "if": <br/>
     *       [{"scene": ""},     // 作为触发实例的第一实例 <br/>
     *        {"panel": ""}      // 主触发实例 <br/>
     *        {"switch": ""},    // 附加触发实例 <br/>
     *       ],
     *       <br/>
     * 触发实例不足两个时返回null.
     * @return 主触发实例, 可能为null
     */
    @Nullable
    public LnkgTemplateRuleTrigDev getPrimTrigDev() {
        if (mTrigDevs != null && mTrigDevs.size() > 1) {
            return mTrigDevs.get(1);
        }
        return null;
    }

    /**
     * An empty filter list gives false. Every filter is tried against a cloned snapshot of all
     * device infos, and the first authorized device that a filter accepts ends the search with
     * true.
     */
    private boolean doHasQuqlifiedDev(List<LnkgDevFilter> filters, boolean precheckOnline) {
        if (SysUtils.Arrays.isEmpty(filters)) {
            return false;
        }

        List<DevInfoInterface> devInfoList = ShareData.sDataManager.cloneAllInfoInterface();
        for (LnkgDevFilter filter : filters) {
            for (DevInfoInterface devInfo : devInfoList) {
                if (precheckOnline && (!devInfo.isOnline() || !devInfo.isSupportLnkg())) {
                    continue;
                }

                ClibDevDigest devDigest = devInfo.getDigest();
                // 设备必须拥有控制权限
                if (devDigest == null || !devDigest.isAuthorized()) {
                    continue;
                }

                // 过滤器匹配检查
                if (filter.isMyDev(devDigest)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    @JSONField(serialize = false)
    public int getRuleType() {
        // The first trigger entry that is not a global entry decides the type through its manifest
        // category; with no trigger list, or only global entries, the result is 3.
        if (mTrigDevs != null) {
            for (LnkgTemplateRuleTrigDev trigDev : mTrigDevs) {
                if (LnkgManifestV1.isGlobalDev(trigDev.getDevId())) {
                    continue;
                }

                int category = LnkgManifestV1.getCategory(trigDev.getDevId());
                return mapCategoryToType(category);
            }
        }

        return 3;
    }

    private void doSplitDesc() {
        // The delimiter is matched literally. For example, "when X,do Y"
        // split on "," gives the if part "when X" and the then part "do Y".
        String[] desces = mDesc.split(Pattern.quote(mDescDelimiter));
        // Anything but exactly two pieces leaves the earlier if and then descriptions as they
        // were. "a,b,c" split on "," gives three pieces, and "when X," gives one, because
        // String.split drops trailing empty strings.
        if (desces == null || desces.length != 2) {
            return;
        }

        mIfDesc = desces[0];
        mThenDesc = desces[1];
    }

    /**
     * Copies from the given rule into this template-built rule. Source entries without a chosen
     * device are skipped, and each remaining one goes to the first entry here with the same dev
     * id; source entries with no counterpart are dropped.
     */
    private void copyCfgValue(LnkgTemplateRule rule) {
        if (rule.mTrigDevs != null) {
            for (LnkgTemplateRuleTrigDev trigDev : rule.mTrigDevs) {
                if (!trigDev.hasDeviceChoozen()) {
                    continue;
                }

                LnkgTemplateRuleTrigDev targetTrigDev = findTrigDev(trigDev.getDevId());
                if (targetTrigDev != null) {
                    targetTrigDev.copyRuleTrigInfo(trigDev);
                }
            }
        }

        // 特异处理一下联动有效期
        List<LnkgEnablePeriod> enablePeriods = rule.getEnablePeriodV1();
        if (!SysUtils.Arrays.isEmpty(enablePeriods)) {
            LnkgEnablePeriod enablePeriod = enablePeriods.get(0);
            LnkgTemplateRuleTrigDev globalDev = findTrigDev("global_config");
            if (globalDev != null) {
                globalDev.setEnablePeriod(enablePeriod);
            }
        }

        if (rule.mExecDevs != null) {
            for (LnkgTemplateRuleExecDev execDev : rule.mExecDevs) {
                if (!execDev.hasDeviceChoozen()) {
                    continue;
                }

                LnkgTemplateRuleExecDev targetExecDev = findExecDev(execDev.getDevId());
                if (targetExecDev != null) {
                    targetExecDev.copyRuleExecInfo(execDev);
                }
            }
        }

    }

    private LnkgTemplateRuleTrigDev findTrigDev(String devId) {
        if (mTrigDevs == null) {
            return null;
        }

        for (LnkgTemplateRuleTrigDev trigDev : mTrigDevs) {
            // devId must not be null, as equals is called on it; when several entries share an id,
            // only the first is returned.
            if (devId.equals(trigDev.getDevId())) {
                return trigDev;
            }
        }

        return null;
    }

    private LnkgTemplateRuleExecDev findExecDev(String devId) {
        if (mExecDevs == null) {
            return null;
        }

        for (LnkgTemplateRuleExecDev execDev : mExecDevs) {
            if (devId.equals(execDev.getDevId())) {
                return execDev;
            }
        }

        return null;
    }

    private int mapCategoryToType(int category) {
        // Category -1 maps to 3, the same value getRuleType returns when no entry decides.
        if (category == -1) {
            return 3;
        } else {
            return category;
        }
    }

    /**
     * Validates a rule's raw JSON: any top-level key outside the list built in the constructor
     * fails, as do a module that is missing or not fully compatible and any trigger or action
     * entry whose own check is not PERFECT. Missing "if" or "then" arrays pass.
     */
    private static class ModuleRuleJsonChecker extends JsonCompatibleChecker {

        ModuleRuleJsonChecker() {
            Collections.addAll(mKeys, "module_id", "module_name",
                    "enable_period", KEY_IF_IMAGE, KEY_THEN_IMAGE,
                    KEY_BG_COLOR, KEY_DESC, KEY_DESC_DELIMITER, KEY_IF, KEY_THEN);
        }

        @Override
        protected Result check(JSONObject obj, Set<String> stringSet) {
            // 未知字段检查
            if (hasUnknownKey(obj, null)) {
                return Result.FAILED;
            }

            // 模组检查
            int moduleId = obj.getIntValue("module_id");
            LnkgTemplateBase template = LnkgShareData.sLnkgMemCache.getModule(moduleId);
            if (template == null || template.getCompatibleResult() != Result.PERFECT) {
                return Result.FAILED;
            }

            // 触发设备和执行设备检查
            JSONArray trigDevs = obj.getJSONArray(KEY_IF);
            if (trigDevs != null) {
                for (int i = 0; i < trigDevs.size(); ++i) {
                    JSONObject trigDev = trigDevs.getJSONObject(i);
                    if (LnkgTemplateRuleTrigDev.checkJson(trigDev) != Result.PERFECT) {
                        return Result.FAILED;
                    }
                }
            }

            JSONArray execDevs = obj.getJSONArray(KEY_THEN);
            if (execDevs != null) {
                for (int i = 0; i < execDevs.size(); ++i) {
                    JSONObject execDev = execDevs.getJSONObject(i);
                    if (LnkgTemplateRuleExecDev.checkJson(execDev) != Result.PERFECT) {
                        return Result.FAILED;
                    }
                }
            }

            return Result.PERFECT;
        }
    }
}
