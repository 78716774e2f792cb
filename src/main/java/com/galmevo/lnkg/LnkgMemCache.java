/*
 * Keeps process-wide in-memory caches for V1 and V2 linkage manifests, templates, per-community
 * rules, icon paths and the unzipped V2 resource directory, and fills them through
 * LnkgShareData.sFileManager. The public fetch and update calls record what was asked for and post
 * a message to one background HandlerThread, whose handler fetches and parses the file so callers
 * return at once. Results that getFile reports later come back through onSucess and onFail,
 * because the class passes itself as the CacheCallback. Loading either manifest re-parses cached
 * rules and templates of the other format in place. The maps are ConcurrentHashMap and the rule
 * lists are CopyOnWriteArrayList, and other fields are written both by callers and by the worker
 * thread.
 */
package com.galmevo.lnkg;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.lnkg.LnkgFileManager.FileType;
import com.galmevo.lnkg.data.ClibLnkgRule;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgLiteTemplate;
import com.galmevo.lnkg.parse.LnkgManifestV1;
import com.galmevo.lnkg.parse.LnkgManifestV2;
import com.galmevo.lnkg.parse.LnkgRuleBase;
import com.galmevo.lnkg.parse.LnkgTemplate;
import com.galmevo.lnkg.parse.LnkgTemplateBase;
import com.galmevo.lnkg.parse.LnkgTemplateRule;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements CacheCallback so it can hand itself to getFile and receive late download results for
 * its own requests.
 */
public class LnkgMemCache implements CacheCallback {
    /** 本地线程 Handle 消息关键字 */
    // 消息关键字
    private final static String MSG_KEY_URL = "lnkg_url";
    // 时间戳
    private final static String MSG_KEY_TIMESTAMP = "lnkg_timestamp";
    // 社区ID
    private final static String MSG_KEY_CMNTY_ID = "cmnty_id";
    // 规则
    private final static String MSG_KEY_RULE = "lnkg_rule";

    /** 本地线程 Handle 消息类型 */
    private final static int MSG_WHAT_MANIFEST_V1 = 1;// V1清单
    private final static int MSG_WHAT_MANIFEST_V2 = 2;// V2清单
    private final static int MSG_WHAT_TEMPLATE = 3;// 模板
    /**
     * Unlike the other three kinds, a rule message carries a community id and a serialized rule
     * list instead of a url.
     */
    private final static int MSG_WHAT_RULE = 4;// 规则

    /** 本地线程名称 */
    private final static String THREAD_NAME = "lnkg_cache_thread";

    /** V1的清单 */
    private LnkgManifestV1 mManifestV1;
    private String mManifestV1Url;// V1的清单的url
    /**
     * Together with the url, this is the key that fetchManifestV1 compares to skip a repeated
     * request; it is reset to 0 by cleanBySwitchLanguage and onFail.
     */
    private int mManifestV1Timestamp;// V1的清单的timestamp

    /** V2的清单 */
    private LnkgManifestV2 mManifestV2;
    private String mManifestV2Url;// V2的清单的url
    private int mManifestV2Timestamp;// V2的清单的timestamp

    /** V2的资源 */
    private String mResourceUnzippedDir;// V2的资源解压路径
    private String mResourceUrl;// V2的资源的url
    /**
     * getResourceDir asks the file manager again whenever the url or version differs from these
     * fields or no directory is known yet.
     */
    private int mResourceVersion;// V2的资源的version

    /** 社区规则缓存 */
    private Map<Integer, List<LnkgRuleBase>> mRuleCache = new ConcurrentHashMap<Integer, List<LnkgRuleBase>>();
    /**
     * Only holds flags set by setRuleQueried and pruned by removeInactiveRuleQuery;
     * cleanBySwitchLanguage does not clear it.
     */
    private Set<Integer> mRuleQueryCmnty = new HashSet<Integer>();// 联动被查询的社区
    private Map<Integer, List<ClibLnkgRule>> mClibRuleCache = new ConcurrentHashMap<Integer, List<ClibLnkgRule>>();// CLIB规则缓存

