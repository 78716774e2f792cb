/*
 * Lets the user pick which sub-devices of a multi-control device a linkage action applies to, then
 * writes that choice back into the cached rule. initDatas loads the cached LnkgRuleDev for
 * mLnkgAid and collects its plain and slave serial numbers. It seeds mChoseSubDevIds from any
 * saved sub-device Id list, or selects all when none is saved, and then requests the sub-device
 * list. refreshPageUi turns each sub-device into a checkable row, and row clicks and checks edit
 * mChoseSubDevIds and swap the title bar between select-all and select-none. On next,
 * clickNextPage rebuilds the rule's serial list and either returns RESULT_OK at once (extra 2) or
 * opens the action config page, whose OK result is passed back up.
 */
package com.galmevo.lnkg.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.ui.data.CmtyDevSeltGroupData;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.decouple.lnkg.data.LnkgSubDev;
import com.galmevo.decouple.lnkg.data.LnkgSubDevInfo;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgMcbSn;
import com.galmevo.lnkg.parse.LnkgRuleDev;
import com.galmevo.lnkg.parse.LnkgSubDevMcbSn;
import com.galmevo.lnkg.ui.helper.CommLnkgData;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

// 联动 - 多控设备选择界面
public class CmtyLnkgChoseSubDevFragment extends BaseListFragment
{
	/**
	 * These defaults only hold until initField overwrites every one of them from the launch
	 * arguments.
	 */
	private byte mLnkgAction = 1;
	private byte mLnkgType = 1;
	private byte mLnkgExtra = 1;
	/**
	 * With 0, initDatas loads nothing, mSubDevInfo stays null and the page reports no data.
	 */
	private int mLnkgAid = 0;
	private long mLnkgUid = 0L;
	private LnkgRuleDev mLnkgRuleDev;
	private LnkgSubDevInfo mSubDevInfo;
	private List<CmtyDevSeltGroupData> mDataSource = new LinkedList<>();
	/**
	 * Chosen sub-device Ids shared by initDatas, the row listeners and clickNextPage; as a set,
	 * re-adding an Id has no effect.
	 */
	private Set<Integer> mChoseSubDevIds = new HashSet<>();
	/**
	 * All-selected state the title bar currently shows, so refreshRightTitleBar can skip
	 * rebuilding when it has not changed.
	 */
	private boolean mHasSelectedAll = false;

	public static void showThisPage(@NonNull BaseFragment parent, byte action, byte type, long uid, int aid, byte extra) {
		Bundle data = CommLnkgData.buildLnkgBundle(action, type);
		data.putLong("key.linkage.uid", uid);
		data.putInt("key.linkage.aid", aid);
		data.putByte("key.linkage.extra", extra);
		// Arguments are read back by initField under the same keys.
		SimpleActivity.startFragmentForResult(parent, CmtyLnkgChoseSubDevFragment.class, data, 4094);
	}

