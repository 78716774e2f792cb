/*
 * Lets the user pick which devices, and for LnkgRuleExecDev rules which light groups, a linkage
 * rule uses, then writes that choice back into the cached rule and moves on to the next step.
 * initDatas looks the rule up by its aid, restores its earlier choices into mRuleMcbList,
 * mRuleGroupList and mSubDevMaps, and fetches and sorts the selectable devices. refreshPageUi then
 * rebuilds the whole expandable list from those collections every time a listener or dialog
 * changes them. Selections are held as one (master, slave) entry per device until
 * handleMakeSureResult merges them by master into the form the rule stores. The Next button, or
 * the back key when extra is not 1, commits the choice; in single-choice mode, picking another
 * device first asks before replacing the current one.
 */
package com.galmevo.lnkg.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Group;
import com.galmevo.base.api.GroupMaster;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.ui.data.CmtyDevSeltChildData;
import com.galmevo.community.ui.data.CmtyDevSeltGroupData;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.api.LnkgDevUiInfo;
import com.galmevo.lnkg.parse.LnkgMcbSn;
import com.galmevo.lnkg.parse.LnkgRuleDev;
import com.galmevo.lnkg.parse.LnkgRuleExecDev;
import com.galmevo.lnkg.parse.LnkgRuleGroup;
import com.galmevo.lnkg.parse.LnkgSubDevMcbSn;
import com.galmevo.lnkg.ui.helper.CommLnkgData;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevRecordData;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CmtyLnkgChoseDevFragment extends BaseListFragment implements View.OnClickListener{
	/**
	 * Row kinds: for TYPE_ITEM_DEV rows devSn is a device serial, while for TYPE_ITEM_GROUP rows
	 * devSn holds a light-group id, which is why the listeners cast it back to int.
	 */
	private final static byte TYPE_ITEM_DEV = 0x01;
	private final static byte TYPE_ITEM_GROUP = 0x02;

	/**
	 * These defaults are overwritten from the launch bundle in initField; mLnkgType 1 is treated
	 * as a trigger throughout, and mLnkgExtra 1 means the page has a Next button and back cancels.
	 */
	private byte mLnkgAction = 1;
	private byte mLnkgType = 1;
	private long mLnkgUid = 0;
	private int mLnkgAid = 0;
	private byte mLnkgExtra = 1;

	private DevRecordData mRecordData;
	private CmntyInterface mCmntyInterface;
	private LnkgCmntyInterface mLnkgCmntyInterface;
	private LnkgRuleDev mLnkgRuleDev;

	private List<BaseDev> mDevList = new LinkedList<>();
	/**
	 * Working selection: one LnkgMcbSn per chosen device, each with a single slave; a master
	 * device is stored with its slave equal to its master sn, which is how initDatas restores bare
	 * Long entries.
	 */
	private List<LnkgMcbSn> mRuleMcbList = new ArrayList<>();
	/**
	 * Rule entries whose device is not among the selectable devices, filled only by
	 * checkUnFindDevs and shown in a gray section.
	 */
	private List<LnkgMcbSn> mRuleUnFindList = new ArrayList<>();
	/**
	 * Selected light groups, one entry per gateway sn holding that gateway's chosen group ids; an
	 * entry is removed once its id list empties.
	 */
	private ArrayList<LnkgRuleGroup> mRuleGroupList = new ArrayList<>();

	private boolean mShowLabel = true;
	private boolean mShowGroup = false;
	private boolean mIsSingleChoozen = false;
	private boolean mNeedChoseSubDev = false;
	private LnkgDevUiInfo mLnkgDevUiInfo;
	/**
	 * Maps a slave sn to the sub-device ids restored from an LnkgSubDevMcbSn, so
	 * handleMakeSureResult can rebuild that subclass for the same slave.
	 */
	private LongSparseArray<Set<Integer>> mSubDevMaps = new LongSparseArray<>();
	/**
	 * Fires when a section header is toggled: it walks the children and reads each one's check
	 * state as it stands at that moment, adding or removing the matching device or light group.
	 */
	private ICheckListener mGroupCheckListener = new ICheckListener() {
		@Override
		public void onChecked(@NonNull ICheckStateSet checkObj) {
			if (checkObj instanceof CmtyDevSeltGroupData) {
				CmtyDevSeltGroupData groupData = (CmtyDevSeltGroupData)checkObj;
				// 将全选或全不选的状态应用到子项中
				if (!groupData.isChildEmpty()) {
					for (BaseHolderData child : groupData.getChildList()) {
						if (child instanceof CmtyDevSeltChildData) {
							CmtyDevSeltChildData cd = (CmtyDevSeltChildData)child;
							if (cd.type == TYPE_ITEM_DEV) {
								if (cd.getChecked() == CheckState.ALL_CHECKED) {
									// addSeltSn returns true only when it has shown the
									// single-choice dialog, so the loop stops there and only one
									// dialog appears for the whole section.
									if (addSeltSn(cd.masterSn, cd.devSn))
										break;
								} else {
									removeSeltSn(cd.masterSn, cd.devSn);
								}
							} else if (cd.type == TYPE_ITEM_GROUP) {
								if (cd.getChecked() == CheckState.ALL_CHECKED) {
									addSeltGroup(cd.masterSn, (int)cd.devSn);
								} else {
									removeSeltGroup(cd.masterSn, (int)cd.devSn);
								}
							}
						}
					}
				} else {
					// 空组处理
					if (groupData.type == TYPE_ITEM_DEV) {
						if (groupData.getChecked() == CheckState.ALL_CHECKED) {
							// 组中完全选中,则应该是用户取消选择
							removeSeltSn(groupData.masterSn, groupData.devSn);
						} else {
							// 组中没有完全选中,则应该是去选中
							addSeltSn(groupData.masterSn, groupData.devSn);
						}
					}
				}
				// The whole list is rebuilt so headers show their new all, some or none state.
				refreshPageUi();
			}
		}
	};
	/**
	 * Tapping a child row flips its state and hands it to mChildCheckListener; that field is
	 * declared below but is only read at click time, after construction.
	 */
	private IItemClickListener<BaseHolderData> mChildClickListener = new IItemClickListener<BaseHolderData>() {
		@Override
		public void onItemClick(View view, BaseHolderData data) {
			if (data instanceof CmtyDevSeltChildData) {
				CmtyDevSeltChildData childData = (CmtyDevSeltChildData)data;
				if (childData.getChecked() == CheckState.ALL_CHECKED) {
					childData.setChecked(CheckState.ALL_UNCHECKED);
				} else {
					childData.setChecked(CheckState.ALL_CHECKED);
				}
				mChildCheckListener.onChecked(childData);
			}
		}
	};
	/**
	 * Applies one child's new state to the selection: device rows go to mRuleMcbList, light-group
	 * rows to mRuleGroupList keyed by the gateway sn.
	 */
	private ICheckListener mChildCheckListener = new ICheckListener() {
		@Override
		public void onChecked(@NonNull ICheckStateSet checkObj) {
			if (checkObj instanceof CmtyDevSeltChildData) {
				CmtyDevSeltChildData childData = (CmtyDevSeltChildData)checkObj;
				// 处理单个选中或未选中的条件判断
				if (childData.type == TYPE_ITEM_DEV) {
					if (childData.getChecked() == CheckState.ALL_CHECKED) {
						// 展示单选界面,不处理子项的样式
						addSeltSn(childData.masterSn, childData.devSn);
					} else {
						removeSeltSn(childData.masterSn, childData.devSn);
					}
				} else if (childData.type == TYPE_ITEM_GROUP) {
					if (childData.getChecked() == CheckState.ALL_CHECKED) {
						addSeltGroup(childData.masterSn, (int)childData.devSn);
					} else {
						removeSeltGroup(childData.masterSn, (int)childData.devSn);
					}
				}
				// 处理组的样式
				refreshPageUi();
			}
		}
	};

	/**
	 * Opens this page for a result with request code 4094, the same code onActivityResult checks;
	 * the action and type go in through CommLnkgData.buildLnkgBundle and the rest under the
	 * key.linkage.* keys read by initField.
	 */
	public static void showThisPage(@NonNull BaseFragment fragment, byte lnkgAction,
	                                byte lnkgType, long lnkgUid, int lnkgAid, byte extra) {
		Bundle args = CommLnkgData.buildLnkgBundle(lnkgAction, lnkgType);
		args.putLong("key.linkage.uid", lnkgUid);
		args.putInt("key.linkage.aid", lnkgAid);
		args.putByte("key.linkage.extra", extra);
		SimpleActivity.startFragmentForResult(fragment, CmtyLnkgChoseDevFragment.class,
				args, 4094);
	}

	@Override
	protected void initField() {
		// Reads the launch arguments back into fields; the Next button is added here only when
		// extra is 1, though initDatas may add it later for the sub-device path.
		mLnkgAction = mExtra.getByte("key.linkage.action");
		mLnkgType = mExtra.getByte("key.linkage.type");
		mLnkgUid = mExtra.getLong("key.linkage.uid");
		mLnkgAid = mExtra.getInt("key.linkage.aid");
		mLnkgExtra = mExtra.getByte("key.linkage.extra");
		if (mShowTitle) {
			mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_chose_device));
		}
		// mRecordData supplies the device lists per appliance type used by handleLabelSeltDev.
		mRecordData = ShareData.sDataManager.getRecordTypeData();

		if (mLnkgExtra == 1) {
			mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_next, this);
		}
	}

	@Override
	public void onClick(View view) {
		// 出发条件或简单设备联动 下一步处理
		if (checkSeltSomeDevs()) {
			handleMakeSureResult();
			if (mNeedChoseSubDev) {
				CmtyLnkgChoseSubDevFragment.showThisPage(this, mLnkgAction, mLnkgType, mLnkgUid, mLnkgAid, mLnkgExtra);
			} else {
				CmtyLnkgActionConfigFragment.showThisPage(this, mLnkgAction, mLnkgType, mLnkgUid, mLnkgAid);
			}
		} else {
			AlertToast.showAlert(ThemeManager.getString(R.string.lnkg_dev_chose_empty));
		}
	}

	/**
	 * Turns mRuleMcbList into the list stored on the rule. Example: entries (3,4), (5,7), (5,5),
	 * (5,9) as (master, slave) sort stably to the same order; (3,4) and (5,7) each start a new
	 * LnkgMcbSn, (5,5) becomes a bare Long 5, and (5,9) joins the (5,7) object already in the
	 * list, giving [(3,[4]), (5,[7,9]), 5].
	 */
	private void handleMakeSureResult() {
		ArrayList<Object> chooseSns = new ArrayList<>();
		if (!SysUtils.Arrays.isEmpty(mRuleMcbList)) {
			// 按 masterSn 升序排序
			Collections.sort(mRuleMcbList, new Comparator<LnkgMcbSn>() {
				@Override
				public int compare(LnkgMcbSn lhs, LnkgMcbSn rhs) {
					return Long.compare(lhs.getMasterSn(), rhs.getMasterSn());
				}
			});

			// 合并相同主键的数据
			long lastMasterSn = Long.MAX_VALUE;
			LnkgMcbSn targetSn = null;
			for (LnkgMcbSn sn : mRuleMcbList) {
				// A master-device entry is never merged into a slave entry of its master.
				if (sn.getMasterSn() != lastMasterSn || sn.getFirstSlaveSn() == sn.getMasterSn()) {
					// Entries whose slave list is not exactly one long add nothing and leave
					// lastMasterSn unchanged.
					ArrayList<Long> slaves = sn.getSlaves();
					if (slaves != null && slaves.size() == 1) {
						// A slave equal to its master marks a master-device entry, which is
						// written out as a bare Long rather than as an LnkgMcbSn. It leaves
						// lastMasterSn as it is, so a slave of this master that follows gets
						// its own entry instead of joining the previous master's.
						if (slaves.get(0) == sn.getMasterSn()) {
							// 主设备联动
							chooseSns.add(sn.getMasterSn());
							continue;
						} else {
							// 从设备联动
							long slaveSn = slaves.get(0);
							// Only the slave that starts a group decides whether it becomes an
							// LnkgSubDevMcbSn and which sub-device ids it carries; slaves merged
							// into it later add no ids.
							if (mSubDevMaps.indexOfKey(slaveSn) >= 0) {
								LnkgSubDevMcbSn subDevSn = new LnkgSubDevMcbSn();
								targetSn = subDevSn;
								subDevSn.configSubDevIds(mSubDevMaps.get(slaveSn));
							} else {
								// 单子设备联动, 非子设备联动
								targetSn = new LnkgMcbSn();
							}
							targetSn.setMasterSn(sn.getMasterSn());
							targetSn.addSlaveSn(slaveSn);
							chooseSns.add(targetSn);
						}
						lastMasterSn = sn.getMasterSn();
					}
				} else {
					// 合并子设备
					if (targetSn != null) {
						ArrayList<Long> slaves = sn.getSlaves();
						if (slaves != null && slaves.size() == 1) {
							targetSn.addSlaveSn(slaves.get(0));
						}
					}
				}
			}
		}
		// Light-group choices are stored only on LnkgRuleExecDev rules; other rule kinds get the
		// device list alone.
		mLnkgRuleDev.setSeltDevSns(chooseSns);

		if (mLnkgRuleDev instanceof LnkgRuleExecDev) {
			((LnkgRuleExecDev)mLnkgRuleDev).setMcbGroup(mRuleGroupList);
		}
	}

	@Override
	protected boolean initDatas() {
		mLnkgCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
		if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
			mCmntyInterface = ((CmntyApiFactory)UiShareData.sApiFactory).getCmntyInterface();
		}

		if (mLnkgAid != 0) {
			mLnkgRuleDev = (LnkgRuleDev) LnkgCacheManager.getManager().peekLnkgAction(mLnkgAid);
			if (mLnkgRuleDev != null){
				// The earlier selection is restored while mIsSingleChoozen is still false, so
				// every stored device is added without the single-choice dialog.
				List<Object> list = mLnkgRuleDev.getSn();
				if (!SysUtils.Arrays.isEmpty(list)) {
					for (Object obj : list) {
						if (obj instanceof Long) {
							// 主设备
							Long ignore = (Long)obj;
							addSeltSn(ignore, ignore);
						} else if (obj instanceof LnkgMcbSn) {
							// 从设备 or 子设备
							LnkgMcbSn mcbSn = (LnkgMcbSn)obj;
							ArrayList<Integer> subDevIdList = null;
							if (mcbSn instanceof LnkgSubDevMcbSn) {
								subDevIdList = ((LnkgSubDevMcbSn)mcbSn).getSubDevIdList();
							}
							List<Long> slaves = mcbSn.getSlaves();
							if (!SysUtils.Arrays.isEmpty(slaves)) {
								for (long slave : slaves) {
									addSeltSn(mcbSn.getMasterSn(), slave);
									if (!SysUtils.Arrays.isEmpty(subDevIdList)) {
										// Each slave of the entry gets its own copy of the same
										// sub-device id set.
										mSubDevMaps.put(slave, new HashSet<>(subDevIdList));
									}
								}
							}
						}
					}
				}
			}

			if (mLnkgRuleDev != null && mLnkgCmntyInterface != null) {
				// mLnkgType == 1 passes whether the rule is a trigger when asking for
				// single-choice mode and for the device list.
				mIsSingleChoozen = mLnkgCmntyInterface.isLnkgDevSingleChoozen(mLnkgRuleDev.getDevId(), mLnkgType == 1);
				List<BaseDev> devs = mLnkgCmntyInterface.getLnkgDevs(mLnkgRuleDev.getDevId(), true, mLnkgType == 1);
				if (!SysUtils.Arrays.isEmpty(devs)) {
					mDevList.clear();
					mDevList.addAll(devs);
					// Sort order: online devices first, then by display name; a null device
					// compares equal to anything.
					Collections.sort(mDevList, new Comparator<BaseDev>() {
						@Override
						public int compare(BaseDev lhs, BaseDev rhs) {
							if (lhs == null || rhs == null) {
								return 0;
							}
							boolean lo = lhs.isOnline();
							boolean ro = rhs.isOnline();
							if (lo && !ro) {
								return -1;
							} else if (!lo && ro) {
								return 1;
							} else {
								// 在线状态等同的按设备名称排序
								return SysUtils.Text.compareTo(UiUtils.Dev.getDevShowName(lhs), UiUtils.Dev.getDevShowName(rhs));
							}
						}
					});
					// Runs after single-choice mode is known, so auto-selecting the only device
					// can raise the single-choice dialog if another device is already selected.
					checkDevListSingle();
				}
				checkUnFindDevs();

				// When a sub-device step follows, the right bar is cleared and a single Next
				// button added, so it appears even when extra is not 1 and never twice.
				if (mIsSingleChoozen && mLnkgCmntyInterface.isLnkgDevNeedSubDev(mLnkgRuleDev.getDevId())) {
					// 单产品联动，检测是否支持选择子设备。支持多产品联动选择不应该显示子设备
					mNeedChoseSubDev = true;
					mCtrlBarHelper.clearRightAdded();
					mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_next, this);
				}
			}


			if (mLnkgRuleDev instanceof LnkgRuleExecDev) {
				List<LnkgRuleGroup> ruleGroup = ((LnkgRuleExecDev)mLnkgRuleDev).getMcbGroup();
				if (!SysUtils.Arrays.isEmpty(ruleGroup)) {
					for (LnkgRuleGroup item : ruleGroup) {
						// Each group goes through SysUtils.Clone.serializeDeepCopy before being
						// kept; the list is written back to the rule only in handleMakeSureResult.
						mRuleGroupList.add(SysUtils.Clone.serializeDeepCopy(item));
					}
				}

				// 过滤所有可选设备，是否存在灯类设备
				for (BaseDev baseDev : mDevList) {
					// Any selectable device with attribute bit 0x20 set turns on the light-group
					// section; the loop stops at the first one.
					if ((baseDev.getDevAttr() & 0x20) != 0) {
						mShowGroup = true;
						break;
					}
				}
			}
		}

		return mLnkgRuleDev != null && mCmntyInterface != null && mLnkgCmntyInterface != null;
	}

	/**
	 * Only for trigger rules (type 1) with action 2: each selected entry is looked up by its
	 * device sn, which is the master sn for a master-device entry and the first slave sn
	 * otherwise, and misses are kept for the gray section.
	 */
	private void checkUnFindDevs() {
		mRuleUnFindList.clear();
		if (mLnkgCmntyInterface == null || mLnkgType != 1 || mLnkgAction != 2) {
			return;
		}

		mLnkgDevUiInfo = mLnkgCmntyInterface.getCustomLnkgDevType(mLnkgRuleDev.getDevId());
		for (LnkgMcbSn sn : mRuleMcbList) {
			long findSn = sn.getMasterSn() == sn.getFirstSlaveSn() ? sn.getMasterSn() : sn.getFirstSlaveSn();
			boolean isFound =false;
			for (BaseDev dev : mDevList) {
				if (dev.getSn() == findSn) {
					isFound = true;
					break;
				}
			}
			if (!isFound) {
				mRuleUnFindList.add(sn);
			}
		}
	}

	/**
	 * When exactly one device can be chosen it is selected at once, keyed by its master sn or by
	 * its own sn when it has no master.
	 */
	private void checkDevListSingle() {
		if (mDevList.size() == 1) {
			BaseDev onlyDev = mDevList.get(0);
			long devSn = onlyDev.getSn();
			Master master = UiShareData.sApiFactory.tryGetMaster(onlyDev);
			long masterSn = master != null ? master.getSn() : devSn;
			addSeltSn(masterSn, devSn);
		}
	}

	@Override
	protected void initView() {
		super.initView();

		setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
		setItemDecoration(new SimpleItemDecoration(getContext()));
	}

	/**
	 * Only the first gateway entry with a non-empty id list decides the answer; no matching entry
	 * means not selected.
	 */
	private boolean checkSeltGroup(long mcbSn, int groupId) {
		for (LnkgRuleGroup group : mRuleGroupList) {
			if (group.getMcbGwSn() == mcbSn) {
				List<Integer> groupIds = group.getGroupId();
				if (!SysUtils.Arrays.isEmpty(groupIds)) {
					return groupIds.contains(groupId);
				}
			}
		}
		return false;
	}

	private boolean checkSeltSn(long masterSn, long slaveSn) {
		for (LnkgMcbSn sn : mRuleMcbList) {
			if (sn.containSn(masterSn, slaveSn)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the id to the existing entry for that gateway, or creates one when none exists.
	 */
	private void addSeltGroup(long mcbSn, int groupId) {
		for (LnkgRuleGroup group : mRuleGroupList) {
			if (group.getMcbGwSn() == mcbSn) {
				group.addGroupId(groupId);
				return;
			}
		}

		LnkgRuleGroup group = new LnkgRuleGroup();
		group.setMcbGwSn(mcbSn);
		group.addGroupId(groupId);
		mRuleGroupList.add(group);
	}

	/**
	 * Adds the (master, slave) pair unless already present. In single-choice mode with a non-empty
	 * list, a new pair is not added but the confirm dialog is shown and true is returned; with an
	 * empty list the pair is added directly. Example: with (1,2) selected, adding (1,3) shows the
	 * dialog and returns true.
	 */
	private boolean addSeltSn(long masterSn, long slaveSn) {
		if (mIsSingleChoozen && !SysUtils.Arrays.isEmpty(mRuleMcbList)) {
			if (!checkSeltSn(masterSn, slaveSn)) {
				showSingleChoozenDialog(masterSn, slaveSn);
				return true;
			}
		} else {
			if (!checkSeltSn(masterSn, slaveSn)) {
				LnkgMcbSn ruleSn = new LnkgMcbSn();
				ruleSn.setMasterSn(masterSn);
				ruleSn.addSlaveSn(slaveSn);
				mRuleMcbList.add(ruleSn);
			}
		}
		return false;
	}

	/**
	 * The list is modified during the loop, but the method returns right after, so iteration never
	 * continues over the changed list.
	 */
	private void removeSeltGroup(long mcbSn, int groupId) {
		for (LnkgRuleGroup group : mRuleGroupList) {
			if (group.getMcbGwSn() == mcbSn) {
				List<Integer> groupIds = group.getGroupId();
				if (!SysUtils.Arrays.isEmpty(groupIds)) {
					groupIds.remove((Integer)groupId);
					if (groupIds.isEmpty()) {
						mRuleGroupList.remove(group);
					}
				}
				return;
			}
		}
	}

	/**
	 * Removes only the first entry containing the pair; index reaches the list size when none
	 * matches, and then nothing is removed.
	 */
	private void removeSeltSn(long masterSn, long slaveSn) {
		if (!SysUtils.Arrays.isEmpty(mRuleMcbList)) {
			int index = 0;
			for (LnkgMcbSn ruleSn : mRuleMcbList) {
				if (ruleSn.containSn(masterSn, slaveSn)) {
					break;
				}
				index++;
			}

			if (index < mRuleMcbList.size()) {
				mRuleMcbList.remove(index);
			}
		}
	}

	/**
	 * On OK the whole selection is cleared before the new pair is added, so the list is empty and
	 * addSeltSn takes its direct-add branch instead of reopening the dialog.
	 */
	private void showSingleChoozenDialog(final long masterSn, final long slaveSn) {
		MsgDialogFragment msgDialog = DialogFactory.buildMsgDialog(null, 0);
		msgDialog.setTitle(ThemeManager.getString(R.string.bsvw_comm_remind_tips));
		if (mLnkgType == 1) {
			msgDialog.setMsgContent(R.string.lnkg_single_chose_trigger);
		} else {
			msgDialog.setMsgContent(R.string.lnkg_single_chose_executor);
		}
		msgDialog.setNegativeMsg(R.string.bsvw_comm_cancel);
		msgDialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mRuleMcbList.clear();
				addSeltSn(masterSn, slaveSn);
				refreshPageUi();
			}
		});
		msgDialog.show(this);
	}

	/**
	 * Builds one expandable section per label; a device can appear in several sections, and
	 * labelUsed collects every device shown so the flat section can skip them.
	 */
	private void handleLabelSeltDev(List<BaseHolderData> result, Set<Long> labelUsed) {
		CmtyDevSeltChildData lastChild = null;
		List<ClibCmntyLabel> allLables = new LinkedList<>();
		allLables.addAll(mCmntyInterface.getLabels());

		DevAppliType[] appliTypes = new DevAppliType[] {
				DevAppliType.APPLIANCE,
				DevAppliType.LIGHTING,
				DevAppliType.TEMP_CONTROL,
				DevAppliType.SECURITY,
		};
		int[] nameResIds = new int[] {
				R.string.cmty_label_default_other,
				R.string.cmty_label_default_light,
				R.string.cmty_label_default_temp,
				R.string.cmty_label_default_defence,
		};
		for (int i = 0; i < appliTypes.length && i < nameResIds.length; ++i) {
			List<Long> devSns = mRecordData.getAppliTypeDevs(appliTypes[i]);
			if (!SysUtils.Arrays.isEmpty(devSns)) {
				ClibCmntyLabel label = new ClibCmntyLabel();
				label.setName(ThemeManager.getString(nameResIds[i]));
				label.setSns(devSns);
				// Each built-in label is inserted at index 0, so they end up in reverse array
				// order (security, temperature, lighting, other) ahead of the community labels,
				// and only types with devices get a label.
				allLables.add(0, label);
			}
		}

		for (ClibCmntyLabel label : allLables) {
			CmtyDevSeltGroupData groupData = new CmtyDevSeltGroupData();
			groupData.setSupportExpand(true);
			groupData.setExpanded(true);
			groupData.iconRid = R.drawable.bsvw_icon_label;
			groupData.iconColor = mMainColor;
			groupData.setCheckListener(mGroupCheckListener);
			groupData.extraObj = label;
			groupData.title = label.getName();
			groupData.type = TYPE_ITEM_DEV;

			int checkNum = 0;
			for (BaseDev dev : mDevList) {
				if (dev != null && label.containSn(dev.getSn())) {
					lastChild = new CmtyDevSeltChildData();
					lastChild.title = UiUtils.Dev.getDevShowName(dev);
					lastChild.iconRid = dev.getIconRid();
					lastChild.iconColor = mMainColor;
					lastChild.type = TYPE_ITEM_DEV;
					// A child is keyed by its master sn when a master exists, else by its own sn,
					// matching how checkDevListSingle and the flat rows key it.
					long masterSn = dev.getSn();
					Master master = UiShareData.sApiFactory.tryGetMaster(dev);
					if (master != null) {
						masterSn = master.getSn();
					}
					if (checkSeltSn(masterSn, dev.getSn())) {
						lastChild.setChecked(CheckState.ALL_CHECKED);
						checkNum++;
					} else {
						lastChild.setChecked(CheckState.ALL_UNCHECKED);
					}
					lastChild.mItemClickListener = mChildClickListener;
					lastChild.extraObj = groupData;
					lastChild.setCheckListener(mChildCheckListener);
					lastChild.devSn = dev.getSn();
					lastChild.masterSn = masterSn;
					groupData.addChildList(lastChild);
					labelUsed.add(lastChild.devSn);
				}
			}

			// Labels with no selectable device add no section; otherwise the header shows all,
			// none or some checked from checkNum.
			if (!groupData.isChildEmpty()) {
				if (checkNum == 0) {
					groupData.setChecked(CheckState.ALL_UNCHECKED);
				} else if (checkNum == groupData.getChildCount()) {
					groupData.setChecked(CheckState.ALL_CHECKED);
				} else {
					groupData.setChecked(CheckState.HAS_CHECKED);
				}
				if (lastChild != null) {
					lastChild.groupLastItem = true;
				}
				result.add(groupData);
			}
		}
	}

	/**
	 * One section per group master that has groups; only groups that are also BaseDev become
	 * children, each keyed by the group master's sn and its group id.
	 */
	private void handleLightGroupSeltDev(List<BaseHolderData> result) {
		CmtyDevSeltChildData lastChild = null;
		List<GroupMaster> allGroupMasters = UiShareData.sApiFactory.getGroupMasters();
		if (!SysUtils.Arrays.isEmpty(allGroupMasters)) {
			int checkNum;
			for (GroupMaster groupMaster : allGroupMasters) {
				checkNum = 0;
				List<Group> groups = groupMaster.getAllGroups();
				if (!SysUtils.Arrays.isEmpty(groups)) {
					CmtyDevSeltGroupData groupData = new CmtyDevSeltGroupData();
					groupData.setSupportExpand(true);
					groupData.setExpanded(true);
					groupData.iconRid = R.drawable.bsvw_icon_label;
					groupData.iconColor = mMainColor;
					groupData.setCheckListener(mGroupCheckListener);
					groupData.extraObj = groupMaster;
					groupData.type = TYPE_ITEM_GROUP;
					if (groupMaster instanceof BaseDev) {
						groupData.title = UiUtils.Dev.getDevShowName((BaseDev)groupMaster);
					} else {
						groupData.title = groupMaster.getNickName();
					}

					long masterSn = groupMaster.getSn();
					for (Group group : groups) {
						if (group != null && (group instanceof BaseDev)) {
							lastChild = new CmtyDevSeltChildData();
							lastChild.title = group.getGroupName();
							lastChild.iconRid = R.drawable.lnkg_selt_light_group;
							lastChild.iconColor = mMainColor;
							lastChild.type = TYPE_ITEM_GROUP;
							if (checkSeltGroup(masterSn, group.getGroupId())) {
								lastChild.setChecked(CheckState.ALL_CHECKED);
								checkNum++;
							} else {
								lastChild.setChecked(CheckState.ALL_UNCHECKED);
							}
							lastChild.mItemClickListener = mChildClickListener;
							lastChild.extraObj = groupData;
							lastChild.setCheckListener(mChildCheckListener);
							lastChild.devSn = group.getGroupId();
							lastChild.masterSn = masterSn;
							groupData.addChildList(lastChild);
						}
					}

					if (!groupData.isChildEmpty()) {
						if (checkNum == 0) {
							groupData.setChecked(CheckState.ALL_UNCHECKED);
						} else if (checkNum == groupData.getChildCount()) {
							groupData.setChecked(CheckState.ALL_CHECKED);
						} else {
							groupData.setChecked(CheckState.HAS_CHECKED);
						}
						if (lastChild != null) {
							lastChild.groupLastItem = true;
						}
						result.add(groupData);
					}
				}
			}
		}
	}

	private void handleUnusedOrNotSupportSeltDev(List<BaseHolderData> result, Set<Long> labelUsed) {
		// labelUsed only ever holds sns from mDevList, so equal sizes mean every device already
		// appeared under a label and this loop is skipped.
		if (labelUsed.size() < mDevList.size()) {
			CmtyDevSeltGroupData groupData;
			// Each unlabeled device becomes a header row with no children, titled from its name
			// resource.
			for (BaseDev dev : mDevList) {
				if (!labelUsed.contains(dev.getSn())) {
					groupData = new CmtyDevSeltGroupData();
					groupData.setSupportExpand(false);
					groupData.setExpanded(true);
					groupData.iconRid = dev.getIconRid();
					groupData.iconColor = mMainColor;
					groupData.setCheckListener(mGroupCheckListener);
					groupData.extraObj = dev;
					groupData.title = ThemeManager.getString(dev.getNameRid());
					groupData.type = TYPE_ITEM_DEV;
					long masterSn = dev.getSn();
					Master master = UiShareData.sApiFactory.tryGetMaster(dev);
					if (master != null) {
						masterSn = master.getSn();
					}
					if (checkSeltSn(masterSn, dev.getSn())) {
						groupData.setChecked(CheckState.ALL_CHECKED);
					} else {
						groupData.setChecked(CheckState.ALL_UNCHECKED);
					}
					groupData.devSn = dev.getSn();
					groupData.masterSn = masterSn;
					result.add(groupData);
				}
			}
		}

		// With labels and light groups both off, every device is listed as a flat row.
		if (!mShowLabel && !mShowGroup) {
			CmtyDevSeltGroupData groupData;
			for (BaseDev dev : mDevList) {
				groupData = new CmtyDevSeltGroupData();
				groupData.setSupportExpand(false);
				groupData.setExpanded(true);
				groupData.iconRid = dev.getIconRid();
				groupData.iconColor = mMainColor;
				groupData.setCheckListener(mGroupCheckListener);
				groupData.extraObj = dev;
				groupData.title = ThemeManager.getString(dev.getNameRid());
				groupData.type = TYPE_ITEM_DEV;
				long masterSn = dev.getSn();
				Master master = UiShareData.sApiFactory.tryGetMaster(dev);
				if (master != null) {
					masterSn = master.getSn();
				}
				if (checkSeltSn(masterSn, dev.getSn())) {
					groupData.setChecked(CheckState.ALL_CHECKED);
				} else {
					groupData.setChecked(CheckState.ALL_UNCHECKED);
				}
				groupData.devSn = dev.getSn();
				groupData.masterSn = masterSn;
				result.add(groupData);
			}
		}
	}

	/**
	 * mLnkgDevUiInfo is set only by checkUnFindDevs, which also is the only filler of
	 * mRuleUnFindList, so this runs only after it.
	 */
	private String getUnFindDevName(long findSn) {
		return mLnkgDevUiInfo.getName() + "[" + BsLogicUtils.Business.formatLastSn(findSn) + "]";
	}

	/**
	 * Adds one gray section for rule entries whose device is no longer selectable, so they can
	 * still be seen and unchecked; nothing is added when the list is empty.
	 */
	private void handleTriggerUnFindDev(List<BaseHolderData> result) {
		if (!SysUtils.Arrays.isEmpty(mRuleUnFindList)) {
			CmtyDevSeltGroupData groupData = new CmtyDevSeltGroupData();
			groupData.setSupportExpand(true);
			groupData.setExpanded(true);
			groupData.iconRid = R.drawable.bsvw_icon_label;
			groupData.iconColor = ThemeManager.getColor(R.color.comm_gray);
			groupData.setCheckListener(mGroupCheckListener);
			groupData.extraObj = null;
			groupData.title = ThemeManager.getString(R.string.lnkg_invalid_dev);
			groupData.type = TYPE_ITEM_DEV;
			CmtyDevSeltChildData lastChild = null;
			int checkNum = 0;
			for (LnkgMcbSn sn : mRuleUnFindList) {
				lastChild = new CmtyDevSeltChildData();
				lastChild.title = getUnFindDevName(sn.getFirstSlaveSn());
				lastChild.iconPath = mLnkgDevUiInfo.getIconPath();
				lastChild.iconColor = ThemeManager.getColor(R.color.comm_gray);
				lastChild.type = TYPE_ITEM_DEV;
				lastChild.mItemClickListener = mChildClickListener;
				lastChild.extraObj = groupData;
				lastChild.setCheckListener(mChildCheckListener);
				lastChild.devSn = sn.getFirstSlaveSn();
				lastChild.masterSn = sn.getMasterSn();

				if (checkSeltSn(lastChild.masterSn, lastChild.devSn)) {
					lastChild.setChecked(CheckState.ALL_CHECKED);
					checkNum++;
				} else {
					lastChild.setChecked(CheckState.ALL_UNCHECKED);
				}
				groupData.addChildList(lastChild);
			}

			// All checked is tested first, so an entry list that is fully checked shows the
			// all-checked state.
			if (checkNum == mRuleUnFindList.size()) {
				groupData.setChecked(CheckState.ALL_CHECKED);
			} else if (checkNum == 0) {
				groupData.setChecked(CheckState.ALL_UNCHECKED);
			} else {
				groupData.setChecked(CheckState.HAS_CHECKED);
			}

			if (lastChild != null) {
				lastChild.groupLastItem = true;
			}
			result.add(groupData);
		}
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();

		// Sections are built in this order: light groups, labels, unlabeled devices, unfound
		// devices; labels must run before the flat section because it reads labelUsed.
		List<BaseHolderData> allItems = new LinkedList<>();
		Set<Long> labelUsed = new HashSet<>();
		if (mShowGroup) {
			handleLightGroupSeltDev(allItems);
		}
		if (mShowLabel) {
			handleLabelSeltDev(allItems, labelUsed);
		}
		handleUnusedOrNotSupportSeltDev(allItems, labelUsed);
		handleTriggerUnFindDev(allItems);
		updateListDatas(allItems);
	}

	@Override
	protected void updateListDatas(List<? extends BaseHolderData> dataList) {
		super.updateListDatas(dataList);
		refreshTitleNext();
	}

	/**
	 * With extra 1, the Next button is dimmed to translucent white while nothing is selected and
	 * turns white once any device or group is chosen.
	 */
	private void refreshTitleNext() {
		if (mLnkgExtra == 1) {
			if (SysUtils.Arrays.isEmpty(mRuleMcbList) && SysUtils.Arrays.isEmpty(mRuleGroupList)) {
				mCtrlBarHelper.setRightButtonTintColor(0, 0x99ffffff);
			} else {
				mCtrlBarHelper.setRightButtonTintColor(0, Color.WHITE);
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		// With extra 1, back discards the choice by clearing it on the rule and reports cancel.
		if (mLnkgExtra == 1) {
			mLnkgRuleDev.setSeltDevSns(null);
			if (mLnkgRuleDev instanceof LnkgRuleExecDev) {
				((LnkgRuleExecDev)mLnkgRuleDev).setMcbGroup(null);
			}
			setResult(Activity.RESULT_CANCELED, null);
		} else {
			// On the sub-device path back simply leaves, writing nothing.
			if (mNeedChoseSubDev) {
				return super.onBackPressed();
			}

			// Back is refused with an alert while nothing is selected; otherwise the selection is
			// written and OK returned.
			if (!checkSeltSomeDevs()) {
				showAlert(ThemeManager.getString(R.string.lnkg_dev_chose_empty));
				return true;
			} else {
				handleMakeSureResult();
				setResult(Activity.RESULT_OK, null);
			}
		}
		return super.onBackPressed();
	}

	/**
	 * True when either a device or a light group is selected.
	 */
	private boolean checkSeltSomeDevs() {
		if (!SysUtils.Arrays.isEmpty(mRuleMcbList)) {
			return true;
		}
		return !SysUtils.Arrays.isEmpty(mRuleGroupList);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 4094 is the request code showThisPage uses for this page too; any other result leaves
		// this page open.
		if (resultCode == Activity.RESULT_OK && requestCode == 4094) {
			// 添加结束时需要将下个页面的结果回传
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}
}
