/*
 * Exposes one community's linkage data and commands to the UI by building a CmntyInterfaceImp
 * around community info from LnkgDataManager. Rule, template and manifest reads go to the shared
 * memory cache in LnkgShareData, keyed by the community id. Device lists are resolved through
 * ShareData.sDataManager. Writes such as add, delete, enable and scene edits go straight to the
 * native LnkgInfo calls, and KitRs.clibRsMap maps their result codes. History support is created
 * lazily and shared per community id through HistoryRecordAgent.
 */
package com.galmevo.lnkg.api;

import android.content.Context;
import android.support.annotation.Nullable;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.CommLnkgHisRecdUIImpl;
import com.galmevo.history.data.ClibLnkgHisRecdItem;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.data.ClibDeviceScene;
import com.galmevo.lnkg.data.ClibDeviceSceneRule;
import com.galmevo.lnkg.data.ClibLnkgCmntyInfo;
import com.galmevo.lnkg.data.ClibLnkgRule;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.data.LnkgInfo;
import com.galmevo.lnkg.event.LnkgDataManager;
import com.galmevo.lnkg.parse.LnkgCfgItemBase;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgLiteAdvRule;
import com.galmevo.lnkg.parse.LnkgLiteSceneRule;
import com.galmevo.lnkg.parse.LnkgLiteSmpRule;
import com.galmevo.lnkg.parse.LnkgLiteTemplate;
import com.galmevo.lnkg.parse.LnkgManifestCfgGroup;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.parse.LnkgManifestDevV1;
import com.galmevo.lnkg.parse.LnkgManifestDevV2;
import com.galmevo.lnkg.parse.LnkgManifestMutexItem;
import com.galmevo.lnkg.parse.LnkgManifestV1;
import com.galmevo.lnkg.parse.LnkgManifestV2;
import com.galmevo.lnkg.parse.LnkgPanelExecAction;
import com.galmevo.lnkg.parse.LnkgPanelRule;
import com.galmevo.lnkg.parse.LnkgRuleBase;
import com.galmevo.lnkg.parse.LnkgSceneRule;
import com.galmevo.lnkg.parse.LnkgSpeechPanelRule;
import com.galmevo.lnkg.parse.LnkgTemplate;
import com.galmevo.lnkg.parse.LnkgTemplateBase;
import com.galmevo.lnkg.parse.LnkgTemplateRule;
import com.galmevo.lnkg.ui.history.LinkageHistoryFragment;
import com.galmevo.lnkg.ui.history.LnkgHisRecdParser;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @hide
 * Small intelligence API factory
 */
public class LnkgApiFactory {

    /**
     * Get the small intelligent interface
     * @hide
     */
    public @Nullable LnkgCmntyInterface getCmntyInterface(int handle) {
        // Returns null when the data manager has no community for this handle, so callers must
        // null-check before using the interface.
        ClibLnkgCmntyInfo cmntyInfo = LnkgDataManager.getInstance().cloneCmntyInfo(handle);
        if (cmntyInfo == null) {
            return null;
        }
        // The wrapper keeps this info object for its whole life and never reassigns it, so later
        // state changes show only if the data manager updates the same object.
        return new CmntyInterfaceImp(cmntyInfo);
    }

    /**
     * Get the small intelligent interface
     * @hide
     */
    public @Nullable LnkgCmntyInterface getCmntyInterface() {
        // Works only when the global API factory is a community factory; any other factory type
        // yields null instead of a cast failure.
        if (!(UiShareData.sApiFactory instanceof CmntyApiFactory)) {
            return null;
        }
        return getCmntyInterface(((CmntyApiFactory)UiShareData.sApiFactory).getCurCmntyHandle());
    }

    /**
     * Implementation class of small intelligent UI related API
     * @hide
     */
    private class CmntyInterfaceImp implements LnkgCmntyInterface, HistoryRecordDev<ClibLnkgHisRecdItem> {
        /**
         * Handle, id, name, online state, scenes and device scenes are all read from this object;
         * rule and manifest data come from the shared cache keyed by mCmnty.mId.
         */
        private ClibLnkgCmntyInfo mCmnty;

        CmntyInterfaceImp(ClibLnkgCmntyInfo cminty) {
            mCmnty = cminty;
        }

        @Override
        public int getHandle() {
            return mCmnty.getHandle();
        }

        @Override
        public int getId() {
            return mCmnty.getId();
        }

        @Override
        public boolean isOnline() {
            return mCmnty.isOnline();
        }

        @Override
        public String getName() {
            return mCmnty.getName();
        }

        @Override
        public List<LnkgTemplateRule> getLnkgModules() {
            // The instanceof test also keeps subclasses of LnkgTemplate; every other template type
            // in the cache is skipped and produces no entry.
            List<LnkgTemplateBase> templateBases = LnkgShareData.sLnkgMemCache.getModules();
            List<LnkgTemplate> templates = new ArrayList<>();

            for (LnkgTemplateBase base : templateBases) {
                if (base instanceof LnkgTemplate) {
                    templates.add((LnkgTemplate)base);
                }
            }

            List<LnkgTemplateRule> ruleTemplates = new ArrayList<>();
            for (LnkgTemplate template : templates) {
                // Each kept template becomes one module rule, in cache order; an empty cache gives
                // an empty list, not null.
                ruleTemplates.add(template.toModuleRule());
            }

            return ruleTemplates;
        }