    /** 模板缓存*/
    private Map<String, LnkgTemplateBase> mModuleCache = new ConcurrentHashMap<String, LnkgTemplateBase>(); // 模板url -> 模板
    /**
     * There is one timestamp for the whole template cache: fetchModule empties every cached
     * template when a request arrives with a different timestamp.
     */
    private int mModuleTimestamp;

    /** 图片缓存 */
    private Map<String, String> mImageCache = new ConcurrentHashMap<String, String>();

    private static LnkgMemCache sInstance;// 单例

    /** 本地线程 Handle */
    private Handler mHandler;
    private HandlerThread mThread;

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static LnkgMemCache getInstance() {
        // Checks before and after taking the class lock so that two racing first callers do not
        // both construct an instance, since each construction starts its own thread.
        if (sInstance == null) {
            synchronized (LnkgMemCache.class) {
                if (sInstance == null)
                    sInstance = new LnkgMemCache();
            }
        }
        return sInstance;
    }

    /** 单例构造方法 */
    private LnkgMemCache() {
        // The thread lives as long as the singleton, and the Handler runs messages one at a time
        // in posting order, so manifest, template and rule work never overlap on it.
        mThread = new HandlerThread(THREAD_NAME);
        mThread.start();
        mHandler = new Handler(mThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                String url = bundle.getString(MSG_KEY_URL);
                // Rule messages store no url, so url is null for them, and getInt returns 0 for a
                // missing key.
                int timestamp = bundle.getInt(MSG_KEY_TIMESTAMP);
                switch (msg.what) {
                case MSG_WHAT_MANIFEST_V1:
                    doFetchManifestV1(url, timestamp);
                    break;
                case MSG_WHAT_MANIFEST_V2:
                    doFetchManifestV2(url, timestamp);
                    break;
                case MSG_WHAT_TEMPLATE:
                    doFetchModule(url, timestamp);
                    break;
                case MSG_WHAT_RULE:
                    int cmntyId = bundle.getInt(MSG_KEY_CMNTY_ID);
                    // updateRule put the list into the Bundle as Serializable; the cast gives it
                    // back its list type.
                    @SuppressWarnings("unchecked")
                    ArrayList<ClibLnkgRule> rules = (ArrayList<ClibLnkgRule>) bundle.getSerializable(MSG_KEY_RULE);
                    doUpdateRule(cmntyId, rules, timestamp);
                    break;
                default:
                    break;
                }
            }

        };
    }

    /** 切换语言清除所有缓存 */
    public void cleanBySwitchLanguage() {
        // Rule caches and queried-community flags are kept, while manifests, templates, icon paths
        // and the resource directory are reset; a null url makes the next fetch reload even if the
        // timestamp is 0.
        mManifestV1 = null;
        mManifestV1Url = null;
        mManifestV1Timestamp = 0;

        mManifestV2 = null;
        mManifestV2Url = null;
        mManifestV2Timestamp = 0;

        mModuleCache.clear();
        mModuleTimestamp = 0;

        mImageCache.clear();

        mResourceUnzippedDir = null;
        mResourceUrl = null;
        mResourceVersion = 0;
    }

    /** 获取V1清单*/
    public LnkgManifestV1 getManifestV1() {
        // Returns null until the worker or onSucess has parsed a manifest, and again right after
        // fetchManifestV1 starts a new fetch.
        return mManifestV1;
    }

    /** 获取V1清单 */
    public void fetchManifestV1(String url, int timestamp) {
        // 检查下是否需要重新获取
        if (mManifestV1Timestamp == timestamp && mManifestV1Url != null && mManifestV1Url.equals(url))
            return;

        // State is set before posting, so a second call with the same url and timestamp, for
        // example ("u", 5) twice, returns at the check above. Dropping the old manifest makes
        // getManifestV1 return null until the new one is parsed.
        mManifestV1Timestamp = timestamp;
        mManifestV1Url = url;
        mManifestV1 = null;

        // 发送下载消息
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_WHAT_MANIFEST_V1;
        Bundle bundle = new Bundle();
        bundle.putString(MSG_KEY_URL, url);
        bundle.putInt(MSG_KEY_TIMESTAMP, timestamp);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /** 本地线程下载清单 */
    private void doFetchManifestV1(String url, int timestamp) {
        // 获取V1文件
        String unzippedPath = LnkgShareData.sFileManager.getFile(url, timestamp, FileType.MANIFEST_V1, this);
        // If getFile returns null, nothing is parsed here; a file that arrives later is parsed the
        // same way in onSucess.
        if (unzippedPath != null) {
            // A failed parse leaves the manifest null and skips syncing rules and templates.
            mManifestV1 = LnkgManifestV1.parseManifest(unzippedPath);
            // 同步数据
            if (mManifestV1 != null)
                updateByManifestV1();
        }
    }

    /** 获取V2清单*/
    public LnkgManifestV2 getManifestV2() {
        return mManifestV2;
    }

    /** 获取V2清单 */
    public void fetchManifestV2(String url, int timestamp) {
        // 检查下是否需要重新获取
        if (mManifestV2Timestamp == timestamp && mManifestV2Url != null && mManifestV2Url.equals(url))
            return;

        // Same ordering as for V1: record the key and drop the old manifest before posting, so a
        // repeated call is ignored while the first one is pending.
        mManifestV2Timestamp = timestamp;
        mManifestV2Url = url;
        mManifestV2 = null;

        // 发送下载消息
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_WHAT_MANIFEST_V2;
        Bundle bundle = new Bundle();
        bundle.putString(MSG_KEY_URL, url);
        bundle.putInt(MSG_KEY_TIMESTAMP, timestamp);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /** 本地线程下载清单 */
    private void doFetchManifestV2(String url, int timestamp) {
        // 获取V2文件
        String unzippedPath = LnkgShareData.sFileManager.getFile(url, timestamp, FileType.MANIFEST_V2, this);
        // A non-null path is parsed at once; a successful parse converts cached rules and
        // templates through updateByManifestV2.
        if (unzippedPath != null) {
            mManifestV2 = LnkgManifestV2.parseManifest(unzippedPath);
            // 同步数据
            if (mManifestV2 != null)
                updateByManifestV2();
        }
    }

    /** 获取资源解压目录
     * @param url 资源url
     * @param version 资源版本
     * @param callback 解压回调
     * @return 解压目录
     */
    public String getResourceDir(String url, int version, CacheCallback callback) {
        // The cache hits only when url and version both match and a directory is known. For
        // example, asking for version 3 after version 2 was cached clears the old directory and
        // asks again. url must not be null.
        if (version != mResourceVersion || !url.equals(mResourceUrl) || mResourceUnzippedDir == null) {
            mResourceUrl = url;
            mResourceVersion = version;
            mResourceUnzippedDir = null;
            // The first request passes this, so a later result fills mResourceUnzippedDir. When it
            // returns null, a second request passes the caller's callback so the caller is told
            // about the result too.
            mResourceUnzippedDir = LnkgShareData.sFileManager.getFile(url, version, FileType.MANIFESTV2_RESOURCE, this);
            if (mResourceUnzippedDir == null)
                LnkgShareData.sFileManager.getFile(url, version, FileType.MANIFESTV2_RESOURCE, callback);
        }

        // May be null; the caller then waits for its callback.
        return mResourceUnzippedDir;
    }

    /** 获取图片*/
    public String getImage(String url, CacheCallback callback) {
        String filePath = mImageCache.get(url);
        if (filePath != null)
            return filePath;

        // Icons are always requested with version 0, using the same two-request pattern as
        // getResourceDir. Only a non-null path is cached here, and later arrivals are cached in
        // onSucess.
        filePath = LnkgShareData.sFileManager.getFile(url, 0, FileType.ICON, this);
        if (filePath == null)
            LnkgShareData.sFileManager.getFile(url, 0, FileType.ICON, callback);
        else
            mImageCache.put(url, filePath);

        return filePath;
    }

    /** 获取所有的模板*/
    public ArrayList<LnkgTemplateBase> getModules() {
        // Builds a new list on each call, sorted by LnkgTemplateBase's natural ordering, so
        // callers can change it without touching the cache.
        ArrayList<LnkgTemplateBase> list = new ArrayList<LnkgTemplateBase>();
        list.addAll(mModuleCache.values());
        Collections.sort(list);
        return list;
    }

    /** 获取模板 */
    public LnkgTemplateBase getModule(int id) {
        // Linear scan by module id that returns the first match in map iteration order, or null.
        return findModule(id);
    }

    /** 获取模板 */
    public void fetchModule(String url, int timestamp) {
        LnkgTemplateBase lcMod = null;
        // With a matching timestamp, a cached template for this url ends the call. Otherwise the
        // whole cache is cleared and the new timestamp recorded. Example: templates cached at 7, a
        // call with 8 empties the cache and posts a download. A miss at the same timestamp also
        // posts a download.
        if (mModuleTimestamp == timestamp)
            lcMod = mModuleCache.get(url);
        else {
            mModuleTimestamp = timestamp;
            mModuleCache.clear();
        }

        if (lcMod != null)
            return;

        // 发送下载消息
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_WHAT_TEMPLATE;
        Bundle bundle = new Bundle();
        bundle.putString(MSG_KEY_URL, url);
        bundle.putInt(MSG_KEY_TIMESTAMP, timestamp);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /** 本地线程获取模板*/
    private void doFetchModule(String url, int timestamp) {
        // For MODULE, the string getFile returns is parsed as JSON text. It is first parsed as the
        // base type only to read the module id, which picks LnkgTemplate or LnkgLiteTemplate for
        // the full parse.
        String id = LnkgShareData.sFileManager.getFile(url, timestamp, LnkgFileManager.FileType.MODULE, this);
        LnkgTemplateBase base = null;
        if (id != null) {
            try {
                int templateId = JSONObject.parseObject(id, LnkgTemplateBase.class).getModuleId();
                // An id that neither type claims leaves base null, so nothing is cached for this
                // url.
                if(LnkgTemplate.isMyTemlateID(templateId)){
                    base = LnkgTemplate.parseLnkgModule(id);
                }else if(LnkgLiteTemplate.isMyTemplateID(templateId)){
                    base = LnkgLiteTemplate.parseLnkgModule(id);
                }

            } catch (Exception e) {
                // A parse exception is printed and swallowed; base is then still null and the
                // cache is left unchanged.
                e.printStackTrace();
            }
            if(base!=null)
                mModuleCache.put(url, base);
        }
    }

    /** 社区规则数量*/
    public int cmntyRuleCount(int cmntyId, Class<? extends LnkgRuleBase>... clibRuleTypes) {
        // Counts rules whose exact runtime class name matches one of the given types, so
        // subclasses do not count. The break counts a rule once even if it matches several types,
        // and passing no types gives 0.
        int count = 0;
        List<LnkgRuleBase> rules = mRuleCache.get(cmntyId);
        if (rules != null) {
            for (LnkgRuleBase rule : rules) {
                for (Class<?> type : clibRuleTypes) {
                    if (type.getName().equals(rule.getClass().getName())) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /** 获取社区的规则*/
    public List<LnkgRuleBase> getCmntyRules(int cmntyId) {
        // Returns a copy, and an empty list rather than null for an unknown community.
        List<LnkgRuleBase> rules = new ArrayList<LnkgRuleBase>();
        List<LnkgRuleBase> temp = mRuleCache.get(cmntyId);
        if (temp != null)
            rules.addAll(temp);

        return rules;
    }

    /** 更新规则 */
    public void updateRule(int cmntyId, List<ClibLnkgRule> clibRules, int timestamp) {
        // An empty list removes the whole community at once on the calling thread; a non-empty one
        // is handled on the worker thread.
        if (SysUtils.Arrays.isEmpty(clibRules)) {
            excludeRule(cmntyId, null);
        } else {
            // 发送更新消息
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_WHAT_RULE;
            Bundle bundle = new Bundle();
            bundle.putInt(MSG_KEY_CMNTY_ID, cmntyId);
            bundle.putInt(MSG_KEY_TIMESTAMP, timestamp);
            // The cast needs the caller's list to be an ArrayList; any other List type throws
            // ClassCastException here.
            bundle.putSerializable(MSG_KEY_RULE, (ArrayList<ClibLnkgRule>) clibRules);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    /** 本地线程更新规则 */
    private void doUpdateRule(int cmntyId, List<ClibLnkgRule> clibRules, int timestamp) {
        List<LnkgRuleBase> rules = mRuleCache.get(cmntyId);
        if (rules == null) {
            rules = new CopyOnWriteArrayList<LnkgRuleBase>();
            mRuleCache.put(cmntyId, rules);
        }

        // 获取规则ID集合
        List<Integer> ruleIds = new ArrayList<Integer>();
        // These ids become the keep list for the final excludeRule call. Example: cached [1,2,3]
        // and incoming [2,4] update 2, append 4, then remove 1 and 3, leaving [2,4].
        for (ClibLnkgRule rule : clibRules)
            ruleIds.add(rule.mId);

        // 更新规则
        for (ClibLnkgRule clibRule : clibRules) {
            LnkgRuleBase rule = null;
            // 规则是否存在(无序的)，直接遍历查找
            int index = rules.size();
            for (int i = 0; i < rules.size(); ++i) {
                LnkgRuleBase tmp = rules.get(i);
                if (tmp.getRuleId() == clibRule.mId) {
                    rule = tmp;
                    index = i;
                    break;
                }
            }
            if (rule == null) {
                // 不存在，直接创建
                rule = LnkgRuleBase.parseRule(clibRule.rule);
                // A rule that fails to parse is skipped, and its id still stays in the keep list.
                if (rule != null) {
                    rule.putClibInfo(clibRule, timestamp);
                    rules.add(index, rule);
                }
            } else {
                // 1) 是否需要更新规则
                if (rule.getTimestamp() != timestamp) {
                    // A different timestamp means the rule is parsed again and the new object
                    // replaces the old one at the same index; if that parse fails, the old rule
                    // stays. With an equal timestamp, only the clib info is refreshed on the
                    // existing object, and only when the last execution time differs.
                    rule = LnkgRuleBase.parseRule(clibRule.rule);
                    if (rule != null) {
                        rule.putClibInfo(clibRule, timestamp);
                        rules.set(index, rule);
                    }
                } else {
                    // 2) 是否需要更新执行时间戳
                    if (rule.getExecTimestamp() != clibRule.mLastExecTime)
                        rule.putClibInfo(clibRule, timestamp);
                }
            }
        }

        // 排除废弃的规则
        excludeRule(cmntyId, ruleIds);
    }

    /** 获取指定社区的指定规则*/
    public LnkgRuleBase getRule(int cmntyId, int rid) {
        LnkgRuleBase lcRule = null;
        List<LnkgRuleBase> rules = mRuleCache.get(cmntyId);
        if (rules != null) {
            for (LnkgRuleBase rule : rules) {
                if (rule.getRuleId() == rid) {
                    lcRule = rule;
                    break;
                }
            }
        }

        return lcRule;
    }

    /** 更新指定社区的规则*/
    public void putRule(int cmntyId, LnkgRuleBase newRule) {
        // Runs on the calling thread, not the worker, and creates the community list on first use.
        List<LnkgRuleBase> rules = mRuleCache.get(cmntyId);
        if (rules == null) {
            rules = new CopyOnWriteArrayList<LnkgRuleBase>();
            mRuleCache.put(cmntyId, rules);
        }

        // 获取要更新的下标
        int index = rules.size();
        // Replaces a rule with the same id at its old index, or appends. Example: [5,6,7] with a
        // new rule 6 removes index 1 and inserts there, giving [5,6',7].
        for (int i = 0; i < rules.size(); ++i) {
            LnkgRuleBase tmp = rules.get(i);
            if (tmp.getRuleId() == newRule.getRuleId()) {
                index = i;
                rules.remove(index);
                break;
            }
        }

        // 更新规则
        rules.add(index, newRule);
    }

    /** 排除某个社区的规则*/
    public void excludeRule(int cmntyId, List<Integer> excludes) {
        // excludes holds the ids to keep. A null or empty list removes the whole community, and an
        // unknown community is left alone.
        List<LnkgRuleBase> rules = mRuleCache.get(cmntyId);
        if (rules == null)
            return;
        // 排除全部
        if (SysUtils.Arrays.isEmpty(excludes)) {
            mRuleCache.remove(cmntyId);
            return;
        }
        // 循环排除
        for (int i = 0; i < rules.size(); ++i) {
            LnkgRuleBase rule = rules.get(i);
            // contains compares boxed Integer values, so matching is by numeric id.
            if (!excludes.contains(rule.getRuleId())) {
                rules.remove(i);
                // Stepping back makes the loop check the element that shifted into slot i after
                // the removal.
                i--;
            }
        }
        // An emptied community is removed from the map, so getRule and getCmntyRules then see it
        // as absent.
        if (rules.isEmpty())
            mRuleCache.remove(cmntyId);
    }

    /** 社区是否已经被查询了*/
    public boolean isCmntyRuleQueried(int cmntyId) {
        return mRuleQueryCmnty.contains(cmntyId);
    }

    /** 设置社区已经被查询了*/
    public void setRuleQueried(int cmntyId) {
        mRuleQueryCmnty.add(cmntyId);
    }

    /** 移除不在集合中的社区被查询标识*/
    public void removeInactiveRuleQuery(List<Integer> janbList) {
        List<Integer> removes = new ArrayList<Integer>();
        // 这里不要直接循环mRuleQueryCmnty 删除, 会报错
        removes.addAll(mRuleQueryCmnty);
        // janbList holds the ids to keep. For example, queried {1,2,3} and list [2] leaves {2}.
        for (Integer janbId : removes) {
            if (!janbList.contains(janbId))
                mRuleQueryCmnty.remove(janbId);
        }
    }

    /**
     * Returns the first template with the given module id in map iteration order, or null.
     */
    private LnkgTemplateBase findModule(int templateID) {
        for (LnkgTemplateBase base : mModuleCache.values()) {
            if (base.getModuleId() == templateID)
                return base;
        }
        return null;
    }

    /** 对V2的规则同步到V1的规则 */
    private void updateByManifestV2() {
        // 更新规则
        for (List<LnkgRuleBase> rules : mRuleCache.values()) {
            // Each LnkgCustomRule is parsed again from its own JSON through
            // LnkgRuleBase.parseRule. copyClibInfo carries the clib details over to the new
            // object, which replaces the old one at the same index. A failed parse keeps the old
            // rule.
            for (int i = 0; i < rules.size(); ++i) {
                LnkgRuleBase rule = rules.get(i);
                // 当前是V1，同步到V2
                if (rule instanceof LnkgCustomRule) {
                    LnkgRuleBase tmp = LnkgRuleBase.parseRule(rule.getRuleJson());
                    if (tmp != null) {
                        tmp.copyClibInfo(rule);
                        rules.set(i, tmp);
                    }
                }
            }
        }

        // 更新模板(只有lite_one支持V2)
        for (Entry<String, LnkgTemplateBase> entry : mModuleCache.entrySet()) {
            // Only templates whose id equals this constant are rebuilt as LnkgLiteTemplate from
            // their stored JSON. A failed rebuild removes that url, and ConcurrentHashMap allows
            // removing entries during this iteration.
            LnkgTemplateBase moduleBase = entry.getValue();
            int moduleId = moduleBase.getModuleId();
            if (moduleId == 1895825408) {
                LnkgLiteTemplate module = LnkgLiteTemplate.parseLnkgModule(moduleBase.getJson());
                if (module != null)
                    entry.setValue(module);
                else
                    mModuleCache.remove(entry.getKey());
            }
        }
    }

    /** 对V1的规则同步到V2的规则 */
    private void updateByManifestV1() {
        // 更新规则
        for (List<LnkgRuleBase> rules : mRuleCache.values()) {
            // Mirror of updateByManifestV2: each LnkgTemplateRule is parsed again from its JSON
            // and replaced in place, keeping its clib info.
            for (int i = 0; i < rules.size(); ++i) {
                LnkgRuleBase rule = rules.get(i);
                // 当前是V2，同步到V1
                if (rule instanceof LnkgTemplateRule) {
                    LnkgRuleBase tmp = LnkgRuleBase.parseRule(rule.getRuleJson());
                    if (tmp != null) {
                        tmp.copyClibInfo(rule);
                        rules.set(i, tmp);
                    }
                }
            }
        }

        // 更新模板(只有my_template支持V1)
        for (Entry<String, LnkgTemplateBase> entry : mModuleCache.entrySet()) {
            // Templates with module id 1 are rebuilt as LnkgTemplate; setValue on a
            // ConcurrentHashMap entry writes through to the map.
            LnkgTemplateBase moduleBase = entry.getValue();
            int moduleId = moduleBase.getModuleId();
            if (moduleId == 1) {
                LnkgTemplate module = LnkgTemplate.parseLnkgModule(moduleBase.getJson());
                if (module != null)
                    entry.setValue(module);
                else
                    mModuleCache.remove(entry.getKey());
            }
        }
    }

    /** 下载成功回调 */
    @Override
    public void onSucess(String url, String fileName, LnkgFileManager.FileType type) {
        // Late results for getFile requests that passed this end up here, and each case repeats
        // the matching worker-thread path.
        switch (type) {
        case MANIFEST_V1:
            mManifestV1 = LnkgManifestV1.parseManifest(fileName);
            if (mManifestV1 != null)
                updateByManifestV1();
            break;
        case MANIFEST_V2:
            mManifestV2 = LnkgManifestV2.parseManifest(fileName);
            if (mManifestV2 != null)
                updateByManifestV2();
            break;
        case MODULE: {
            // For MODULE the reported string is parsed as JSON text, the same way doFetchModule
            // treats the getFile result; an empty or malformed file caches nothing.
            LnkgTemplateBase base = null;
            try {
                // Unlike doFetchModule, the first parse is assigned to base. An id that neither
                // type claims, or a full parse that throws, leaves that plain LnkgTemplateBase in
                // base, and it is then cached.
                base = JSONObject.parseObject(fileName, LnkgTemplateBase.class);
                int templateId = base.getModuleId();
                if(LnkgTemplate.isMyTemlateID(templateId)){
                    base = LnkgTemplate.parseLnkgModule(fileName);
                }else if(LnkgLiteTemplate.isMyTemplateID(templateId)){
                    base = LnkgLiteTemplate.parseLnkgModule(fileName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (base != null)
                mModuleCache.put(url, base);
        }
        break;
        case ICON:
            // The path is cached by url, so getImage returns it without another request.
            mImageCache.put(url, fileName);
            break;
        case MANIFESTV2_RESOURCE:
            // Stored as the current directory, which getResourceDir returns while its url and
            // version stay unchanged.
            mResourceUnzippedDir = fileName;
            break;
        default:
            break;
        }
    }

    /** 下载失败回调 */
    @Override
    public void onFail(String url, LnkgFileManager.FileType type) {
        // 下载manifest失败
        if (url.equals(mManifestV1Url)) {
            mManifestV1Url = null;
            mManifestV1Timestamp = 0;
            mManifestV1 = null;
        } else if (url.equals(mManifestV2Url)) {
            mManifestV2Url = null;
            mManifestV2Timestamp = 0;
            mManifestV2 = null;
        } else if (url.equals(mResourceUrl)) {// 下载resource失败
            mResourceUrl = null;
            mResourceVersion = 0;
            mResourceUnzippedDir = null;
        }
    }
}
