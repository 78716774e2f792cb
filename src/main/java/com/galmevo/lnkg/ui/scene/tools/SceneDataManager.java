/*
 * Builds and orders the scene lists shown on the home page and on the scene manager screen, and
 * posts one ongoing notification for each scene the user ticked. Raw scene arrays come from the
 * community interface, are capped at getAppMaxScene entries and are turned into holder items.
 * Three JSON maps kept in one preferences file then reorder or filter those items: manual order by
 * rule id, run stamps by index and timestamp, and notification ticks by rule id. Notification ids
 * are rule ids plus a fixed base and are tracked in memory, so checkSceneNotifyData only posts the
 * ones not yet shown. All callers share the single instance from getManager.
 */
package com.galmevo.lnkg.ui.scene.tools;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.ui.data.CmtySceneItemData;
import com.galmevo.lnkg.ui.scene.data.SceneManageData;
import com.galmevo.lnkg.ui.scene.data.SceneNotiBarSetData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.ISharedPrf;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 情景管理工具：<br>
 * 情景排序处理<br>
 * 通知栏情景处理<br>
 */

public class SceneDataManager {
	/**
	 * Broadcast action and extra keys for the pending intent that showSceneNoti attaches to the
	 * notification's exec button.
	 */
	public final static String ACTION_EXEC_NOTI_SCENE = "gwcd.com.ACTION_EXEC_NOTI_SCENE";
	public final static String KEY_BIND_RULE_ID = "scene_noti_rule_id";
	public final static String KEY_CUR_HOME_ID = "scene_home_id";
	public final static String KEY_CUR_USER_ID = "scene_user_id";
	/**
	 * Preference key prefixes. Each one is suffixed with a community or home id, so every home
	 * keeps its own stored JSON.
	 */
	private final static String KEY_SORT_RESULT = "scene_sort_result_";
	private final static String KEY_EXEC_SORT_RESULT = "scene_exec_sort_";
	private final static String KEY_NOTI_SET_RESULT = "scene_noti_set_";
	private final static String FILE_NAME = "scene_local_config";
	/**
	 * Six slots per page. The first five scenes keep their raw order in getSceneData and are not
	 * time-sorted.
	 */
	private static final int SCENE_PAGE_SIZE = 6;
	private static final int SCENE_MIN_SHOW_SIZE = 5;
	// 情景数量上限
	private static final int SCENE_MAX = 24;
	/**
	 * Added to a rule id to form its notification id, e.g. rule 5 becomes 0xFF0005.
	 */
	private static final int SCENE_NOTIFY_ID_BASE = 0xFF0000;
	/**
	 * volatile, so the double-checked lock in getManager never hands out a partly built instance.
	 */
	private static volatile SceneDataManager sManager;
	/**
	 * Notification ids this instance has posted and not yet removed. The list lives only in
	 * memory, so a new process starts empty and checkSceneNotifyData posts the ticked scenes
	 * again.
	 */
	private List<Integer> mSceneNotifyIds = new ArrayList<>();
	private ISharedPrf mSharedPrf;
	/**
	 * Largest RGB distance at which isSimilarColor still treats two colors as alike.
	 */
	private final static float COLOR_THRESHOLD = 180.0f;
	/**
	 * Positions used by the swap routines. A to C also mark the three default scene slots in
	 * isDefaultScene.
	 */
	private static final int SCENE_INDEX_A = 0;
	private static final int SCENE_INDEX_B = 1;
	private static final int SCENE_INDEX_C = 2;
	private static final int SCENE_INDEX_D = 3;
	private static final int SCENE_INDEX_E = 4;

	protected SceneDataManager() {
		mSharedPrf = StoreManager.getInstance().getCustomSharedPrfInterface(FILE_NAME);
	}

	public static SceneDataManager getManager() {
		if (sManager == null) {
			synchronized (SceneDataManager.class) {
				if (sManager == null) {
					sManager = new SceneDataManager();
				}
			}
		}
		return sManager;
	}

	@NonNull
	protected BaseHolderData createSceneData(@Nullable ClibLnkgScene scene, int index, boolean showAdd) {
		CmtySceneItemData sceneData;
		if (showAdd) {
			sceneData = new SceneManageData();
		} else {
			sceneData = new CmtySceneItemData();
		}
		if (scene == null) {
			sceneData.isAdd = true;
			sceneData.mRawIndex = index;
			return sceneData;
		}
		sceneData.mTitle = scene.mName;
		sceneData.mRawIndex = index;
		sceneData.isBound = scene.mIsValid;
		sceneData.mRuleId = scene.mRuleId;
		sceneData.isLastExec = scene.isLastExec();
		return sceneData;
	}