        @Override
        public boolean hasLnkgRule() {
            // The count covers only these five rule classes, so a community holding only panel or
            // speech-panel rules reports false here.
            return LnkgShareData.sLnkgMemCache.cmntyRuleCount(mCmnty.mId, LnkgTemplateRule.class,
                                                               LnkgCustomRule.class,
                                                               LnkgLiteSmpRule.class,
                                                               LnkgLiteAdvRule.class,
                                                               LnkgLiteSceneRule.class) != 0;
        }
        @Override
        public List<LnkgRuleBase> getLnkgRules() {
            // The loop below edits this list in place: it swaps entries for completed copies and
            // drops unsupported or failing ones.
            List<LnkgRuleBase> ruleBases = LnkgShareData.sLnkgMemCache.getCmntyRules(mCmnty.mId);
            for (int i = 0; i < ruleBases.size(); i++) {
                LnkgRuleBase base = ruleBases.get(i);
                String rulClzName = base.getClass().getName();
                try {
                    // Matching uses exact class names, not instanceof, so a subclass of any listed
                    // type falls into the removal branch.
                    if (rulClzName.equals(LnkgCustomRule.class.getName()) ||
                       rulClzName.equals(LnkgLiteSmpRule.class.getName()) ||
                       rulClzName.equals(LnkgLiteSceneRule.class.getName()) ||
                       rulClzName.equals(LnkgLiteAdvRule.class.getName())) {
                        LnkgCustomRule customRule = (LnkgCustomRule) base;
                        // A serialized deep copy is completed rather than the cached rule, so
                        // makeComplete never changes the cache entry itself.
                        LnkgCustomRule copy = SysUtils.Clone.serializeDeepCopy(customRule);
                        copy.makeComplete();
                        ruleBases.set(i, copy);
                    } else if (rulClzName.equals(LnkgTemplateRule.class.getName())) {
                        LnkgTemplateRule templateRule = (LnkgTemplateRule) base;
                        // Template rules are not deep-copied here; makeComplete's return value
                        // replaces the entry.
                        ruleBases.set(i, templateRule.makeComplete());
                    } else {
                        ruleBases.remove(i);
                        // Stepping back one keeps the index on the element that shifted into the
                        // removed slot. For example, with [A, B, C] and B removed at i = 1, i
                        // becomes 0, then the loop increment brings it to 1, which now holds C.
                        i--;
                    }
                } catch (Exception e) {
                    // Any failure while copying or completing drops only that rule, so one bad
                    // rule does not fail the whole list.
                    Log.Community.e("get rule happened exception, msg = %s.", e.getMessage());
                    ruleBases.remove(i);
                    i--;
                }
            }
            return ruleBases;
        }

        @Override
        public LnkgRuleBase getLnkgRule(int ruleId) {
            // A null result means the id is unknown in this community's cache.
            LnkgRuleBase ruleBase = LnkgShareData.sLnkgMemCache.getRule(mCmnty.mId, ruleId);
            if (ruleBase == null) {
                return null;
            }
            String ruleClzName = ruleBase.getClass().getName();
            try {
                // This list also includes LnkgSceneRule. Every class listed here is cast to
                // LnkgCustomRule, then deep-copied and completed before it is returned.
                if (ruleClzName.equals(LnkgCustomRule.class.getName()) ||
                   ruleClzName.equals(LnkgLiteAdvRule.class.getName()) ||
                   ruleClzName.equals(LnkgLiteSmpRule.class.getName()) ||
                   ruleClzName.equals(LnkgLiteSceneRule.class.getName()) ||
                   ruleClzName.equals(LnkgSceneRule.class.getName())) {
                    LnkgCustomRule customRule = (LnkgCustomRule)ruleBase;
                    LnkgCustomRule copy = SysUtils.Clone.serializeDeepCopy(customRule);
                    copy.makeComplete();
                    return copy;
                } else if (ruleClzName.equals(LnkgTemplateRule.class.getName())) {
                    LnkgTemplateRule templateRule = (LnkgTemplateRule)ruleBase;
                    return templateRule.makeComplete();
                } else if (ruleClzName.equals(LnkgPanelRule.class.getName())) {
                    // Panel rules are returned as found in the cache, without the deep copy the
                    // other branches make.
                    return (LnkgPanelRule)ruleBase;
                }
            } catch (Exception e) {
                // Any failure in the cast, copy or completion is logged and reported as null, the
                // same as an unknown id.
                Log.Community.e("get rule happened exception, msg = %s.", e.getMessage());
                return null;
            }
            // Rule classes not named above still reach the caller, but only as a deep copy, so
            // callers cannot change the cached instance.
            return SysUtils.Clone.serializeDeepCopy(ruleBase);
        }

