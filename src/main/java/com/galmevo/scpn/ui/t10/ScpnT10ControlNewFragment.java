/*
 * Shows the control page for one ScpnT10Slave panel: a grid with one tile per key, plus a circular
 * status view that counts the keys that are set up. initDatas resolves the device from mHandle and
 * looks up the community interface. initView builds the grid for the current key count, and
 * refreshPageUi rebuilds the tile data from the device and the rule-binding lookup. Kit events on
 * the device or community handle lead to a refresh through mCommCmdHandler, whose doRefresh
 * repeats initDatas before redrawing. Tapping a key with bound rules sends KEY_EXE_RULE through
 * the same handler, which ends in LnkgRuleBindInfo.exeRule and a success or failure toast.
 */
package com.galmevo.scpn.ui.t10;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.t10.ScpnT10Slave;
import com.galmevo.scpn.theme.ScenePanelThemeProvider;
import com.galmevo.scpn.ui.data.ScpnKeyData;
import com.galmevo.scpn.ui.t10.view.ScpnT10CircleStatusView;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.decoration.GridItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ScpnT10ControlNewFragment extends BaseFragment implements KitEventHandler {
	/**
	 * Command id handed to mCommCmdHandler when a key with bound rules is tapped; sendCmd
	 * dispatches on it.
	 */
	private static final int KEY_EXE_RULE = 1;

	private ScpnT10Slave mSlave;
	private ScpnT10CircleStatusView mScpnT10CircleStatusView;

	private LnkgCmntyInterface mLnkgCmntyInterface;

	private int mKeyCount;
	/**
	 * Key count the grid layout was last built for; refreshPageUi compares it with the device's
	 * current count to decide whether to rebuild the layout.
	 */
	private int mLayoutKeyCount;
	/**
	 * Tile data in display order; refreshPageUi rebuilds it each time, and convertScpnKeyDatas may
	 * reorder it before it reaches the adapter.
	 */
	private List<ScpnKeyData> mHolderDataList = new LinkedList<>();

	private RecyclerView mRecyclerView;
	private BaseRecyclerAdapter mBaseRecyclerAdapter;
	private GridItemDecoration mGridItemDecoration; // recyclerView 的分割线

	public static void showThisPage(Context from, int devHandle) {
		SimpleActivity.startFragment(from, ScpnT10ControlNewFragment.class, devHandle);
	}

	/**
	 * 命令分发函数
	 *
	 * @param cmd  :当前命令
	 * @param data :处理此命令主体信息。<br>
	 */
	private void sendCmd(int cmd, Object data) {
		switch (cmd) {
			case KEY_EXE_RULE:
				// The payload is the bound rule id list that onClickKey passed along with this
				// command.
				onExeRuleCmd((List<Integer>) data);
				break;
			default:
				break;
		}
	}

	private void onExeRuleCmd(@NonNull List<Integer> bindRuleList) {
		// Any non-zero result from exeRule is treated as failure.
		if (LnkgRuleBindInfo.exeRule(bindRuleList) != 0) {
			AlertToast.showShortAlert(this, getStringSafely(R.string.lnkg_exe_failed));
		} else {
			AlertToast.showShortAlert(this, getStringSafely(R.string.lnkg_exe_success));
		}
	}

	@Override
	protected boolean initDatas() {
		BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
		if (baseDev instanceof ScpnT10Slave) {
			mSlave = (ScpnT10Slave) baseDev;
			mKeyCount = mSlave.getKeyCount();
			refreshTitle();
		}
		// 社区接口
		LnkgCmntyInterface tmpIf = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
		// A null lookup keeps any interface found by an earlier call.
		if (tmpIf != null) {
			mLnkgCmntyInterface = tmpIf;
		}

		// Returns false when no ScpnT10Slave has been resolved, when its data is invalid, or when
		// no community interface has been found.
		return mSlave != null && mSlave.checkDataValid() && (mLnkgCmntyInterface != null);
	}

	@Override
	protected void initField() {
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.scpn_t10_layout_fragment_control);
	}

	@Override
	protected void initView() {
		mScpnT10CircleStatusView = (ScpnT10CircleStatusView) findViewById(R.id.scpn_t10_ctrl_csv);
		mRecyclerView = (RecyclerView) findViewById(R.id.scpn_t10_ctrl_recycler);
		mBaseRecyclerAdapter = SimpleAdapterHelper.recyclerAdapter();
		mRecyclerView.setAdapter(mBaseRecyclerAdapter);

		// Uses mKeyCount set in initDatas, so initDatas must run first; refreshPageUi rebuilds the
		// layout later if the count changes.
		initLocRecyclerView(mKeyCount);

		mCtrlBarHelper.addRightButton(R.drawable.bsvw_ic_pop_menu, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopMenu popMenu = new PopMenu(getActivity());
				popMenu.addItem(new PopMenuItem(R.drawable.bsvw_comm_edit,
						getString(R.string.scpn_t10_edit_title)));
				popMenu.addItem(new PopMenuItem(R.drawable.bsvw_ic_more_menu_dev_info,
						getStringSafely(R.string.bsvw_dev_setting_dev_info)));
				popMenu.addItem(new PopMenuItem(R.drawable.bsvw_ic_more_menu_help,
						getString(R.string.bsvw_dev_setting_faq)));
				popMenu.setOnItemClickListener(new PopMenuItemClickListener() {
					@Override
					public void onItemClick(String title) {
						// The popup reports the tapped item only by its title, so each branch
						// compares it with the same string resources used to build the items.
						if (getStringSafely(R.string.scpn_t10_edit_title).equals(title)) {
							ScpnT10EditKeyNewFragment.showThisPage(getContext(), mHandle);
						} else if (getStringSafely(R.string.bsvw_dev_setting_faq).equals(title)) {
							if (mSlave != null) {
								CmpgWebViewFragment.showThisPage(getContext(),
										title, mSlave.getFaqUrl());
							}
						} else if (getStringSafely(R.string.bsvw_dev_setting_dev_info).equals(title)) {
							Bundle bundle = new Bundle();
							bundle.putInt("bf.k.handle", mHandle);
							UiShareData.sCmpgManager.gotoDevInfoPage(getContext(), bundle);
						}
					}
				});
				popMenu.show(v);
			}
		});
	}

	private void initLocRecyclerView(int keyCount) {
		int col = 0;
		// Picks the column count. 1 to 3 keys get one column per key. Zero, negative, and 4 to 6
		// keys get 6. 7 or 8 keys get 12, and more than 8 get 1. For example, 5 keys give 6
		// columns.
		if (keyCount <= 0 || keyCount > 3) {
			if (keyCount <= 6) {
				col = 6;
			} else if (keyCount <= 8) {
				col = 12;
			} else {
				col = 1;
			}
		} else {
			col = keyCount;
		}

		final GridLayoutManager glm = new GridLayoutManager(getContext(), col);
		glm.setOrientation(LinearLayoutManager.VERTICAL);
		glm.setSpanSizeLookup(new SimpleGridSpan(mBaseRecyclerAdapter, col)); // 设置默认布spanSize
		mRecyclerView.setLayoutManager(glm);

		// Removing the previous decoration first keeps repeated rebuilds from stacking dividers.
		mRecyclerView.removeItemDecoration(mGridItemDecoration);
		mGridItemDecoration = new GridItemDecoration();
		mRecyclerView.addItemDecoration(mGridItemDecoration);
		mLayoutKeyCount = keyCount;
	}

	private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
		@Override
		public void doAction(int cmdId, boolean isFirst, Object data) {
			sendCmd(cmdId, data);
		}

		@Override
		public void doRefresh() {
			// Re-reads the device and interface state before redrawing, and skips the redraw when
			// the data is invalid or the page is not active.
			boolean valid = initDatas();
			if (valid && isPageActive()) {
				refreshPageUi(false);
			}
		}
	};

	private IItemClickListener<ScpnKeyData> mItemClickListener = new IItemClickListener<ScpnKeyData>(){
		@Override
		public void onItemClick(View v, ScpnKeyData data) {
			onClickKey(data);
		}
	};

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// 通用事件
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
		ShareData.sKitEventDispatcher.registerEvent(this,
				mLnkgCmntyInterface.getHandle(), 500, 699);
		ShareData.sKitEventDispatcher.registerEvent(this,
				mLnkgCmntyInterface.getHandle(), 700, 799);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		// Rebuilds the grid only when the device now reports a different key count than the one
		// the layout was built for.
		int newKeyCount = mSlave.getKeyCount();

		if (mLayoutKeyCount != newKeyCount) {
			mKeyCount = newKeyCount;
			initLocRecyclerView(newKeyCount);
		}

		mHolderDataList.clear();

		int count = 0;

		McbGwDev master = mSlave.getMaster();
		// Uses 0 as the master serial when the slave has no master.
		long masterSn = (master != null ? master.getSn() : 0);
		List<LnkgRuleBindInfo> bindInfoList = null;

		bindInfoList = LnkgRuleBindInfo.getKeyBindInfos(
				masterSn, mSlave.getSn(), newKeyCount, true);

		// Indexed by key id minus 1 in key order. It is filled before convertScpnKeyDatas reorders
		// the tiles, so the status view keeps key order.
		final boolean[] keyStatus = new boolean[newKeyCount];
		// Key ids start at 1 while the bind info list is 0-based, hence the i - 1 lookups. A
		// missing or null entry leaves the key without rules.
		for (byte i = 1; i <= newKeyCount; i++) {
			final ScpnKeyData holder = new ScpnKeyData(i, mKeyCount,mRecyclerView);
			// 获取绑定规则
			if (bindInfoList != null && i - 1 < bindInfoList.size() && bindInfoList.get(i - 1) != null) {
				holder.mBindRuleIds = bindInfoList.get(i - 1).getBindRuleIds();
				holder.mBindRuleType = bindInfoList.get(i - 1).getBindType();
			}

			holder.mRealKeyName = mSlave.getKeyName(i);

			holder.mDesc = TextUtils.isEmpty(holder.mRealKeyName) ?
					mSlave.getLocalDefaultKeyName(i) : holder.mRealKeyName;

			final ScenePanelThemeProvider provider = ScenePanelThemeProvider.getProvider();

			// Picks one of three tile styles: bound rules, a user name without rules, or neither.
			// Only the first two count as configured and mark keyStatus.
			if (!SysUtils.Arrays.isEmpty(holder.mBindRuleIds)) {
				// 有场景
				holder.setTxtShowRid(-1, provider.getT10DisableColorRid(),
						R.drawable.bsvw_selector_oval_nor_main_pre_mainlight);
				keyStatus[i - 1] = true;
				count++;
			} else {
				if (!SysUtils.Text.isEmpty(holder.mRealKeyName)) {
					// 有名，无场景
					holder.setTxtShowRid(-1, provider.getT10DisableColorRid(),
							provider.getNoRuleHasNameCtrlBgRid());
					keyStatus[i - 1] = true;
					count++;
				} else {
					// 无名，无场景
					holder.setTxtShowRid(provider.getNoRuleNoNameCtrlTextRid(),
							provider.getT10EnableColorRid(), provider.getNoRuleNoNameCtrlBgRid());
				}
			}
			holder.mItemClickListener = mItemClickListener;
			mHolderDataList.add(holder);
		}

		// Shows configured keys over total keys; for example, 4 configured out of 6 gives "4/6".
		mScpnT10CircleStatusView.setCenterText(count + "/" + newKeyCount);
		mScpnT10CircleStatusView.setKeyStatus(keyStatus);

		convertScpnKeyDatas();

		mBaseRecyclerAdapter.updateAndNotifyData(mHolderDataList);
	}

	/**
	 * 调整图标的顺序，让偶数位的开关显示在列表后面
	 */
	private void convertScpnKeyDatas() {
		// Applies only to the vertical style with more than three tiles. Even key ids move behind
		// the odd ones and each group keeps its order, so ids 1 to 6 become 1, 3, 5, 2, 4, 6.
		if (mSlave.controlUiVerticalStyle() && mHolderDataList.size() > 3) {
			List<ScpnKeyData> newDatas = new LinkedList<>();
			Iterator<ScpnKeyData> iterator = mHolderDataList.iterator();
			while (iterator.hasNext()) {
				ScpnKeyData next = iterator.next();
				if (next.mKeyId % 2 == 0) {
					newDatas.add(next);
					iterator.remove();
				}
			}

			mHolderDataList.addAll(newDatas);
		}
	}

	/**
	 * KitEvent的刷新处理函数。
	 * {@inheritDoc}
	 */
	@Override
	public void onKitEventReceived(int event, int handle, int errCode) {
		UiUtils.Dev.logKitEvent(this, event, handle, errCode);
		// Only these event codes request a refresh through mCommCmdHandler; every other event is
		// only logged.
		switch (event) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 501:
			case 502:
			case 707:
			case 708:
				mCommCmdHandler.doCmdRefresh();
				break;
			default:
				break;
		}
	}

	private void refreshTitle() {
		// Falls back to a generic panel name resource when the device has no display name.
		String devName = UiUtils.Dev.getDevShowName(mSlave);
		if (SysUtils.Text.isEmpty(devName))
			devName = ThemeManager.getString(R.string.scpn_cp_dev_name);
		mCtrlBarHelper.setTitle(devName);
	}

	private void onClickKey(ScpnKeyData holder) {
		// Bound rules are executed. A named key without rules only gets a not-bound toast. A key
		// with neither opens the rule binding dialog for its key id.
		if (!SysUtils.Arrays.isEmpty(holder.mBindRuleIds)) {
			mCommCmdHandler.onHappened(KEY_EXE_RULE, holder.mBindRuleIds);
		} else if (!TextUtils.isEmpty(holder.mRealKeyName)) {
			AlertToast.showShortAlert(this, getStringSafely(R.string.lnkg_not_bind_rule));
		} else {
			LnkgRuleBindInfo.showBindRuleDialog(this, mHandle, holder.mKeyId, null, ScpnT10NameFragment.class.getName());
		}
	}
}