	/**
	 * Only CmtySceneItemData holders take part in saving and sorting; padding and other holders
	 * are skipped.
	 */
	protected boolean checkHolderDataValid(BaseHolderData sceneData) {
		return sceneData instanceof CmtySceneItemData;
	}

	/**
	 * Maps slots 0, 1 and 2 to return-home, away and rest, and any other index to the generic
	 * name. getDefaultSceneName maps slots in a different order and returns null after slot 2.
	 */
	public String getDefaultName(int index) {
		int id;
		switch (index) {
			case 0:
				id = R.string.cmty_scene_def_return_home;
				break;
			case 1:
				id = R.string.cmty_scene_def_away_from_home;
				break;
			case 2:
				id = R.string.cmty_scene_def_rest;
				break;
			default:
				id = R.string.cmty_scene_def_name;
				break;
		}
		return ThemeManager.getString(id);
	}

	/**
	 * Returns null for a null interface, a negative index, or an index past the array end.
	 * Validity is not checked here, unlike the rule id lookups.
	 */
	public String getSceneName(LnkgCmntyInterface lnkgCmntyInterface, int index) {
		if (lnkgCmntyInterface == null || index < 0) {
			return null;
		}
		ClibLnkgScene[] sceneArr = lnkgCmntyInterface.getScenes();
		if (sceneArr == null || sceneArr.length <= index) {
			return null;
		}
		return sceneArr[index].mName;
	}

	/**
	 * Rule id 0 never matches. The first valid scene with the id wins, and invalid scenes are
	 * skipped even when their id matches.
	 */
	public ClibLnkgScene getSceneByRuleId(LnkgCmntyInterface lnkgCmntyInterface, int ruleId) {
		if (lnkgCmntyInterface == null || ruleId == 0) {
			return null;
		}
		ClibLnkgScene[] sceneArr = lnkgCmntyInterface.getScenes();
		if (sceneArr == null || sceneArr.length <= 0) {
			return null;
		}
		for (ClibLnkgScene scene : sceneArr) {
			if (scene.isValid() && scene.getRuleId() == ruleId) {
				return scene;
			}
		}
		return null;
	}

	/**
	 * Same lookup as getSceneByRuleId, but returns only the name.
	 */
	public String getSceneNameByRuleId(LnkgCmntyInterface lnkgCmntyInterface, int ruleId) {
		if (lnkgCmntyInterface == null || ruleId == 0) {
			return null;
		}
		ClibLnkgScene[] sceneArr = lnkgCmntyInterface.getScenes();
		if (sceneArr == null || sceneArr.length <= 0) {
			return null;
		}
		for (ClibLnkgScene scene : sceneArr) {
			if (scene.isValid() && scene.getRuleId() == ruleId) {
				return scene.getName();
			}
		}
		return null;
	}

	/**
	 * Returns an empty list when there is no interface or no scenes. Extra scenes are cut off,
	 * e.g. 30 scenes leave the first 24.
	 */
	public List<ClibLnkgScene> getSceneRawData() {
		List<ClibLnkgScene> result = new ArrayList<>();
		LnkgCmntyInterface lci = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
		if (lci == null) {
			return result;
		}
		ClibLnkgScene[] scenes = lci.getScenes();
		if (!SysUtils.Arrays.isEmpty(scenes)) {
			// 过滤掉超出数量上限的情景
			int count = getAppMaxScene();
			if (scenes.length > count) {
				ClibLnkgScene[] filterScene = new ClibLnkgScene[count];
				System.arraycopy(scenes, 0, filterScene, 0, count);
				result.addAll(Arrays.asList(filterScene));
			} else {
				result.addAll(Arrays.asList(scenes));
			}
		}
		return result;
	}

	@Nullable
	public String getDefaultSceneName(int index) {
		int resId;
		switch (index) {
			case 0:
				resId = R.string.cmty_scene_def_away_from_home;
				break;
			case 1:
				resId = R.string.cmty_scene_def_return_home;
				break;
			case 2:
				resId = R.string.cmty_scene_def_sleep;
				break;
			default:
				resId = 0;
				break;
		}
		return resId != 0 ? ThemeManager.getString(resId) : null;
	}