        @Override
        public LnkgPanelRule getPanleRule(long switchId, long panelId, int key) {
            List<LnkgRuleBase> ruleBases = LnkgShareData.sLnkgMemCache.getCmntyRules(mCmnty.mId);

            // Returns the first panel rule whose trigger matches switch, panel and key; later
            // matches are ignored and the element comes back exactly as found.
            for (LnkgRuleBase rule : ruleBases) {
                if (!(rule instanceof LnkgPanelRule)) {
                    continue;
                }

                LnkgPanelRule panelRule = (LnkgPanelRule) rule;
                if (panelRule.matchPanelTrigger(switchId, panelId, key)) {
                    return panelRule;
                }
            }
            return null;
        }

        @Override
        public List<LnkgPanelRule> getPanelRules(long panelId) {
            // Unlike getPanleRule, every panel rule triggered by the panel is collected, whatever
            // its switch or key; no match gives an empty list.
            List<LnkgPanelRule> panelRules = new ArrayList<>();
            List<LnkgRuleBase> ruleBases = LnkgShareData.sLnkgMemCache.getCmntyRules(mCmnty.mId);

            for (LnkgRuleBase rule : ruleBases) {
                if (!(rule instanceof LnkgPanelRule)) {
                    continue;
                }

                LnkgPanelRule panelRule = (LnkgPanelRule) rule;
                if (panelRule.matchPanelTrigger(panelId)) {
                    panelRules.add(panelRule);
                }
            }
            return panelRules;
        }
        @Override
        public LnkgSpeechPanelRule getSpeechPanelRule(long gateId, long spCode, int catId) {
            List<LnkgRuleBase> ruleBases = LnkgShareData.sLnkgMemCache.getCmntyRules(mCmnty.mId);
            // Same first-match search as getPanleRule, but over speech-panel rules keyed by
            // gateway, speech code and category.
            for (LnkgRuleBase rule : ruleBases) {
                if (!(rule instanceof LnkgSpeechPanelRule)) {
                    continue;
                }
                LnkgSpeechPanelRule panelRule = (LnkgSpeechPanelRule) rule;
                if (panelRule.matchPanelTrigger(gateId, spCode, catId)) {
                    return panelRule;
                }
            }
            return null;
        }

        @Override
        public List<LnkgSpeechPanelRule> getSpeechPanelRules(long gateId, long spCode) {
            // Collects every speech-panel rule for the gateway and speech code, across all
            // categories.
            List<LnkgSpeechPanelRule> panelRules = new ArrayList<>();
            List<LnkgRuleBase> ruleBases = LnkgShareData.sLnkgMemCache.getCmntyRules(mCmnty.mId);
            for (LnkgRuleBase rule : ruleBases) {
                if (!(rule instanceof LnkgSpeechPanelRule)) {
                    continue;
                }
                LnkgSpeechPanelRule panelRule = (LnkgSpeechPanelRule) rule;
                if (panelRule.matchPanelTrigger(gateId, spCode)) {
                    panelRules.add(panelRule);
                }
            }
            return panelRules;
        }

