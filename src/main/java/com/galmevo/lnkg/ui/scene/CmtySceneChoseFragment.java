/*
 * Shows a two-column grid of the valid linkage scenes from the shared scene manager and lets the
 * user toggle each scene's rule id in a selected set. A caller opens it through one of the two
 * showThisPage overloads. These put the pre-selected rule ids, the allow-empty flag and the
 * caller's extras into the launch bundle, and initField reads them back before the list is built.
 * refreshPageUi builds one item per valid scene, all sharing one click listener that flips both
 * the item and the set. The right bar button either returns the ids as a result or forwards them
 * to a named next fragment.
 */
package com.galmevo.lnkg.ui.scene;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.ui.scene.data.SceneChoseData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *  Filename:       CmtySceneChoseFragment.java
 *  Description:    联动场景选择界面
 */
public class CmtySceneChoseFragment extends BaseListFragment {

	/**
	 * Column count used by both the GridLayoutManager and the SimpleGridSpan lookup, so the two
	 * always agree.
	 */
	private final static int DF_GRID_NUM = 2;

	private final static String KEY_NEXT_FRAGMENT = "rcf.k.next_fragment";
	private final static String KEY_RESULT_ALLOW_EMPTY = "rcf.k.allow_empty";

	/**
	 * 启动场景选择界面
	 *
	 * @param src 源界面
	 * @param inRules 已选择场景
	 * @param allowEmpty 是否允许为空
	 * @param extra 额外信息
	 * @param nextFragName 类名
	 */
	public static void showThisPage(@NonNull BaseFragment src, @Nullable ArrayList<Integer> inRules, boolean allowEmpty, Bundle extra, @NonNull String nextFragName) {
		// Caller extras are copied first, so the keys written after them replace any same-named
		// keys the caller passed.
		Bundle bundle = new Bundle();
		if (extra != null) {
			bundle.putAll(extra);
		}
		bundle.putBoolean("bf.k.st", true); // 添加后退的标志
		if (!SysUtils.Arrays.isEmpty(inRules)) {
			bundle.putIntegerArrayList("k.rule.list", inRules);
		}
		else {
			// Removing the key also drops any rule list carried in through extra, so a null or
			// empty inRules means nothing starts selected.
			bundle.remove("k.rule.list");
		}
		// A non-empty name here makes the page show a next button and forward the selection
		// instead of returning a result.
		bundle.putString(KEY_NEXT_FRAGMENT, nextFragName);
		bundle.putBoolean(KEY_RESULT_ALLOW_EMPTY, allowEmpty);
		SimpleActivity.startFragment(src.getContext(), CmtySceneChoseFragment.class, bundle);
	}

	/**
	 * 启动场景选择界面
	 *
	 * @param src 源界面
	 * @param inRules 已选择场景
	 * @param allowEmpty 是否允许为空
	 * @param extra 额外信息
	 * @param reqCode 请求码
	 */
	public static void showThisPage(@NonNull BaseFragment src, @Nullable ArrayList<Integer> inRules, boolean allowEmpty, Bundle extra, int reqCode) {
		// This overload stores no next-fragment name itself, so confirming normally ends in
		// setResult and finish, delivered to src under reqCode.
		Bundle bundle = new Bundle();
		if (extra != null) {
			bundle.putAll(extra);
		}
		bundle.putBoolean("bf.k.st", true); // 添加后退的标志
		if (!SysUtils.Arrays.isEmpty(inRules)) {
			bundle.putIntegerArrayList("k.rule.list", inRules);
		}
		else {
			bundle.remove("k.rule.list");
		}
		bundle.putBoolean(KEY_RESULT_ALLOW_EMPTY, allowEmpty);
		SimpleActivity.startFragmentForResult(src, CmtySceneChoseFragment.class, bundle, reqCode);
	}

	// 选中的场景
	private Set<Integer> mChoseRules = new HashSet<>();
	// 场景列表
	private List<ClibLnkgScene> mSceneList;
	// 列表数据
	private List<BaseHolderData> mHolderDataList = new ArrayList<>();

	private boolean mAllowEmpty;
	private String mNextFragment;

	private IItemClickListener mKeyClickListener = null;

	@Override
	public boolean onBackPressed() {
		// Going back reports cancel with no intent, so the caller receives no rule list.
		setResult(Activity.RESULT_CANCELED, null);
		return super.onBackPressed();
	}