	/**
	 * Finds the lowest free slot from 3 upward among valid, non-default scenes. E.g. indexes 3, 4
	 * and 6 return 5; indexes 5 and 6 return 3 at once; 3, 4 and 5 return 6.
	 */
	public int getAddSceneIndex(List<ClibLnkgScene> scenes) {
		int value = SCENE_INDEX_D;
		List<Integer> indexes = new LinkedList<>();
		for (ClibLnkgScene scene : scenes) {
			if (!isDefaultScene(scene) && scene.isValid()) {
				indexes.add(scene.getIndex());
			}
		}
		Collections.sort(indexes);
		for (int index : indexes) {
			if (index == value) {
				value++;
			} else {
				return value;
			}
		}
		return value;
	}

	public boolean isDefaultScene(ClibLnkgScene scene) {
		return isDefaultScene(scene.getIndex());
	}

	/**
	 * Drops the run stamp stored under "index_timestamp" for this scene. The preference is
	 * rewritten only when that key was actually present.
	 */
	public void removeSortIndex(int communityId, ClibLnkgScene scene) {
		String json = mSharedPrf.take(KEY_EXEC_SORT_RESULT + communityId, "");
		Log.Tools.d("read local sort json, communityId = %d, index = %d, ruleId = %d, json = %s.",
				communityId, scene.getIndex(), scene.getRuleId(), json);
		if (SysUtils.Text.isEmpty(json)) {
			return;
		}
		JSONObject object = JSON.parseObject(json);
		if (object.remove(scene.getIndex() + "_" + scene.getTimestamp()) != null) {
			json = object.toJSONString();
			Log.Tools.w("save local sort json, communityId = %d, json = %s.", communityId, json);
			mSharedPrf.save(KEY_EXEC_SORT_RESULT + communityId, json);
		}
	}

	/**
	 * Records the current time under the scene's "index_timestamp" key, replacing any earlier
	 * stamp, so getSceneItemData can list recently run scenes first.
	 */
	public void saveSortIndex(int communityId, ClibLnkgScene scene) {
		String json = mSharedPrf.take(KEY_EXEC_SORT_RESULT + communityId, "");
		Log.Tools.d("read local sort json, communityId = %d, index = %d, ruleId = %d, json = %s.",
				communityId, scene.getIndex(), scene.getRuleId(), json);
		JSONObject object;
		if (!SysUtils.Text.isEmpty(json)) {
			object = JSON.parseObject(json);
		} else {
			object = new JSONObject();
		}
		object.put(scene.getIndex() + "_" + scene.getTimestamp(), SysUtils.Time.getTime());
		json = object.toJSONString();
		Log.Tools.w("save local sort json, communityId = %d, json = %s.", communityId, json);
		mSharedPrf.save(KEY_EXEC_SORT_RESULT + communityId, json);
	}

	/**
	 * Without an interface or scenes, returns three placeholder defaults for slots 0 to 2.
	 */
	public List<ClibLnkgScene> getSceneItemData() {
		List<ClibLnkgScene> result = new ArrayList<>();
		LnkgCmntyInterface lci = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
		ClibLnkgScene[] scenes = lci == null ? null : lci.getScenes();
		if (lci == null || SysUtils.Arrays.isEmpty(scenes)) {
			// 还原默认情景
			result.add(new ClibLnkgScene(ThemeManager.getString(R.string.cmty_scene_def_away_from_home), 0));
			result.add(new ClibLnkgScene(ThemeManager.getString(R.string.cmty_scene_def_return_home), 1));
			result.add(new ClibLnkgScene(ThemeManager.getString(R.string.cmty_scene_def_sleep), 2));
			return result;
		}
		int count = getAppMaxScene();
		int sceneCount = 0;
		for (ClibLnkgScene scene : scenes) {
			if (sceneCount >= count) {
				break;
			}
			// Default slots are kept even when invalid. sceneCount advances for every array slot,
			// including null ones, so each clone's index equals its array position.
			if (scene != null && (isDefaultScene(sceneCount) || scene.isValid())) {
				ClibLnkgScene clone = new ClibLnkgScene(scene, sceneCount);
				// An invalid or unnamed default slot takes its default name; the stored scene is
				// left as it is, because the change goes to the clone.
				if (isDefaultScene(sceneCount) && (!clone.isValid() || SysUtils.Text.isEmpty(clone.getName()))) {
					String name = getDefaultSceneName(sceneCount);
					if (!SysUtils.Text.isEmpty(name)) {
						clone.mName = name;
					}
				}
				result.add(clone);
			}
			++sceneCount;
		}
		// The stamps are read under lci.getId(), and keys are matched by the clone's index and
		// timestamp.
		String activeJson = mSharedPrf.take(KEY_EXEC_SORT_RESULT + lci.getId(), "");
		if (!SysUtils.Text.isEmpty(activeJson)) {
			JSONObject activeObj = JSON.parseObject(activeJson);
			for (ClibLnkgScene scene : result) {
				Integer timeStamp = activeObj.getInteger(scene.getIndex() + "_" + scene.getTimestamp());
				if (timeStamp != null && timeStamp > 0) {
					scene.setSortId(timeStamp);
				}
			}
			// Sorts by descending sort id, so scenes with the largest stored stamp come first.
			// Collections.sort is stable, so equal ids keep their array order.
			Collections.sort(result, new Comparator<ClibLnkgScene>() {
				@Override
				public int compare(ClibLnkgScene o1, ClibLnkgScene o2) {
					return o2.getSortId() - o1.getSortId();
				}
			});
		}
		return result;
	}

