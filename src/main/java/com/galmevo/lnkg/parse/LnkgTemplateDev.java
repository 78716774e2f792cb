/*
 * Holds one device entry of a linkage template: the device id, select type and user and fixed
 * config lists read from JSON, plus the chosen serial numbers and rule groups. mergeManifestInfo
 * resolves the entry against a manifest, filling in name, subtypes and ext types and swapping
 * config items for manifest definitions. copyRuleTrigInfo and copyRuleExecInfo then overlay serial
 * numbers, config values and deep-copied rule groups from a saved rule device. isMyDev and the
 * containSn/addDevSn/removeDevSn family read and edit that state, and checkJson checks raw JSON
 * keys and config arrays.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.exception.LnkgTemplateException;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LnkgTemplateDev implements Serializable,  LnkgDevFilter{
	public static final String KEY_DEVICE = "device";
	public static final String KEY_SELECT_TYPE = "select_type";
	public static final String KEY_USER_CONFIG = "for_user_config";
	public static final String KEY_FIXED_CONFIG = "fixed_config";
	public static final String KEY_TIMER_DEV = "link_server";
	private static final int SELECT_TYPE_SINGLE = 1;
	private static final int SELECT_TYPE_MULTI = 2;

	private static final String DEVICE_ID_LAMP = "rflamp";
	private static final String DEVICE_ID_BELT = "rflamp_belt";
	/**
	 * One shared checker; its known-key set is filled once in its constructor and reused by every
	 * checkJson call.
	 */
	private static JsonChecker sJsonChecker = new JsonChecker();
	private String mName;
	private String mDevId;
	/**
	 * Mixed list: a Long is a master SN chosen on its own, and an LnkgMcbSn is a master SN with a
	 * list of slave SNs; null until set, copied or added.
	 */
	private ArrayList<Object> mDevSns;
	private Integer mSelectedType;
	private ArrayList<Integer> mSubTypes;
	/**
	 * Indexed in parallel with mSubTypes: entry i lists the ext types allowed for subtype i.
	 */
	private ArrayList<ArrayList<Integer>> mExtTypes;
	private ArrayList<LnkgCfgItemBase> mUserConfigs;
	private ArrayList<LnkgCfgItemBase> mFixedConfigs;
	private ArrayList<LnkgRuleGroup> mMcbGroup;

	/**
	 * Passes no unknown-key set, so an unknown key only ever yields FAILED.
	 */
	static JsonCompatibleChecker.Result checkJson(JSONObject obj){
		return sJsonChecker.check(obj,null);
	}


	/**
	 * 模板设备过滤接口
	 * @param digest
	 * @return
	 */
	@Override
	@JSONField(serialize = false)
	public boolean isMyDev(ClibDevDigest digest) {
		// The first subtype index that matches decides. With subtypes [3,5] and ext types [[1]], a
		// subtype 5 digest has no ext list at index 1 and matches; a subtype 3 digest with ext
		// type 2 hits the break and fails.
		if (mSubTypes==null || digest==null) return false;
		for (int i = 0; i<mSubTypes.size();i++){
			if (mSubTypes.get(i) != digest.getSubtype()) continue;
			if (mExtTypes==null ||mExtTypes.size()-1<i)return true; //子类型相同且未定义拓展类型
			if (mExtTypes.get(i).contains(digest.getExttype())) return true;
			break;
		}
		return false;
	}

	/**
	 * @param masterSn 主设备sn
	 * @param slaveSn 子设备sn，为0时只匹配主设备sn
	 * @return
	 */
	@JSONField(serialize = false)
	public boolean containSn(long masterSn,long slaveSn) {
		if (mDevSns==null)return false;
		for (Object obj : mDevSns){
			// With slaveSn 0 only plain Long entries are checked, so an LnkgMcbSn with the same
			// master does not match.
			if (slaveSn==0){
				if (obj instanceof Long && masterSn == ((Long) obj).longValue())return true;
			}else {
				if (obj instanceof LnkgMcbSn ){
					if (((LnkgMcbSn) obj).containSn(masterSn, slaveSn)) return true;
				}
			}
		}
		return false;
	}

	/**
	 * @param sn 子设备sn
	 * @return
	 */
	@JSONField(serialize = false)
	boolean containSn(long sn) {
		// Only the slave lists of LnkgMcbSn entries are searched; plain master entries never
		// match, and sn 0 always gives false.
		if (SysUtils.Arrays.isEmpty(mDevSns))return false;
		for (Object obj : mDevSns){
			if (sn==0 || !(obj instanceof LnkgMcbSn))continue;
			List<Long> slaves = ((LnkgMcbSn) obj).getSlaves();
			if (SysUtils.Arrays.isEmpty(new Long[]{sn}))continue;
			if (slaves.contains(sn)) return true;
		}
		return false;
	}

	@JSONField(serialize = false)
	public 	void removeDevSn(long masterSn, long slaveSn) {
		if (mDevSns==null)return;
		if (slaveSn == 0){
			// masterSn is boxed to Long, so this removes the equal element instead of removing by
			// index.
			mDevSns.remove(masterSn);
		}else {
			for (Object obj :mDevSns){
				// Only the first group holding the pair is edited; a group left with no slaves is
				// dropped, and the immediate return keeps the loop from going on over the changed
				// list.
				if (obj instanceof LnkgMcbSn && ((LnkgMcbSn) obj).containSn(masterSn, slaveSn)){
					((LnkgMcbSn) obj).removeSlaveSn(slaveSn);
					if (((LnkgMcbSn) obj).getSlaveNum()==0){
						mDevSns.remove(obj);
					}
					return;
				}
			}
		}
	}

	@JSONField(serialize = false)
	public void addDevSn(long masterSn, long slaveSn) {
		if (mDevSns==null)mDevSns = new ArrayList<>();
		if (slaveSn == 0){
			// Plain master SNs are not added twice.
			if (!mDevSns.contains(masterSn))mDevSns.add(masterSn);
		}else {
			for (Object obj :mDevSns){
				// A slave joins the existing group for its master; only when none exists is a new
				// LnkgMcbSn created.
				if (obj instanceof LnkgMcbSn && ((LnkgMcbSn) obj).getMasterSn()==masterSn){
					((LnkgMcbSn) obj).addSlaveSn(slaveSn);
					return ;
				}
			}
			LnkgMcbSn mcbSn = new LnkgMcbSn();
			mcbSn.setMasterSn(masterSn);
			mcbSn.addSlaveSn(slaveSn);
			mDevSns.add(mcbSn);
		}
	}

	@JSONField(serialize = false)
	void copyRuleTrigInfo(LnkgTemplateRuleTrigDev ruleTrigDev){
		// SNs first, then config values, then groups; each group is deep-copied so later edits
		// here do not reach the rule device.
		copyRuleSn(ruleTrigDev);
		copyRuleCfgVaule(ruleTrigDev);
		List<LnkgRuleGroup> groups = ruleTrigDev.getRuleGroup();
		if (groups != null){
			// Groups are replaced only when the rule has them; otherwise the current groups stay.
			mMcbGroup = new ArrayList<>();
			for (LnkgRuleGroup mcbGroup : groups){
				mMcbGroup.add(SysUtils.Clone.serializeDeepCopy(mcbGroup));
			}
		}
	}

	void copyRuleExecInfo(LnkgTemplateRuleExecDev ruleExecDev){
		copyRuleSn(ruleExecDev);
		copyRuleCfgVaule(ruleExecDev);
		List<LnkgRuleGroup> groups = ruleExecDev.getRuleGroup();
		if (groups != null){
			mMcbGroup = new ArrayList<>();
			for (LnkgRuleGroup mcbGroup : groups){
				mMcbGroup.add(SysUtils.Clone.serializeDeepCopy(mcbGroup));
			}
		}
		// Runs after the config values are copied, so a positive delay overrides the copied
		// "delay" item; a delay of 0 keeps the copied value.
		if (ruleExecDev.getDelay()>0){
			LnkgCfgItemBase item = findCfgItem("delay");
			if (item != null)item.setIntValue(ruleExecDev.getDelay());
		}
	}

	@JSONField(serialize = false)
	public void setRuleGroup(ArrayList<LnkgRuleGroup> mcbGroup) {
		// The list is new but its elements are shared with the caller; a null argument makes
		// addAll throw.
		mMcbGroup = new ArrayList<>();
		mMcbGroup.addAll(mcbGroup);
	}

	@JSONField(serialize = false)
	List<LnkgRuleGroup> getRuleGroup(){
		return mMcbGroup;
	}

	/**
	 * Setters carry the JSON key names for parsing, while the getters are marked serialize =
	 * false.
	 */
	@JSONField(name = KEY_DEVICE)
	public void setDevId(String devId) {
		mDevId = devId;
	}

	@JSONField(serialize = false)
	public String getDevId() {
		return mDevId;
	}

	@JSONField(serialize = false)
	public String getShowName() {
		return mName;
	}
	
	@JSONField(name = KEY_SELECT_TYPE)
	public void setSelectType(Integer selectType) {
		mSelectedType = selectType;
	}

	@JSONField(serialize = false)
	public Integer getSelectType() {
		return mSelectedType;
	}

	@JSONField(name = KEY_USER_CONFIG)
	public void setUserConfigs(ArrayList<LnkgCfgItemBase> userCfgs) {
		mUserConfigs = new ArrayList<>();
		mUserConfigs.addAll(userCfgs);
	}

	@JSONField(serialize = false)
	protected ArrayList<LnkgCfgItemBase> getUserConfigs() {
		return mUserConfigs;
	}

	@JSONField(name = KEY_FIXED_CONFIG)
	public void setFixedConfigs(ArrayList<LnkgCfgItemBase> fixedCfgs) {
		mFixedConfigs = new ArrayList<>();
		mFixedConfigs.addAll(fixedCfgs);
	}

	@JSONField(serialize = false)
	protected ArrayList<LnkgCfgItemBase> getFixedConfigs() {
		return mFixedConfigs;
	}

	@JSONField(serialize = false)
	void mergeManifestInfo(LnkgManifestV1 mfinfo) throws LnkgTemplateException {
		// Global devices look configs up only in the manifest's global config; other devices try
		// the device's own configs, then the common ones.
		if (LnkgManifestV1.isGlobalDev(mDevId)) {
			// 是全局类型
			if (mFixedConfigs!=null){
				for (int i = 0; i < mFixedConfigs.size(); i++) {
					LnkgCfgItemBase userCfgItem = mFixedConfigs.get(i);
					LnkgManifestCfgItemV1 info = mfinfo.findCfgInGlobal(userCfgItem.getName());
					if (info == null) {
						// Thrown on the first missing name, after earlier items in the loop have
						// already been changed.
						throw new LnkgTemplateException("cannot find config in manifest globalconfig, name = " + userCfgItem.getName());
					}
					// Fixed items stay in place and take the manifest definition into themselves.
					userCfgItem.replaceSetValue(info);
				}
			}
			if (mUserConfigs!=null){
				for (int i = 0; i < mUserConfigs.size(); i++) {
					LnkgCfgItemBase userCfgItem = mUserConfigs.get(i);
					LnkgManifestCfgItemV1 info = mfinfo.findCfgInGlobal(userCfgItem.getName());
					if (info == null) {
						throw new LnkgTemplateException("cannot find config in manifest globalconfig, name = " + userCfgItem.getName());
					}
					// User items are replaced by a deep copy of the manifest item, and the
					// template's value is carried over only when it is non-null.
					LnkgManifestCfgItemV1 infoNew = SysUtils.Clone.serializeDeepCopy(info);
					if (userCfgItem.getValue() != null){
						infoNew.replaceSetValue(userCfgItem);
					}
					mUserConfigs.set(i, infoNew);
				}
			}
		}else{
			LnkgManifestDevV1 dev = mfinfo.findLnkgDev(mDevId);
			if (dev == null) {
				// 找不到设备对应的类型，解析引擎模板不兼容
				throw new LnkgTemplateException("cannot find device in manifest , name = " + mDevId);
			}
			// Name, subtypes and ext types are set only in this branch, so a global device keeps
			// null subtypes and isMyDev returns false for it.
			mName = dev.getName();
			mSubTypes = dev.getSubTypes();
			mExtTypes = dev.getExtTypes();
			if (mFixedConfigs!=null){
				for (int i = 0; i < mFixedConfigs.size(); i++) {
					LnkgCfgItemBase userCfgItem = mFixedConfigs.get(i);
					LnkgManifestCfgItemV1 info = dev.findCfg(userCfgItem.getName());
					if (info == null) {
						info = mfinfo.findCfgInComm(userCfgItem.getName());
					}
					if (info == null) {
						throw new LnkgTemplateException("cannot find fix config in dev, name = " + userCfgItem.getName());
					}
					userCfgItem.replaceSetValue(info);
				}
			}
			if (mUserConfigs!=null){
				for (int i = 0; i < mUserConfigs.size(); i++) {
					LnkgCfgItemBase userCfgItem = mUserConfigs.get(i);
					LnkgManifestCfgItemV1 info = dev.findCfg(userCfgItem.getName());
					if (info == null) {
						info = mfinfo.findCfgInComm(userCfgItem.getName());
					}
					if (info == null) {
						throw new LnkgTemplateException("cannot find user config in dev " + mDevId + ", cfg name = " + userCfgItem.getName());
					}
					LnkgManifestCfgItemV1 infoNew = SysUtils.Clone.serializeDeepCopy(info);
					if (userCfgItem.getValue() != null){
						infoNew.replaceSetValue(userCfgItem);
					}
					mUserConfigs.set(i, infoNew);
				}
			}
		}
	}
	
	@JSONField(serialize = false)
	boolean hasDeviceChoozen(){
		// Counts as chosen when there is at least one SN or one rule group.
		return !(SysUtils.Arrays.isEmpty(mDevSns)) ||
				!(SysUtils.Arrays.isEmpty(mMcbGroup));
	}

	@JSONField(serialize = false)
	void removeInvalidSn(){
		// SNs that failed authentication come from the native library.
		long[] invalidSns = Clib.jniGetAuthFailedDev();
		if (SysUtils.Arrays.isEmpty(invalidSns))return;
		List<Long> invalidList = SysUtils.Arrays.asList(invalidSns);
		if (SysUtils.Arrays.isEmpty(mDevSns))return;
		for (int i = 0; i< mDevSns.size(); i++){
			Object obj = mDevSns.get(i);
			if (obj instanceof LnkgMcbSn){
				// An LnkgMcbSn is dropped when its master failed or removeInvalidSlave returns
				// false; i-- revisits the element shifted into slot i.
				if (invalidList.contains(((LnkgMcbSn) obj).getMasterSn()) ||
						!((LnkgMcbSn) obj).removeInvalidSlave(invalidList)){
					mDevSns.remove(i);
					i--;
				}
			}else if (invalidList.contains((Long)obj)){
				mDevSns.remove(i);
				i--;
			}
		}
	}

	@JSONField(serialize = false)
	protected void doSetDevSn(JSONArray array) {
		// Replaces the whole list; array elements that are neither Long nor JSONObject are
		// skipped.
		mDevSns = new ArrayList<>();
		for (int i = 0; i < array.size(); i++) {
			Object obj = array.get(i);
			if (obj instanceof Long){
				mDevSns.add(obj);
			}else if (obj instanceof JSONObject){
				mDevSns.add(JSONObject.toJavaObject((JSONObject)obj,LnkgMcbSn.class));
			}
		}
	}

	@JSONField(serialize = false)
	protected LnkgCfgItemBase findCfgItem(String cfgName){
		// Fixed configs are searched before user configs, so a name in both returns the fixed
		// item.
		if (mFixedConfigs != null) {
			for (LnkgCfgItemBase cfg : mFixedConfigs) {
				if (cfgName.equals(cfg.getName())) {
					return cfg;
				}
			}
		}
		if (mUserConfigs != null) {
			for (LnkgCfgItemBase cfg : mUserConfigs){
				if (cfgName.equals(cfg.getName())) {
					return cfg;
				}
			}
		}
		return null;
	}

	private void copyRuleSn( LnkgTemplateDev ruleDev){
		List<Object> sns = ruleDev.getSn();
		// A null SN list leaves the current SNs alone; Long entries are copied, LnkgMcbSn entries
		// deep-copied, and anything else dropped.
		if (sns != null){
			mDevSns = new ArrayList<>(sns.size());
			for (int j = 0; j < sns.size(); j++) {
				Object obj = sns.get(j);
				if (obj instanceof Long){
					mDevSns.add(obj);
				}else if (obj instanceof LnkgMcbSn){
					LnkgMcbSn mcbSn = (LnkgMcbSn) obj;
					mDevSns.add(SysUtils.Clone.serializeDeepCopy(mcbSn));
				}
			}
		}
	}

	private void copyRuleCfgVaule(LnkgTemplateDev ruleDev){
		// Only names that already exist here receive a value; the rule's other configs are
		// ignored.
		if (ruleDev.mUserConfigs!=null){
			for (LnkgCfgItemBase ruleCfg : ruleDev.mUserConfigs) {
				LnkgCfgItemBase userCfg = findCfgItem(ruleCfg.getName());
				if (userCfg != null)userCfg.replaceSetValue(ruleCfg);
			}
		}
	}

	@JSONField(serialize = false)
	protected ArrayList<Object> getSn() {
		return mDevSns;
	}

	public static boolean isSupportGroupDeviceId(String devId){
		return DEVICE_ID_LAMP.equals(devId) ||
				DEVICE_ID_BELT.equals(devId);
	}

	public LnkgTemplateDev(){}
	/**
	 * Lists are deep-copied by serialization so the copy can be edited apart from target; strings
	 * and the Integer are shared.
	 */
	public LnkgTemplateDev(LnkgTemplateDev target){
		mDevId = target.mDevId;
		mSelectedType = target.mSelectedType;
		mName = target.mName;
		if (target.mUserConfigs != null)mUserConfigs = SysUtils.Clone.serializeDeepCopy(target.mUserConfigs);
		if (target.mFixedConfigs != null)mFixedConfigs = SysUtils.Clone.serializeDeepCopy(target.mFixedConfigs);
		if (target.mDevSns != null)mDevSns = SysUtils.Clone.serializeDeepCopy(target.mDevSns);
		if (target.mMcbGroup!= null)mMcbGroup = SysUtils.Clone.serializeDeepCopy(target.mMcbGroup);
		if (target.mSubTypes!=null)mSubTypes = SysUtils.Clone.serializeDeepCopy(target.mSubTypes);
		if (target.mExtTypes != null)mExtTypes = SysUtils.Clone.serializeDeepCopy(target.mExtTypes);
	}

	private static class JsonChecker extends JsonCompatibleChecker{
		JsonChecker(){
			// link_server is not in the known keys, so a JSON object holding it is rejected.
			Collections.addAll(mKeys,KEY_DEVICE, KEY_SELECT_TYPE, KEY_USER_CONFIG, KEY_FIXED_CONFIG);
		}

		@Override
		protected Result check(JSONObject obj, Set<String> iUnknownKeys) {
			// Any result short of PERFECT in either config array becomes FAILED.
			if (hasUnknownKey(obj,iUnknownKeys))return Result.FAILED;
			if (checkCfgs(obj.getJSONArray(KEY_USER_CONFIG)) != Result.PERFECT)return Result.FAILED;
			if (checkCfgs(obj.getJSONArray(KEY_FIXED_CONFIG)) != Result.PERFECT)return Result.FAILED;
			return Result.PERFECT;
		}



		private Result checkCfgs(JSONArray cfgs){
			// A missing array counts as PERFECT; each element goes through the config item's own
			// check.
			if (cfgs == null)return Result.PERFECT;
			for (int i = 0; i<cfgs.size();i++){
				if (LnkgCfgItemBase.check(cfgs.getJSONObject(i), null) != Result.PERFECT){
					return Result.FAILED;
				}
			}
			return Result.PERFECT;
		}
	}
}