	@Override
	protected void initField() {
		// 已选择的场景
		ArrayList<Integer> rules = mExtra.getIntegerArrayList("k.rule.list");
		if (!SysUtils.Arrays.isEmpty(rules)) {
			mChoseRules.addAll(rules);
		}
		// 是否允许为空
		mAllowEmpty = mExtra.getBoolean(KEY_RESULT_ALLOW_EMPTY);
		// 是否有下一个界面
		mNextFragment = mExtra.getString(KEY_NEXT_FRAGMENT);
		// 是否显示标题
		if (mShowTitle) {
			String title = mExtra.getString("bf.k.title", ThemeManager.getString(R.string.lnkg_scene_chose_title));
			mCtrlBarHelper.setTitle(title);
		}
		// 根据后续操作，设置右边按钮
		if (SysUtils.Text.isEmpty(mNextFragment)) {
			mCtrlBarHelper.addRightTextButton(R.string.common_complete, getBaseOnClickListener());
		}
		else {
			mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_next, getBaseOnClickListener());
		}
	}

	@Override
	protected boolean initDatas() {
		mSceneList = LnkgShareData.sSceneManager.getSceneRawData();
		return !SysUtils.Arrays.isEmpty(mSceneList);
	}


	@Override
	protected void initView() {
		super.initView();
		setEmptyListImageColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
		setEmptyListTextColor(0xCCFFFFFF);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initLocRecyclerView();
	}

	/**
	 * 初始化列表
	 */
	private void initLocRecyclerView() {
		mRecyclerView.setBackgroundColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_theme_bg, mMainColor));
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), DF_GRID_NUM);
		layoutManager.setSpanSizeLookup(new SimpleGridSpan(mRecyclerAdapter, DF_GRID_NUM));
		mRecyclerView.setLayoutManager(layoutManager);
	}

	/**
	 * 刷新界面
	 */
	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		// Clearing first keeps repeated refreshes from duplicating items; the selection survives
		// because it lives in mChoseRules, not in the items.
		mHolderDataList.clear();
		SceneChoseData scd;
		if (mSceneList != null) {
			for (ClibLnkgScene scene : mSceneList) {
				// Null and invalid scenes are skipped, but their ids stay in mChoseRules: with
				// inRules [3, 5] and scene 5 invalid, only 3 shows as selected, yet the result
				// still holds 3 and 5.
				if (scene == null || !scene.mIsValid) {
					continue;
				}
				scd = new SceneChoseData();
				scd.mId = scene.mRuleId;
				scd.mDesc = scene.mName;
				// 标记场景选中状态
				scd.mIsSelected = mChoseRules.contains(scd.mId);
				scd.mItemClickListener = buildKeyClickListener();
				mHolderDataList.add(scd);
			}
		}
		updateListDatas(mHolderDataList);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);

		// When empty is not allowed, an empty set shows an alert and keeps the page open.
		if (!mAllowEmpty && mChoseRules.isEmpty()) {
			showAlert(ThemeManager.getString(R.string.lnkg_scene_chose_empty));
			return;
		}

		// The ids are copied out of a HashSet, so their order is not the order in which they were
		// tapped.
		ArrayList<Integer> result = new ArrayList<>(mChoseRules.size());
		result.addAll(mChoseRules);

		if (SysUtils.Text.isEmpty(mNextFragment)) {
			Intent intent = new Intent();
			// All launch extras, including the back flag and allow-empty key, go back with the
			// rule list added.
			intent.putExtras(mExtra);
			intent.putIntegerArrayListExtra("k.rule.list", result);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		else {
			// The next fragment gets a copy of the extras plus the ids; this page is not finished
			// here.
			Bundle bundle = new Bundle(mExtra);
			bundle.putIntegerArrayList("k.rule.list", result);
			SimpleActivity.startFragment(getContext(), mNextFragment, bundle);
		}
	}

	/**
	 * Keeps the item flag and mChoseRules in step, then refreshes only the tapped item.
	 */
	private void onClickSelect(SceneChoseData data) {
		// 切换列表选中状态
		if (data.mIsSelected) {
			data.mIsSelected = false;
			mChoseRules.remove(data.mId);
		}
		else {
			data.mIsSelected = true;
			mChoseRules.add(data.mId);
		}
		data.notifyDataChanged();
	}

	/**
	 * 构建可以互动条目的点击事件监听器
	 */
	private IItemClickListener buildKeyClickListener() {
		// Built once and reused for every item, since each click passes the item's own data.
		if (mKeyClickListener == null) {
			mKeyClickListener = new IItemClickListener<SceneChoseData>() {

				@Override
				public void onItemClick(View v, SceneChoseData itemData) {
					// 切换场景选中状态
					onClickSelect(itemData);
				}
			};
		}
		return mKeyClickListener;
	}
}