	public List<BaseHolderData> getSceneData() {
		return getSceneData(false);
	}

	/**
	 * The first five raw scenes come in raw order, the rest come time-sorted, the saved manual
	 * order is applied, the add item is appended, and then the list is laid out for the manage
	 * screen or the home page.
	 */
	public List<BaseHolderData> getSceneData(boolean orderByExec) {
		List<BaseHolderData> holderList = new ArrayList<>();
		List<ClibLnkgScene> list = getSceneRawData();
		if (SysUtils.Arrays.isEmpty(list)) {
			return getDefScenePadData(orderByExec);
		}
		// 前几个按原始顺序显示，其余的按时间排序
		for (int i = 0; i < getSceneMinSHowSize(); i++) {
			holderList.add(createSceneData(list.get(i), i, orderByExec));
		}
		List<BaseHolderData> secondList = getSortByTimeData(orderByExec, list);
		if (!secondList.isEmpty()) {
			holderList.addAll(secondList);
		}
		// 本地记录排序
		handleLocalSort(holderList);
		// 添加 +
		if (holderList.size() < getAppMaxScene()) {
			int addIndex = getAddRawIndex(list);
			holderList.add(createSceneData(null, addIndex, orderByExec));
		}
		// 管理界面显示顺序有1,2,3,4,5的排列顺序,需做一次转换
		if (orderByExec) {
			convertToManageShowData(holderList);
		} else {
			// 首页按横向显示调整顺序
			setFirstPageDataToHorizontal(holderList);
		}
		return holderList;
	}

	/**
	 * Builds one page of six placeholders. When the interface is missing or offline, every item is
	 * padding; otherwise items 0 to 4 are plain and item 5 is the add item.
	 */
	protected List<BaseHolderData> getDefScenePadData(boolean orderByExec) {
		List<BaseHolderData> holderList = new ArrayList<>();
		LnkgCmntyInterface lci = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
		int size = getScenePageSize();
		for (int i = 0; i < size; i++) {
			CmtySceneItemData data;
			if (orderByExec) {
				data = new SceneManageData();
			} else {
				data = new CmtySceneItemData();
			}
			// 无网关则显示空白
			data.isPadItem = lci == null || !lci.isOnline();
			data.isAdd = i == size - 1;
			// Padding and plain items keep their position; the online add item takes raw index 0.
			// E.g. offline, item 5 gets raw index 5.
			data.mRawIndex = data.isPadItem || !data.isAdd ? i : 0;
			holderList.add(data);
		}
		return holderList;
	}

