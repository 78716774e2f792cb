/*
 * Keeps one process-wide LnkgInfo filled by native calls and pushes its contents into
 * LnkgShareData.sLnkgMemCache. Each update method fills mLnkgInfo while holding its lock, maps the
 * native code with KitRs.clibRsMap, then copies manifests, modules or community rules into the
 * cache. Community rules go through updateCmntyRule.
 */
package com.galmevo.lnkg.event;

import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.data.ClibLnkgCmntyInfo;
import com.galmevo.lnkg.data.ClibLnkgManifest;
import com.galmevo.lnkg.data.LnkgInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class LnkgDataManager {
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile LnkgDataManager sInstance;

	private final LnkgInfo mLnkgInfo = new LnkgInfo();

	public static LnkgDataManager getInstance() {
		if (sInstance == null) {
			synchronized (LnkgDataManager.class) {
				if (sInstance == null) {
					sInstance = new LnkgDataManager();
				}
			}
		}

		return sInstance;
	}

	private LnkgDataManager() {
	}

	int update() {
		int ret;
		synchronized (mLnkgInfo) {
			String jName = JniUtil.toJniClassName(LnkgInfo.class.getName());
			int rs = LnkgInfo.jniUpdate(jName, mLnkgInfo);
			ret = KitRs.clibRsMap(rs);
		}

		LnkgShareData.sLnkgMemCache.fetchManifestV1(mLnkgInfo.getTManifest(), mLnkgInfo.getTManifestTimestamp());
		LnkgShareData.sLnkgMemCache.fetchManifestV2(mLnkgInfo.getCManifest(), mLnkgInfo.getCManifestTimestamp());

		List<String> moduleList = mLnkgInfo.getModuleUrls();
		int moduleDate = mLnkgInfo.getModuleTimestamp();
		if (!SysUtils.Arrays.isEmpty(moduleList)) {
			for (String module : moduleList) {
				LnkgShareData.sLnkgMemCache.fetchModule(module, moduleDate);
			}
		}

		// Gathers the id of each community in this update; the cache drops rule-query records for
		// ids outside this list, and an empty list is passed when no community exists.
		List<Integer> cmntyIdList = new ArrayList<>();
		if (!SysUtils.Arrays.isEmpty(mLnkgInfo.mCmntyInfos)) {
			for (ClibLnkgCmntyInfo info : mLnkgInfo.mCmntyInfos) {
				updateCmntyRule(info.getHandle());

				cmntyIdList.add(info.getId());
			}
		}
		// 移除不活跃的id
		LnkgShareData.sLnkgMemCache.removeInactiveRuleQuery(cmntyIdList);

		return ret;
	}

	int updateCmnty(int id)
	{
		int ret;
		synchronized (mLnkgInfo) {
			ClibLnkgCmntyInfo cmntyInfo = mLnkgInfo.findCmnty(id);
			if (cmntyInfo == null) {
				// Returns -5 before any native call when no community matches the id.
				return -5;
			}

			String jName = JniUtil.toJniClassName(ClibLnkgCmntyInfo.class.getName());
			int rs = LnkgInfo.jniUpdateCmnty(jName, cmntyInfo, id);
			ret = KitRs.clibRsMap(rs);
		}
		if (ret == 0) {
			// Rules reach the cache only when the native community update succeeded.
			updateCmntyRule(id);
		}
		return ret;
	}

	int updateManifest()
	{
		int ret;
		synchronized (mLnkgInfo) {
			// Java monitors are reentrant, so calling update while this thread holds the lock on
			// mLnkgInfo does not block.
			if (mLnkgInfo.mLnkgUserInfo == null) {
				// No full update has filled the user info yet, so do the full update now.
				return update();
			}
			String jName = JniUtil.toJniClassName(ClibLnkgManifest.class.getName());
			int rs = LnkgInfo.jniUpdateManifestInfo(
					jName, mLnkgInfo.mLnkgUserInfo.mTemplateManifest,
					mLnkgInfo.mLnkgUserInfo.mCustomManifest);
			ret = KitRs.clibRsMap(rs);
		}

		LnkgShareData.sLnkgMemCache.fetchManifestV1(mLnkgInfo.getTManifest(), mLnkgInfo.getTManifestTimestamp());
		LnkgShareData.sLnkgMemCache.fetchManifestV2(mLnkgInfo.getCManifest(), mLnkgInfo.getCManifestTimestamp());
		return ret;
	}

	public ClibLnkgCmntyInfo cloneCmntyInfo(int id) {
		// Takes the same lock as the update methods, so the lookup does not overlap an update in
		// progress; gives null when no community matches.
		synchronized (mLnkgInfo) {
			ClibLnkgCmntyInfo find = mLnkgInfo.findCmnty(id);
			if (find != null) {
				return find.clone();
			}
			return null;
		}
	}

	private void updateCmntyRule(int id) {
		ClibLnkgCmntyInfo cmntyInfo = mLnkgInfo.findCmnty(id);
		if (cmntyInfo == null) {
			return ;
		}

		// The native rule query runs only when the cache has no queried mark for this id and the
		// community is online, so an offline community is tried again on a later update, while the
		// cache's rules are refreshed either way.
		if (!LnkgShareData.sLnkgMemCache.isCmntyRuleQueried(cmntyInfo.mId)) {
			if (cmntyInfo.isOnline()) {
				// id对应的规则尚未查询过且社区在线时，查询一次规则
				cmntyInfo.queryRule();
				LnkgShareData.sLnkgMemCache.setRuleQueried(cmntyInfo.mId);
			}
		}
		LnkgShareData.sLnkgMemCache.updateRule(cmntyInfo.mId,
				cmntyInfo.getRules(), cmntyInfo.getRuleTimestamp());
	}
}