        @Override
        public boolean hasSpeechPanelBindValidRules(int ruleId) {
            // Get panel rule
            LnkgRuleBase ruleBase = LnkgShareData.sLnkgMemCache.getRule(mCmnty.mId, ruleId);
            // The instanceof test also covers a null lookup, so an unknown id returns false.
            if (!(ruleBase instanceof LnkgSpeechPanelRule)) {
                return false;
            }
            LnkgSpeechPanelRule panelRule = (LnkgSpeechPanelRule)ruleBase;
            List<LnkgPanelExecAction> actions = panelRule.getExecRules();
            if (SysUtils.Arrays.isEmpty(actions)) {
                return false;
            }
            // Take out the execution
            LnkgPanelExecAction actionObj = actions.get(0);
            // A set merges duplicates between the ordinary and lite bound rule ids, so each id is
            // looked up once.
            Set<Integer> bindRuleIds = new HashSet<>();
            if (!SysUtils.Arrays.isEmpty(actionObj.getExecRules())) {
                 bindRuleIds.addAll(actionObj.getExecRules());
            }
            if (!SysUtils.Arrays.isEmpty(actionObj.getLiteRules())) {
                 bindRuleIds.addAll(actionObj.getLiteRules());
            }
            if (SysUtils.Arrays.isEmpty(bindRuleIds)) {
                return false;
            }
            // Check if the connected rules are available
            for (Integer bindId : bindRuleIds) {
                // One bound rule that still exists in the cache is enough. For example, with bound
                // ids {3, 7} where only 7 is cached, the result is true.
                if (LnkgShareData.sLnkgMemCache.getRule(mCmnty.mId, bindId) != null) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int editLnkgRule(int ruleId, String ruleJson) {
            // The rule JSON goes to the native add call with the handle, community id and rule id;
            // editing and adding share this one entry point.
            return KitRs.clibRsMap(LnkgInfo.jniLnkgRuleAdd(getHandle(), getId(), ruleId, ruleJson));
        }

        @Override
        public int addLnkgRule(String ruleJson) {
            // Adding reaches the same native call as editing, with the rule id set to 0.
            return editLnkgRule(0, ruleJson);
        }

        @Override
        public int delLnkgRule(int ruleId) {
            return KitRs.clibRsMap(LnkgInfo.jniLnkgRuleDel(getHandle(), getId(), ruleId));
        }

        @Override
        public int execLnkgRule(int ruleId) {
            return KitRs.clibRsMap(LnkgInfo.jniLnkgRuleExec(getHandle(), getId(), ruleId));
        }

        @Override
        public int enableLnkgRule(int ruleId, boolean isEnable) {
            return KitRs.clibRsMap(LnkgInfo.jniLnkgRuleEnable(getHandle(), getId(), ruleId, isEnable));
        }

        // 设备相关
        @Override
        public List<BaseDev> getLnkgDevs(String devId, boolean isRule, boolean onlyOnline) {
            List<BaseDev> devices = new ArrayList<>();
            LnkgManifestV1 lnkgManifest;
            if (isRule) {
                // The rule path reads the V2 manifest and the other path reads V1. Both are held
                // as LnkgManifestV1, so V2 is a subtype, and findLnkgDev resolves through
                // whichever object is returned.
                lnkgManifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            } else {
                lnkgManifest = LnkgShareData.sLnkgMemCache.getManifestV1();
            }
            if (lnkgManifest == null) {
                // A missing manifest or device type gives an empty list, not null.
                return devices;
            }
            LnkgManifestDevV1 lnkgDev = lnkgManifest.findLnkgDev(devId);
            if (lnkgDev == null) {
                return devices;
            }
            List<DevInfoInterface> infoList = ShareData.sDataManager.cloneInfoInterfaces(lnkgDev);
            for (DevInfoInterface info : infoList) {
                // In online mode a device must be online, support linkage and be authorized. An
                // unbound Slave is not excluded in this branch.
                if (onlyOnline) {
                    if (!info.isOnline() || !info.isSupportLnkg()) {
                        continue;
                    }
                    BaseDev dev = (BaseDev) info.createDevInterface();
                    if (!dev.isAuthorized()) {
                        continue;
                    }
                    devices.add(dev);
                } else {
                    DevInterface dev = info.createDevInterface();
                    // In offline mode only authorization is needed, but any Slave reporting itself
                    // unbound is skipped.
                    if (!dev.isAuthorized() || (dev instanceof Slave && ((Slave) dev).isUnBound())) {
                        continue;
                    }
                    devices.add((BaseDev) dev);
                }
            }
            return devices;
        }

        @Override
        public boolean isLnkgDevSingleChoozen(String devId, boolean isTrigger) {
            LnkgManifestV2 lnkgManifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if (lnkgManifest == null) {
                return false;
            }
            LnkgManifestDevV2 lnkgDev = lnkgManifest.findLnkgDev(devId);
            if (lnkgDev == null) {
                return false;
            }
            // Both this method and isLnkgDevNeedSubDev answer false when the manifest or device
            // type is missing, so "unknown" cannot be told apart from "no".
            return lnkgDev.isSingleChoozen(isTrigger);
        }

        @Override
        public boolean isLnkgDevNeedSubDev(String devId) {
            LnkgManifestV2 lnkgManifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if (lnkgManifest == null) {
                return false;
            }
            LnkgManifestDevV2 lnkgDev = lnkgManifest.findLnkgDev(devId);
            if (lnkgDev == null) {
                return false;
            }
            return lnkgDev.hasNeedSubDev();
        }

        @Override
        public List<LnkgDevUiInfo> getCustomLnkgDevTypes(boolean isTrigger) {
           // Get custom device list
            LnkgManifestV2 lnkgManifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if (lnkgManifest == null) {
                return null;
            }
            List<LnkgManifestDevV2> lnkgDevs = lnkgManifest.getLnkgDevsV2();
            if (lnkgDevs == null) {
                return null;
            }
            // Filter out no trigger or executable devices
            for (int i = 0; i < lnkgDevs.size(); i++) {
                LnkgManifestDevV2 lnkgDev = lnkgDevs.get(i);
                if ((isTrigger && !lnkgDev.canBeTrigger())
                       || (!isTrigger && !lnkgDev.canBeExec())) {
                    lnkgDevs.remove(i);
                    i--;
                }
            }

            List<DevInfoInterface> devices = ShareData.sDataManager.cloneAllInfoInterface();
            if (SysUtils.Arrays.isEmpty(devices)) {
                // Returns null when no local devices exist at all, even if the manifest lists
                // suitable types.
                return null;
            }

            List<LnkgDevUiInfo> devUiInfos = new ArrayList<>();
            for (LnkgManifestDevV2 lnkgDev : lnkgDevs) {
                List<DevInfoInterface> ownedDevices = ShareData.sDataManager.cloneInfoInterfaces(lnkgDev);
                // One UI entry is added per manifest type that has at least one active local
                // device. Triggers also need the device online and supporting linkage, and the
                // break stops after the first qualifying device, so a type appears once at most.
                for (DevInfoInterface ownedDev : ownedDevices) {
                    if (!ownedDev.isActive()) {
                        continue;
                    }
                    if (isTrigger && (!ownedDev.isOnline() || !ownedDev.isSupportLnkg())) {
                        continue;
                    }
                    devUiInfos.add(lnkgDev.createUiInfo(lnkgManifest));
                    break;
                }
            }
            return devUiInfos;
        }

        @Override
        public LnkgDevUiInfo getCustomLnkgDevType(String cusDevId) {
            // Get custom device list
            LnkgManifestV2 lnkgManifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if (lnkgManifest == null) {
                return null;
            }
            LnkgManifestDevV2 lnkgDev = lnkgManifest.findLnkgDev(cusDevId);
            if (lnkgDev == null) {
                return null;
            }
            // Builds UI info for a single type by id. The role checks used by
            // getCustomLnkgDevTypes are not applied here.
            return lnkgDev.createUiInfo(lnkgManifest);
        }

        @Override
        public LnkgDevUiInfo getCustomLnkgTimer() {
            LnkgManifestV2 lnkgManifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if (lnkgManifest == null) {
                return null;
            }
            // The timer UI entry and the three config getters below all return null when no V2
            // manifest is loaded.
            return lnkgManifest.createTimerDevUiInfo();
        }

        @Override
        public LnkgManifestCfgItemV2 getCustomLnkgEnablePeriodCfg() {
            LnkgManifestV2 lnkgManifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if (lnkgManifest == null) {
                return null;
            }
            return lnkgManifest.getEnablePeriodCfg();
        }

        @Override
        public LnkgManifestCfgItemV2 getCustomLnkgDelayCfg() {
            LnkgManifestV2 lnkgManifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if (lnkgManifest == null) {
                return null;
            }
            return lnkgManifest.getDelayCfg();
        }

        @Override
        public LnkgManifestCfgItemV2 getCustomLnkgTimerCfg() {
            LnkgManifestV2 lnkgManifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if (lnkgManifest == null) {
                return null;
            }
            return lnkgManifest.getTimerCfg();
        }


        @Override
        public String getDeviceId(List<BaseDev> devs) {
            LnkgManifestV2 lnkgManifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if (lnkgManifest == null) {
                return null;
            }
            List<LnkgManifestDevV2> lnkgDevs = lnkgManifest.getLnkgDevsV2();
            if (lnkgDevs == null) {
                return null;
            }
            // The list must not be null; an empty list returns null.
            if (devs.isEmpty()) {
                return null;
            }

            // Only the first device's subtype, extended type and extra type are compared; the
            // other devices in the list are not read. The first manifest type claiming that digest
            // wins.
            BaseDev dev = devs.get(0);
            ClibDevDigest devDigest = new ClibDevDigest();
            devDigest.mSubtype = dev.getSubType();
            devDigest.mExttype = dev.getExtType();
            devDigest.mExtratype = dev.getExtraType();
            for (LnkgManifestDevV2 lnkgDev : lnkgDevs) {
                if (lnkgDev.isMyDev(devDigest)) {
                    return lnkgDev.getDevId();
                }
            }
            return null;
        }

        @Override
        public List<LnkgManifestCfgGroup> getCustomLnkgRuleCfsItems(List<LnkgCfgItemBase> ruleCfgs, List<Long> devIds, String devId, boolean isTrigger) {
            // The manifest groups for this device and role are fetched first. The rule's saved
            // items are then used to mark which group they belong to.
            List<LnkgManifestCfgGroup> manifestCfg = getCustomLnkgCfsItems(devIds, devId, isTrigger);
            // If the manifest configuration exists, try to match the existing one from the rules
            if (manifestCfg != null) {
                for (LnkgManifestCfgGroup cfgGroup : manifestCfg) {
                    int count = 0;
                    // Counts how many saved items, matched by name and index, exist in this group.
                    // The loop runs only when groups were returned, so ruleCfgs must be non-null
                    // in that case.
                    for (LnkgCfgItemBase ruleCfItem : ruleCfgs) {
                        LnkgManifestCfgItemV2 item = cfgGroup.findCfgItem(ruleCfItem.getName(), ruleCfItem.getIndex());
                        if (item != null) {
                            count++;
                        }
                    }
                    // A complete match means that the rules in the rule configuration are in this configuration group
                    // The new rules can directly replace the rules in the manifest.
                    if (count == ruleCfgs.size()) {
                        cfgGroup.setChoosed(true);
                        // A chosen group takes the rule's saved items as its current values; other
                        // groups keep the manifest defaults.
                        cfgGroup.setRuleCfgs(ruleCfgs);
                    } else {
                        cfgGroup.setChoosed(false);
                    }
                }
            }
            return manifestCfg;
        }

        @Override
        public List<LnkgManifestCfgGroup> getCustomLnkgCfsItems(List<Long> devIds, String devId, boolean isTrigger) {
            LnkgManifestV2 lnkgManifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if (lnkgManifest == null) {
                return null;
            }
            LnkgManifestDevV2 lnkgManifestDevV2 = lnkgManifest.findLnkgDev(devId);
            if (lnkgManifestDevV2 == null) {
                return null;
            }
            // The device type must allow the requested role; otherwise no groups are offered and
            // the result is null.
            if ((isTrigger && !lnkgManifestDevV2.canBeTrigger())
                  || (!isTrigger && !lnkgManifestDevV2.canBeExec())) {
                return null;
            }
            List<DevInfoInterface> devInfos = new ArrayList<>();
            for (long devIdL : devIds) {
                // Ids with no device info are skipped silently, so the supported config is worked
                // out from the devices that could be resolved.
                DevInfoInterface devIfc = ShareData.sDataManager.cloneInfoInterface(devIdL);
                if (devIfc == null) {
                    continue;
                }
                devInfos.add(devIfc);
            }
            return lnkgManifestDevV2.getSupportCfg(lnkgManifest, devInfos, isTrigger);
        }

        @Override
        public LnkgManifestMutexItem.ExcludeType checkMutex(String devId, List<LnkgManifestCfgItemV2> selected,
                                      LnkgManifestCfgItemV2 item, boolean isSelecting) {
            LnkgManifestV2 lnkgManifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if (lnkgManifest == null) {
                // A missing manifest or device type is reported as no exclusion, which lets the
                // selection go ahead.
                return LnkgManifestMutexItem.ExcludeType.NONE;
            }
            LnkgManifestDevV2 lnkgManifestDevV2 = lnkgManifest.findLnkgDev(devId);
            if (lnkgManifestDevV2 == null) {
                return LnkgManifestMutexItem.ExcludeType.NONE;
            }
            if (isSelecting) {
                // When an item is being selected, isMutexed checks it against the current
                // selection; otherwise mutexCfgItems handles the deselect case.
                return lnkgManifestDevV2.isMutexed(selected, item);
            } else {
                return lnkgManifestDevV2.mutexCfgItems(selected, item);
            }
        }


        @Override
        public ClibLnkgScene[] getScenes() {
            // Returns null when there are no scenes or the community has no rules, since the
            // last-executed marker depends on rule data.
            if (mCmnty.mScenes == null || SysUtils.Arrays.isEmpty(mCmnty.getRules())) {
                return null;
            }
            ClibLnkgScene[] scenes = new ClibLnkgScene[mCmnty.mScenes.length];

            try {
                for (int i = 0; i < scenes.length; i++) {
                    // Each scene is cloned, so setLastExec below marks the returned copies and not
                    // the stored scenes.
                    scenes[i] = mCmnty.mScenes[i].clone();
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }

            // Find the most recently executed scene
            int maxSceneId = 0;
            // The index stays at -1 unless a scene's rule has a last-exec time above 0. In that
            // case no scene is marked.
            int lastExecSceneIndex = -1;
            for (int i = 0; i < scenes.length; i++) {
                ClibLnkgScene lnkgScene = scenes[i];
                for (ClibLnkgRule rule : mCmnty.mRuleInfo.mRules) {
                    // Each scene is matched to its rule by id and kept only if it beats the best
                    // time so far. Ties keep the earlier scene because the test is strict. For
                    // example, times 100 and 250 for scenes 0 and 1 mark scene 1.
                    if (rule.mId == lnkgScene.mRuleId && rule.mLastExecTime > maxSceneId) {
                        maxSceneId = rule.mLastExecTime;
                        lastExecSceneIndex = i;
                        break;
                    }
                }
            }

            // Set the last execution of the scene
            if (lastExecSceneIndex >= 0 && lastExecSceneIndex < scenes.length) {
                scenes[lastExecSceneIndex].setLastExec();
            }

            return scenes;
        }

        @Override
        public int addOrSetSceneRule(LnkgSceneRule sceneRule) {
            // The scene's index, rule id and name go to native along with its JSON form.
            return KitRs.clibRsMap(LnkgInfo.jniLnkgSceneSet(mCmnty.mId,
                                                            sceneRule.getIndex(),
                                                            sceneRule.getRuleId(),
                                                            true,
                                                            sceneRule.getSceneName(),
                                                            sceneRule.toJson()));
        }

        @Override
        public int delSceneRule(int index) {
            return KitRs.clibRsMap(LnkgInfo.jniLnkgSceneDel(mCmnty.mId, index));
        }

        @Override
        public int modSceneRuleName(int index, String newName) {
            return KitRs.clibRsMap(LnkgInfo.jniLnkgSceneModName(mCmnty.mId, index, newName));
        }

        @Override
        public int clearDevScene(int sceneIndex) {
            // Device scene commands use the community id only, not the handle that the rule
            // commands pass.
            return KitRs.clibRsMap(LnkgInfo.jniClearDevScene(getId(), sceneIndex));
        }

        @Override
        public int execDevScene(int sceneIndex) {
            return KitRs.clibRsMap(LnkgInfo.jniExecDevScene(getId(), sceneIndex));
        }

        @Override
        public int dispatchDevScene(int [] sceneIndexArr) {
            return KitRs.clibRsMap(LnkgInfo.jniDispatchDevScene(getId(), sceneIndexArr));
        }

        @Override
        public int editDevScene(int sceneIndex, byte r2DevStas, ClibDeviceSceneRule[] sceneRules) {
            // The rule array travels with its JNI class name, so the native side can read the
            // elements as ClibDeviceSceneRule objects.
            return KitRs.clibRsMap(LnkgInfo.jniEditDevScene(getId(), sceneIndex, r2DevStas,
                                                            sceneRules,
                                                            JniUtil.toJniClassName(ClibDeviceSceneRule.class)));
        }

        @Override
        public ClibDeviceScene[] getDeviceScene() {
            // Returns the device scenes held by the community info object, with no clone, unlike
            // getScenes.
            return mCmnty.mDevScenes;
        }

        @Override
        public int preAllocRuleId(int preAllocCnt) {
            return KitRs.clibRsMap(LnkgInfo.jniLnkgPreAllocRuleId(getHandle(), getId(), preAllocCnt));
        }

        @Override
        public int addPreAllocRule(int preAllocId, String json) {
            // Stores a rule under an id that preAllocRuleId must first reserve, together with the
            // rule's JSON.
            return KitRs.clibRsMap(LnkgInfo.jniLnkgAddPreAllocRule(getHandle(), getId(), true, preAllocId, json));
        }

        @Override
        public List<LnkgLiteTemplate> getLiteLnkgModules() {
            List<LnkgTemplateBase> lnkgTemplates = LnkgShareData.sLnkgMemCache.getModules();
            List<LnkgLiteTemplate> lnkgLiteTemplates = new ArrayList<>();

            for (LnkgTemplateBase temp : lnkgTemplates) {
                if (temp instanceof LnkgLiteTemplate) {
                    LnkgLiteTemplate template = (LnkgLiteTemplate)temp;
                    // Each lite template is handed out as a deep copy; all other template types
                    // are left out.
                    lnkgLiteTemplates.add(SysUtils.Clone.serializeDeepCopy(template));
                }
            }

            return lnkgLiteTemplates;
        }

        @Override
        public LnkgLiteTemplate getLiteLnkgModule(int rmtId) {
            LnkgTemplateBase templateBase = LnkgShareData.sLnkgMemCache.getModule(rmtId);
            LnkgLiteTemplate template = null;
            // A missing id or a non-lite template both return null.
            if (templateBase != null && templateBase instanceof LnkgLiteTemplate) {
                template = (LnkgLiteTemplate)templateBase;
                return SysUtils.Clone.serializeDeepCopy(template);
            } else {
                return null;
            }
        }

        @Override
        public List<LnkgRuleBase> getLiteLnkgRules(boolean isTrigger) {
            List<LnkgRuleBase> ruleBases = LnkgShareData.sLnkgMemCache.getCmntyRules(mCmnty.mId);
            for (int i = 0; i < ruleBases.size(); i++) {
                LnkgRuleBase base = ruleBases.get(i);
                String rulClzName = base.getClass().getName();
                try {
                    // In trigger mode only simple lite rules survive. In execution mode advanced
                    // lite rules survive, plus panel rules that carry lite execution rule ids.
                    // Every other rule is removed.
                    if (isTrigger && rulClzName.equals(LnkgLiteSmpRule.class.getName())) {
                        LnkgLiteSmpRule liteSmpRule = (LnkgLiteSmpRule) base;
                        LnkgLiteSmpRule copy = SysUtils.Clone.serializeDeepCopy(liteSmpRule);
                        copy.makeComplete();
                        ruleBases.set(i, copy);
                    } else if (!isTrigger && rulClzName.equals(LnkgLiteAdvRule.class.getName())) {
                        LnkgLiteAdvRule liteAdvRule = (LnkgLiteAdvRule) base;
                        LnkgLiteAdvRule copy = SysUtils.Clone.serializeDeepCopy(liteAdvRule);
                        copy.makeComplete();
                        ruleBases.set(i, copy);
                    } else if (!isTrigger && rulClzName.equals(LnkgPanelRule.class.getName())) {
                        LnkgPanelRule panelRule = (LnkgPanelRule) base;
                        if (panelRule.hasLiteExecRuleIds()) {
                            // Panel rules that pass are kept as the same object, without the deep
                            // copy and completion applied to lite rules.
                            ruleBases.set(i, panelRule);
                        } else {
                            ruleBases.remove(i);
                            i--;
                        }
                    } else {
                        ruleBases.remove(i);
                        i--;
                    }
                } catch (Exception e) {
                    // Unlike getLnkgRules, a failing rule is dropped here without any log entry.
                    ruleBases.remove(i);
                    i--;
                }
            }
            return ruleBases;
        }

        @Override
        public List<LnkgManifestCfgItemV2> getLiteLnkgCfgsItems(String devId, long selectHandle, boolean isTrigger) {
            LnkgManifestV2 lnkgManifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if (lnkgManifest == null) {
                return null;
            }
            LnkgManifestDevV2 lnkgManifestDevV2 = lnkgManifest.findLnkgDev(devId);
            if (lnkgManifestDevV2 == null) {
                return null;
            }
            // The device type must allow the lite role requested, and the selected device handle
            // must resolve; any failure returns null.
            if ((isTrigger && !lnkgManifestDevV2.canBeLiteTrigger())
                    || (!isTrigger && !lnkgManifestDevV2.canBeLiteExec())) {
                return null;
            }
            DevInfoInterface devIfc = ShareData.sDataManager.cloneInfoInterface(selectHandle);
            if (devIfc == null) {
                return null;
            }
            // Only the item list of the lite config worked out for this one device is returned.
            return lnkgManifestDevV2.getSupportLiteCfg(lnkgManifest, devIfc, isTrigger).getCfgItems();
        }

        // lite-linkage related
        @Override
        public List<BaseDev> getLiteLnkgDevs(boolean isTrigger) {
            List<BaseDev> devices = new ArrayList<>();
            LnkgManifestV2 lnkgManifest;
            lnkgManifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if (lnkgManifest == null) {
                // Null means no manifest or no device types; an empty list means types exist but
                // no device qualified.
                return null;
            }

            List<LnkgManifestDevV2> lnkgDevs = lnkgManifest.getLnkgDevsV2();
            if (SysUtils.Arrays.isEmpty(lnkgDevs)) {
                return null;
            }

            for (LnkgManifestDevV2 lnkgDev : lnkgDevs) {
                // trigger requires smart triggers, execution requires smart execution
                if (isTrigger && !lnkgDev.canBeLiteTrigger() ||
                        !isTrigger && !lnkgDev.canBeLiteExec()) {
                    continue;
                }

                List<DevInfoInterface> infoList = ShareData.sDataManager.cloneInfoInterfaces(lnkgDev);

                for (DevInfoInterface info : infoList) {
                    // The same device filters as getLnkgDevs: triggers need to be online, support
                    // linkage and be authorized, while executors need authorization and no unbound
                    // Slave.
                    if (isTrigger) {
                        if (!info.isOnline() || !info.isSupportLnkg()) {
                            continue;
                        }
                        BaseDev dev = (BaseDev) info.createDevInterface();
                        if (!dev.isAuthorized()) {
                            continue;
                        }
                        devices.add(dev);
                    } else {
                        DevInterface dev = info.createDevInterface();
                        if (!dev.isAuthorized() || (dev instanceof Slave && ((Slave) dev).isUnBound())) {
                            continue;
                        }
                        devices.add((BaseDev) dev);
                    }
                }
            }

            return devices;
        }

        @Override
        public LnkgDevUiInfo getLiteLnkgDevType(BaseDev dev) {
            LnkgManifestV2 lnkgManifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if (lnkgManifest == null) {
                return null;
            }

            List<LnkgManifestDevV2> lnkgDevs = lnkgManifest.getLnkgDevsV2();
            if (SysUtils.Arrays.isEmpty(lnkgDevs)) {
                return null;
            }

            // The device's three type fields make up the digest; the first manifest type that
            // claims it supplies the UI info.
            ClibDevDigest devDigest = ClibDevDigest.makeDigest(dev.getSubType(),
                    dev.getExtType(), dev.getExtraType());

            for (LnkgManifestDevV2 lnkgDev : lnkgDevs) {
                if (lnkgDev.isMyDev(devDigest)) {
                    return lnkgDev.createUiInfo(lnkgManifest);
                }
            }

            return null;
        }

        // history
        @Override
        public boolean isSupportHisRecd() {
            // History is reported as supported for every community.
            return true;
        }
        private IHisRecdUI<ClibLnkgHisRecdItem> mHisRecdUI = null;

        @Override
        public boolean gotoHisRecdPage(Context context, ClibLnkgHisRecdItem recdItem) {
            // The record item is not read; the page opens for the whole community and the call
            // always returns true.
            LinkageHistoryFragment.showThisPage(context, getId());
            return true;
        }

        @Override
        public Class<ClibLnkgHisRecdItem> getHisItemClass() {
            return ClibLnkgHisRecdItem.class;
        }
        private IHisRecdParser<ClibLnkgHisRecdItem> mHisRecdParser = null;

        @Override
        public IHisRecdParser<ClibLnkgHisRecdItem> getHisRecdItemParser() {
            // The parser is made lazily. A parser already saved for this community id in the
            // shared agent is reused, so interfaces with the same id share one instance.
            if (mHisRecdParser == null) {
                mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getId());
                if (mHisRecdParser == null) {
                    mHisRecdParser = new LnkgHisRecdParser();
                    HistoryRecordAgent.getInstance().saveHisRecdParser(getId(), mHisRecdParser);
                }
            }
            return mHisRecdParser;
        }

        @Override
        public IHisRecdUI<ClibLnkgHisRecdItem> getHisRecdUiInterface() {
            // Uses the same lazy lookup as the parser, so one UI object per community id is stored
            // and reused across interfaces.
            if (mHisRecdUI == null) {
                mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(getId());
                if (mHisRecdUI == null) {
                    mHisRecdUI = new CommLnkgHisRecdUIImpl(getHandle(), getId());
                    HistoryRecordAgent.getInstance().saveHisRecdUI(getId(), mHisRecdUI);
                }
            }
            return mHisRecdUI;
        }
    }
}