	/**
	 * Scenes past the first five are skipped when invalid, and the rest are ordered by ascending
	 * mTimestamp, so the smallest stamp comes first.
	 */
	private List<BaseHolderData> getSortByTimeData(boolean orderByExec, List<ClibLnkgScene> list) {
		List<BaseHolderData> result = new ArrayList<>();
		int startIndex = getSceneMinSHowSize();
		if (list.size() > startIndex) {
			List<SceneTmpData> tmpDataList = new ArrayList<>();
			for (int i = startIndex; i < list.size(); i++) {
				ClibLnkgScene scene = list.get(i);
				if (!scene.mIsValid) {
					continue;
				}
				BaseHolderData data = createSceneData(scene, i, orderByExec);
				tmpDataList.add(new SceneTmpData(data, scene.mTimestamp));
			}
			Collections.sort(tmpDataList, new Comparator<SceneTmpData>() {
				@Override
				public int compare(SceneTmpData lhs, SceneTmpData rhs) {
					return lhs.sortValue - rhs.sortValue;
				}
			});
			for (SceneTmpData tmpData : tmpDataList) {
				result.add(tmpData.holderData);
			}
		}
		return result;
	}

	/**
	 * Returns the position of the first invalid scene. It returns 0 both when slot 0 is free and
	 * when every slot is valid.
	 */
	public int getAddRawIndex(List<ClibLnkgScene> scenes) {
		int result = 0;
		for (int i = 0; i < scenes.size(); i++) {
			if (!scenes.get(i).mIsValid) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Only positions 0 to 4 move. Starting from a b c d e, the three swaps give a e b d c, then a
	 * d b e c.
	 */
	private void setFirstPageDataToHorizontal(List<BaseHolderData> holderList) {
		Collections.swap(holderList, SCENE_INDEX_C, SCENE_INDEX_E);
		Collections.swap(holderList, SCENE_INDEX_B, SCENE_INDEX_C);
		Collections.swap(holderList, SCENE_INDEX_B, SCENE_INDEX_D);
	}

	/**
	 * Maps each bound scene's rule id to its position in the given list. Unbound scenes and
	 * non-scene holders are left out, and nothing is written when no scene qualifies.
	 */
	public void saveSortResult(List<BaseHolderData> holderList) {
		if (SysUtils.Arrays.isEmpty(holderList)) {
			return;
		}
		JSONObject jsonObject = new JSONObject();
		for (int i = 0; i < holderList.size(); i++) {
			BaseHolderData baseHolderData = holderList.get(i);
			if (checkHolderDataValid(baseHolderData)) {
				BaseSceneHolderData itemData = (BaseSceneHolderData) baseHolderData;
				if (!itemData.isBound) {    // 没绑定的不保存排序
					continue;
				}
				jsonObject.put(itemData.mRuleId + "", i);
			}
		}
		if (!jsonObject.isEmpty()) {
			int homeId = ((CmntyApiFactory) UiShareData.sApiFactory).getCurCmntyHandle();
			String sortJson = jsonObject.toString();
			Log.Activity.d("--debug sortJson:" + sortJson);
			mSharedPrf.save(KEY_SORT_RESULT + homeId, sortJson);
		}
	}

	/**
	 * Rebuilds dataList in place. Scenes with a saved position come first, ordered by that
	 * position, and the remaining holders follow in their previous order.
	 */
	private void handleLocalSort(List<BaseHolderData> dataList) {
		int homeId = ((CmntyApiFactory) UiShareData.sApiFactory).getCurCmntyHandle();
		String sortJson = mSharedPrf.take(KEY_SORT_RESULT + homeId, "");
		if (TextUtils.isEmpty(sortJson) || SysUtils.Arrays.isEmpty(dataList)) {
			return;
		}
		try {
			JSONObject jsonObject = JSONObject.parseObject(sortJson);
			// 保存的本地用户排序的情景
			List<BaseHolderData> localDataList = new ArrayList<>();
			// 本地排序中没有的情景数据
			List<BaseHolderData> notLocalDataList = new ArrayList<>(dataList);
			List<SceneTmpData> tmpDataList = new ArrayList<>();
			for (int i = 0; i < dataList.size(); i++) {
				BaseHolderData baseHolderData = dataList.get(i);
				if (!checkHolderDataValid(baseHolderData)) {    // 非情景数据，不参与排序
					continue;
				}
				BaseSceneHolderData itemData = (BaseSceneHolderData) baseHolderData;
				// 既在本地保存数据，又在情景数据表中的，需进行排序
				Integer indexByLocal = jsonObject.getInteger(itemData.mRuleId + "");
				if (indexByLocal != null) {
					tmpDataList.add(new SceneTmpData(itemData, indexByLocal));
					localDataList.add(itemData);
				}
			}
			// 在本地排序数据中不存在的数据需要添加到后面
			notLocalDataList.removeAll(localDataList);
			Collections.sort(tmpDataList, new Comparator<SceneTmpData>() {
				@Override
				public int compare(SceneTmpData lhs, SceneTmpData rhs) {
					return lhs.sortValue - rhs.sortValue;
				}
			});
			// dataList is cleared only after the saved entries are collected, so the rebuild draws
			// from tmpDataList and notLocalDataList.
			dataList.clear();
			for (SceneTmpData tmpData : tmpDataList) {
				dataList.add(tmpData.holderData);
			}
			int showSize = getSceneMinSHowSize();
			for (int i = 0; i < notLocalDataList.size(); i++) {
				BaseHolderData baseHolderData = notLocalDataList.get(i);
				if (!checkHolderDataValid(baseHolderData)) {    // 非情景数据，不参与排序
					continue;
				}
				BaseSceneHolderData itemData = (BaseSceneHolderData) baseHolderData;
				// 已绑定正常显示，未绑定的需要用原先的位置来判断是否需要显示
				if (dataList.size() <= showSize
						|| itemData.isBound || itemData.mRawIndex >= showSize) {
					dataList.add(itemData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pads the last page with empty items and reorders four slots on each page from page two
	 * onward.
	 */
	private void convertToManageShowData(List<BaseHolderData> holderList) {
		int dataCount = holderList.size();
		int sceneSize = getScenePageSize();
		// E.g. 9 items give (9+6)/6 = 2 pages. 12 items give 18/6 = 3 pages, which the check below
		// reduces to 2 because 12 divides evenly. A count of 6 or fewer leaves one page and
		// nothing changes.
		int pageCount = (dataCount + sceneSize) / sceneSize;
		if (dataCount == getAppMaxScene() || 0 == (dataCount % sceneSize)) {
			pageCount = dataCount / sceneSize;
		}
		// 从第二页开始数据才会有转换
		for (int i = 2; i <= pageCount; i++) {
			if (i == pageCount) {       // 最后一页情况下
				// For 9 items on 2 pages this adds 6 - (9 - 6) = 3 empty items, making 12.
				int addNullItemSize = sceneSize - (dataCount - (pageCount - 1) * sceneSize);
				for (int j = 0; j < addNullItemSize; j++) {
					SceneManageData listData = new SceneManageData();
					listData.isShowNone = true;
					holderList.add(listData);
				}
			}
			// On page two, startIndex is 7. The swaps 7/9, 7/10 and 7/8 turn slots 7 to 10 holding
			// p q r s into q s p r; the page's first and last slots stay put.
			int startIndex = (i - 1) * sceneSize + 1;     // 第二页起
			Collections.swap(holderList, startIndex, startIndex + 2);
			Collections.swap(holderList, startIndex, startIndex + 3);
			Collections.swap(holderList, startIndex, startIndex + 1);
		}
	}

	/**
	 * Replaces the whole stored tick map for the current home with the rule id to checked state of
	 * the given list.
	 */
	public void saveSceneNotiSetResult(List<SceneNotiBarSetData> listData) {
		int homeId = ((CmntyApiFactory) UiShareData.sApiFactory).getCurCmntyHandle();
		JSONObject jsonObject = new JSONObject();
		for (SceneNotiBarSetData itemData : listData) {
			jsonObject.put(itemData.mRuleId + "", itemData.isChecked());
		}
		mSharedPrf.save(KEY_NOTI_SET_RESULT + homeId, jsonObject.toString());
	}

	/**
	 * Lists only valid, named scenes, with mIndex set to the raw position. A rule id missing from
	 * the stored map reads as unchecked.
	 */
	public List<SceneNotiBarSetData> getSceneNotiSetData() {
		List<ClibLnkgScene> list = getSceneRawData();
		List<SceneNotiBarSetData> result = new ArrayList<>();
		if (SysUtils.Arrays.isEmpty(list)) {
			return result;
		}
		int homeId = ((CmntyApiFactory) UiShareData.sApiFactory).getCurCmntyHandle();
		String jsonResult = mSharedPrf.take(KEY_NOTI_SET_RESULT + homeId, "");
		JSONObject jsonObject = null;
		try {
			jsonObject = JSONObject.parseObject(jsonResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Falls back to an empty map when the stored value does not parse to an object, so every
		// scene then starts unchecked.
		if (jsonObject == null) {
			jsonObject = new JSONObject();
		}
		for (int i = 0; i < list.size(); i++) {
			ClibLnkgScene scene = list.get(i);
			if (!scene.mIsValid || TextUtils.isEmpty(scene.mName)) {
				continue;
			}
			SceneNotiBarSetData data = new SceneNotiBarSetData();
			data.mIndex = i;
			data.mName = scene.mName;
			data.mRuleId = scene.mRuleId;
			boolean isChecked = jsonObject.getBooleanValue(scene.mRuleId + "");
			data.setChecked(isChecked ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
			result.add(data);
		}
		return result;
	}

	/**
	 * Posts an ongoing notification whose button broadcasts the scene's rule id, with the home and
	 * user ids added when the factory is a CmntyApiFactory.
	 */
	public void showSceneNoti(SceneNotiBarSetData data) {
		Context context = ShareData.sAppContext;
		int id = getSceneMofityId(data.mRuleId);
		Intent intent = new Intent(ACTION_EXEC_NOTI_SCENE);
		intent.putExtra(KEY_BIND_RULE_ID, data.mRuleId);
		if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
			intent.putExtra(KEY_CUR_HOME_ID, ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface().getId());
			intent.putExtra(KEY_CUR_USER_ID, ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface().getUserId());
		}
		// The request code equals the notification id, and FLAG_UPDATE_CURRENT refreshes the
		// extras of an earlier intent for the same rule.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		RemoteViews remoteViews;
		// The white layout is used when the system's default notification text color is far from
		// black.
		boolean isBrightMode = isDarkNotificationTheme(context);
		if (isBrightMode) {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.lnkg_item_scene_noti_white);
		} else {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.lnkg_item_scene_noti_dark);
		}
		remoteViews.setOnClickPendingIntent(R.id.cmty_btn_scene_noti_exec, pendingIntent);
		remoteViews.setTextViewText(R.id.cmty_tv_scene_noti_name, data.mName);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "gwcd.channel_id.scene");
		builder.setContent(remoteViews);
		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(R.drawable.cmty_ic_scene_notification);
		builder.setOngoing(true);
		Notification notification = builder.build();
		// 设置为一直显示
		notification.flags |= Notification.FLAG_NO_CLEAR;
		// 设置为正在进行的通知
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// Tracked before notify, so checkSceneNotifyData will not post this id again while it is
		// listed.
		if (!mSceneNotifyIds.contains(id)) {
			mSceneNotifyIds.add(id);
		}
		NotificationManagerCompat.from(context).notify(id, notification);
	}

	private static boolean isDarkNotificationTheme(Context context) {
		return !isSimilarColor(Color.BLACK, getNotificationColor(context));
	}

	/**
	 * Alpha is forced to opaque before measuring the Euclidean RGB distance. E.g. black against
	 * 0x555555 gives sqrt(3*85²) ≈ 147, which counts as similar; black against 0x808080 gives
	 * about 222, which does not.
	 */
	private static boolean isSimilarColor(int baseColor, int color) {
		baseColor |= 0xFF000000;
		color |= 0xFF000000;
		int simpleBaseColor = baseColor;
		int simpleColor = color;
		int baseRed = Color.red(simpleBaseColor) - Color.red(simpleColor);
		int baseGreen = Color.green(simpleBaseColor) - Color.green(simpleColor);
		int baseBlue = Color.blue(simpleBaseColor) - Color.blue(simpleColor);
		double value = Math.sqrt((baseRed * baseRed + baseGreen * baseGreen + baseBlue * baseBlue));
		return value < COLOR_THRESHOLD;
	}

	/**
	 * Builds a blank notification, inflates its content layout and reads the title's text color,
	 * falling back to findColor. It returns 0, which reads as black, when there is no content view
	 * or an exception occurs, so the dark layout is then chosen.
	 */
	private static int getNotificationColor(Context context) {
		try {
			Notification notification = new NotificationCompat.Builder(context, context.getPackageName()).build();
			int layoutId;
			if (notification.contentView == null) {
				return 0;
			}
			layoutId = notification.contentView.getLayoutId();
			ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
			TextView title = (TextView) viewGroup.findViewById(android.R.id.title);
			if (title != null) {
				return title.getCurrentTextColor();
			} else {
				return findColor(viewGroup);
			}
		} catch (Exception e) {
			Log.Tools.e("find notification color exception : %s.", e.getMessage());
		}
		return 0;
	}

	// 层级遍历进行颜色 view 查找，统一都是非白色的
	private static int findColor(ViewGroup viewGroup) {
		// Walks the view groups breadth first. Each non-white TextView overwrites color, so the
		// last one found wins, and 0 is returned when none exists.
		int color = 0;
		LinkedList<ViewGroup> linkedList = new LinkedList<>();
		linkedList.add(viewGroup);
		while (linkedList.size() > 0) {
			ViewGroup group = linkedList.getFirst();
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i) instanceof ViewGroup) {
					linkedList.add((ViewGroup) group.getChildAt(i));
				} else if (group.getChildAt(i) instanceof TextView) {
					if (((TextView) group.getChildAt(i)).getCurrentTextColor() != Color.WHITE) {
						color = ((TextView) group.getChildAt(i)).getCurrentTextColor();
					}
				}
			}
			linkedList.remove(group);
		}
		return color;
	}

	/**
	 * Ignores null or unnamed data. Otherwise it untracks the id and cancels the notification even
	 * if it was never tracked.
	 */
	public void removeSceneNoti(SceneNotiBarSetData data) {
		if (null == data || TextUtils.isEmpty(data.mName)) {
			return;
		}
		NotificationManagerCompat manager = NotificationManagerCompat.from(ShareData.sAppContext);
		int id = getSceneMofityId(data.mRuleId);
		if (mSceneNotifyIds.contains(id)) {
			// Integer.valueOf makes remove match by value instead of treating id as a list
			// position.
			mSceneNotifyIds.remove(Integer.valueOf(id));
		}
		manager.cancel(id);
	}

	/**
	 * Same as removeSceneNoti(data), but keyed by rule id with no name check.
	 */
	public void removeSceneNoti(int ruleId) {
		NotificationManagerCompat manager = NotificationManagerCompat.from(ShareData.sAppContext);
		int id = getSceneMofityId(ruleId);
		if (mSceneNotifyIds.contains(id)) {
			mSceneNotifyIds.remove(Integer.valueOf(id));
		}
		manager.cancel(id);
	}

	/**
	 * Cancels each tracked id and then calls cancelAll, which also removes this app's other
	 * notifications.
	 */
	public void removeAllNotiScene() {
		NotificationManagerCompat manager = NotificationManagerCompat.from(ShareData.sAppContext);
		for (Integer id : mSceneNotifyIds) {
			manager.cancel(id);
		}
		mSceneNotifyIds.clear();
		manager.cancelAll();    // 多保险一下，取消所有的通知情景
	}

	/**
	 * Syncs the shown notifications with the stored ticks. Ticked scenes not yet tracked are
	 * posted, and unticked ones are cancelled.
	 */
	public void checkSceneNotifyData() {
		List<SceneNotiBarSetData> listData = getSceneNotiSetData();
		if (SysUtils.Arrays.isEmpty(listData)) {
			return;
		}
		for (SceneNotiBarSetData data : listData) {
			int id = getSceneMofityId(data.mRuleId);
			if (data.isChecked()) {
				if (!mSceneNotifyIds.contains(id)) {
					showSceneNoti(data);
				}
			} else {
				removeSceneNoti(data);
			}
		}
	}

	private int getSceneMofityId(int ruleId) {
		return ruleId + SCENE_NOTIFY_ID_BASE;
	}

	public int getAppMaxScene() {
		return SCENE_MAX;
	}

	/**
	 * Letters A to E for slots 0 to 4; any other index gives an empty string.
	 */
	public String getDefaultDesc(int index) {
		String value;
		switch (index) {
			case 0:
				value = "A";
				break;
			case 1:
				value = "B";
				break;
			case 2:
				value = "C";
				break;
			case 3:
				value = "D";
				break;
			case 4:
				value = "E";
				break;
			default:
				value = "";
				break;
		}
		return value;
	}

	/**
	 * Slots 0, 1 and 2 are the default scenes.
	 */
	public boolean isDefaultScene(int index) {
		return index == SCENE_INDEX_A || index == SCENE_INDEX_B || index == SCENE_INDEX_C;
	}

	/**
	 * Both sizes are read through protected methods, so a subclass can change them.
	 */
	protected int getSceneMinSHowSize() {
		return SCENE_MIN_SHOW_SIZE;
	}

	protected int getScenePageSize() {
		return SCENE_PAGE_SIZE;
	}
}