	@Override
	protected void initField() {
		mLnkgAction = mExtra.getByte("key.linkage.action");
		mLnkgType = mExtra.getByte("key.linkage.type");
		mLnkgUid = mExtra.getLong("key.linkage.uid");
		mLnkgAid = mExtra.getInt("key.linkage.aid");
		mLnkgExtra = mExtra.getByte("key.linkage.extra");

		mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_chose_sub_dev));
	}

	private void clickNextPage() {
		// 未选择任何设备, 无法进行下一步
		if (mChoseSubDevIds.isEmpty()) {
			showAlert(ThemeManager.getString(R.string.lnkg_dev_chose_empty));
			return;
		}

		// Each Long serial is kept as is and each LnkgMcbSn is wrapped in a new LnkgSubDevMcbSn;
		// elements of any other type are dropped. Example: with sub-devices {1,2,3}, choosing
		// {1,3} stores that Id list, while choosing all three stores no list. If the rule has no
		// serials, setSeltDevSns is not called.
		if (mLnkgRuleDev != null && mSubDevInfo != null && mSubDevInfo.mAcDevs != null) {
			// 重新配置选择的多控设备
			ArrayList<Object> seltSns = new ArrayList<>();
			// 从规则头部获取主设备序列号
			List<Object> oldSns = mLnkgRuleDev.getSn();
			if (!SysUtils.Arrays.isEmpty(oldSns)) {
				for (Object primaryObj : oldSns) {
					if (primaryObj instanceof Long) {
						// 直接添加序列号
						seltSns.add(primaryObj);

					} else if (primaryObj instanceof LnkgMcbSn) {
						LnkgMcbSn oldMcbSn = (LnkgMcbSn) primaryObj;
						// 配置选择的多控次控序列号
						LnkgSubDevMcbSn subDevMcbSn = new LnkgSubDevMcbSn(oldMcbSn);
						// 不是全选话, 配置选择的子设备Id列表
						if (!isSelectedAllSubDevs()) {
							subDevMcbSn.configSubDevIds(mChoseSubDevIds);
						}
						seltSns.add(subDevMcbSn);
					}
				}
				// 替换多控设备子设备Id列表
				mLnkgRuleDev.setSeltDevSns(seltSns);
			}
		}

		// Same branching as the empty sub-device case in initDatas.
		if (mLnkgExtra == 2) {
			// 规则编辑子页面直接返回页面
			setResult(Activity.RESULT_OK, null);
			finish();
		} else {
			// 配置联动意图
			CmtyLnkgActionConfigFragment.showThisPage(this, mLnkgAction, mLnkgType, mLnkgUid, mLnkgAid);
		}
	}

	/**
	 * Compares counts only: with 4 sub-devices, any 4 chosen Ids count as all selected.
	 */
	private boolean isSelectedAllSubDevs() {
		if (mSubDevInfo == null || mSubDevInfo.mAcDevs == null) {
			return false;
		}
		return mChoseSubDevIds.size() == mSubDevInfo.mAcDevs.size();
	}

	private void selectAllSubDevs() {
		if (mSubDevInfo == null || mSubDevInfo.mAcDevs == null) {
			return;
		}

		// 遍历全部子设备, 进行全选
		for (LnkgSubDev subDev : mSubDevInfo.mAcDevs) {
			mChoseSubDevIds.add(subDev.mId);
		}
	}

	/**
	 * The guard means nothing is cleared when no sub-device info was loaded.
	 */
	private void selectNoneSubDevs() {
		if (mSubDevInfo == null || mSubDevInfo.mAcDevs == null) {
			return;
		}

		// 清空全部选择
		mChoseSubDevIds.clear();
	}

	/**
	 * With ignoreCheck true the bar is always rebuilt; otherwise only when the all-selected state
	 * has flipped since the last build. The toggle button comes first and next is always added
	 * last.
	 */
	private void refreshRightTitleBar(boolean ignoreCheck) {
		boolean selectedAll = isSelectedAllSubDevs();
		if (!ignoreCheck) {
			// 无需强制刷新, 先判断标题栏是否需要刷新, 全选 - 全不选转换
			if (mHasSelectedAll == selectedAll) {
				return;
			}
		}


		// 重设标题栏
		mCtrlBarHelper.clearRightAdded();
		mHasSelectedAll = selectedAll;
		if (mHasSelectedAll) {
			mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_select_none, mSelectNoneListener);
		} else {
			mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_select_all, mSelectAllListener);
		}
		mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_next, mClickNextListener);
	}

	@Override
	protected boolean initDatas() {
		if (mLnkgAid != 0) {
			List<Long> devSns = new ArrayList<>();
			// 从联动缓存中查找主设备指令
			mLnkgRuleDev = (LnkgRuleDev) LnkgCacheManager.getManager().peekLnkgAction(mLnkgAid);
			// 是否已经配置已经选择子设备Id列表
			boolean hasConfigedSubDevIds = false;
			if (mLnkgRuleDev != null) {
				// 从规则头部获取主设备序列号
				List<Object> primSns = mLnkgRuleDev.getSn();
				if (!SysUtils.Arrays.isEmpty(primSns)) {
					for (Object primaryObj : primSns) {
						if (primaryObj instanceof Long) {
							// 直接添加序列号
							devSns.add((Long) primaryObj);

						} else if (primaryObj instanceof LnkgMcbSn) {
							// 多控查找子设备Id列表
							LnkgMcbSn mcbSn = (LnkgMcbSn) primaryObj;

							// 取出多控设备次控Sn列表
							ArrayList<Long> subSns = mcbSn.getSlaves();
							if (!SysUtils.Arrays.isEmpty(subSns)) {
								// 添加次控Sn
								devSns.addAll(subSns);
							}

							// Only an LnkgSubDevMcbSn carries a saved selection; a plain LnkgMcbSn
							// leaves hasConfigedSubDevIds false.
							if (mcbSn instanceof LnkgSubDevMcbSn) {
								ArrayList<Integer> subDevIds = ((LnkgSubDevMcbSn)mcbSn).getSubDevIdList();
								if (!SysUtils.Arrays.isEmpty(subDevIds)) {
									mChoseSubDevIds.addAll(subDevIds);
									// 添加已经选择的子设备Id列表
									hasConfigedSubDevIds = true;
								}
							}
						}
					}
				}
			}

			if (!SysUtils.Arrays.isEmpty(devSns)) {
				// 请求多控设备数据UI
				LnkgUiDataBase uiData = LnkgUiMediator.getInstance().uiDataRequest(devSns, 63737);

				// Any other result type leaves mSubDevInfo null, and the page then reports no
				// data.
				if (uiData instanceof LnkgSubDevInfo) {
					mSubDevInfo = (LnkgSubDevInfo) uiData;
					// With no sub-devices there is nothing to choose, so the page is skipped just
					// as if next had been pressed.
					if (SysUtils.Arrays.isEmpty(mSubDevInfo.mAcDevs)) {
						// 无多控子设备, 直接下一步
						if (mLnkgExtra == 2) {
							// 规则编辑子页面直接返回页面
							setResult(Activity.RESULT_OK, null);
							finish();
						} else {
							// 配置联动意图
							CmtyLnkgActionConfigFragment.showThisPage(this, mLnkgAction, mLnkgType, mLnkgUid, mLnkgAid);
						}

						return false;
					}
				}
			}

			// A rule with no saved selection defaults to every sub-device chosen.
			if (!hasConfigedSubDevIds) {
				// 没有填充已选子设备, 设置为全选
				selectAllSubDevs();
			}

			// 强制刷新标题栏
			refreshRightTitleBar(true);
		}

		return mSubDevInfo != null && !SysUtils.Arrays.isEmpty(mSubDevInfo.mAcDevs);
	}

	@Override
	protected void initView() {
		super.initView();
		setItemDecoration(new SimpleItemDecoration(getContext()));
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();

		mDataSource.clear();
		// 填充多控子设备数据列表
		if (!SysUtils.Arrays.isEmpty(mSubDevInfo.mAcDevs)) {
			for (LnkgSubDev subDev : mSubDevInfo.mAcDevs) {
				CmtyDevSeltGroupData seltGroupData = new CmtyDevSeltGroupData();
				seltGroupData.iconColor = mMainColor;
				seltGroupData.iconRid = subDev.mIconRid;
				seltGroupData.title = subDev.mName;
				seltGroupData.devSn = subDev.mId;
				// Check state is rebuilt from mChoseSubDevIds on every refresh, so the set is the
				// only source of truth.
				boolean checked = mChoseSubDevIds.contains(subDev.mId);
				seltGroupData.setChecked(checked ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
				seltGroupData.mItemClickListener = mItemClickListener;
				seltGroupData.setCheckListener(mCheckListener);

				mDataSource.add(seltGroupData);
			}
		}

		refreshRightTitleBar(false);
		// 刷新界面
		updateListDatas(mDataSource);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes the child page's OK result and its data up to this page's caller.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 4094) {
			// 配置子页面成功, 则返回成功给上一个页面
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	private View.OnClickListener mSelectAllListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 选择全部子设备
			selectAllSubDevs();
			// 刷新界面
			refreshPageUi();
		}
	};

	private View.OnClickListener mSelectNoneListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 清空全部选择
			selectNoneSubDevs();
			// 刷新页面
			refreshPageUi();
		}
	};

	private View.OnClickListener mClickNextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 执行按钮下一步
			clickNextPage();
		}
	};

	/**
	 * Toggles the row, then goes through mCheckListener so row clicks and checkbox changes share
	 * the same bookkeeping.
	 */
	private IItemClickListener<CmtyDevSeltGroupData> mItemClickListener = new IItemClickListener<CmtyDevSeltGroupData>() {
		@Override
		public void onItemClick(View v, CmtyDevSeltGroupData data) {
			if (data.getChecked() == CheckState.ALL_CHECKED) {
				data.setChecked(CheckState.ALL_UNCHECKED);
			} else {
				data.setChecked(CheckState.ALL_CHECKED);
			}
			mCheckListener.onChecked(data);
		}
	};

	private ICheckListener mCheckListener = new ICheckListener() {
		@Override
		public void onChecked(@NonNull ICheckStateSet checkObj) {
			if (checkObj instanceof CmtyDevSeltGroupData) {
				CmtyDevSeltGroupData groupData = (CmtyDevSeltGroupData)checkObj;

				// 改变选择状态
				if (checkObj.getChecked() == CheckState.ALL_CHECKED) {
					// devSn was filled from the int mId, so casting back recovers the same Id.
					mChoseSubDevIds.add((int) groupData.devSn);
				} else {
					mChoseSubDevIds.remove((int) groupData.devSn);
				}
				// 通知View选择状态改变
				groupData.notifyDataChanged();
				// 更新标题栏
				refreshRightTitleBar(false);
			}
		}
	};
}
