/*
 * Shows a shortcut panel for a ScpnT10Slave that lists only the keys with bound rules, and runs a
 * key's rules when it is tapped. updateDev rebuilds that list from the rule-binding lookup and
 * reports failure when no key is bound; onInitDataFailed then opens the full control page instead.
 * createDevChildView sizes the grid's columns and height from the list built by updateDev, so
 * updateDev must run before it, and refreshDevPageUi pushes that list to the adapter. Taps go
 * through mCommCmdHandler with the key id as the command id, and that id then appears in the
 * result message.
 */
package com.galmevo.scpn.ui.t10;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.t10.ScpnT10Slave;
import com.galmevo.scpn.ui.t10.data.ScpnT10ShortCtrlKeyData;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.decoration.GridItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class ScpnT10DevShortFragment extends CmpgDevShortFragment {
	private ScpnT10Slave mSlave;

	/**
	 * Number of bound keys found by the last updateDev, not the device's total key count.
	 */
	private int mKeyCount;
	private List<BaseHolderData> mHolderDataList = new ArrayList<>();

	private RecyclerView mRecyclerView;
	private BaseRecyclerAdapter mBaseRecyclerAdapter;
	private GridItemDecoration mGridItemDecoration; // recyclerView 的分割线

	/**
	 * 命令分发函数
	 *
	 * @param cmd  :当前命令
	 * @param data :处理此命令主体信息。<br>
	 */
	private void sendCmd(int cmd, Object data) {
		// A tap without a rule list is dropped. Here cmd is the tapped key id, not a command code.
		if (data == null){
			return;
		}

		onExeRuleCmd(cmd, (List<Integer>) data);
	}

	private void onExeRuleCmd(int ruleId, @NonNull List<Integer> bindRuleList) {
		if (LnkgRuleBindInfo.exeRule(bindRuleList) != 0) {
			// The message starts with the key id; on failure, a second line adds the failure text.
			showLongMsgTips(String.valueOf(ruleId) + "\n" + getStringSafely(R.string.lnkg_exe_failed));
		} else {
			showLongMsgTips(String.valueOf(ruleId));
		}
	}

	@Override
	protected boolean updateDev(@NonNull BaseDev dev) {
		if (dev instanceof ScpnT10Slave) {
			mSlave = (ScpnT10Slave) dev;
			getVaildKeyData();
			mKeyCount = mHolderDataList.size();
		}

		// Fails when the device is not a valid ScpnT10Slave or when none of its keys has bound
		// rules.
		return mSlave != null && mSlave.checkDataValid() && (mKeyCount > 0);
	}

	@Override
	protected void onInitDataFailed() {
		if (mSlave != null) {
			// Falls back to the full control page for this device when the shortcut cannot be
			// shown.
			mSlave.gotoControlPage(ScpnT10DevShortFragment.this, true);
		}
		super.onInitDataFailed();
	}


	private void getVaildKeyData() {
		mHolderDataList.clear();

		int keyCount = mSlave.getKeyCount();
		// With no keys, or no bind info list, the list stays empty and updateDev fails.
		if (keyCount == 0) {
			return;
		}

		McbGwDev master = mSlave.getMaster();
		long masterSn = (master != null ? master.getSn() : 0);
		List<LnkgRuleBindInfo> bindInfoList = LnkgRuleBindInfo.getKeyBindInfos(
				masterSn, mSlave.getSn(), keyCount, true);

		if (bindInfoList == null) {
			return;
		}

		// The first pass counts keys with non-empty rule lists; for example, rules on keys 1 and 3
		// of 4 give 2. Every tile is built with that count.
		int havaBindRuleKeyCount = 0;
		for (byte i = 1; i <= keyCount; i++) {
			// 获取绑定规则
			if (i - 1 < bindInfoList.size() && bindInfoList.get(i - 1) != null) {
				ArrayList<Integer> bindRuleIds = bindInfoList.get(i - 1).getBindRuleIds();
				if (!SysUtils.Arrays.isEmpty(bindRuleIds)) {
					havaBindRuleKeyCount++;
				}
			}
		}

		// The second pass keeps only keys with bound rules, so the list follows key id order with
		// unbound keys skipped.
		for (byte i = 1; i <= mSlave.getKeyCount(); i++) {
			final ScpnT10ShortCtrlKeyData holder = new ScpnT10ShortCtrlKeyData(i, havaBindRuleKeyCount,mRecyclerView);
			if (i - 1 >= bindInfoList.size() || bindInfoList.get(i - 1) == null) {
				continue;
			}

			// 获取绑定规则
			holder.mBindRuleIds = bindInfoList.get(i - 1).getBindRuleIds();
			holder.mBindRuleType = bindInfoList.get(i - 1).getBindType();

			holder.mRealKeyName = mSlave.getKeyName(i);
			holder.mItemClickListener = mItemClickListener;

			if (!SysUtils.Arrays.isEmpty(holder.mBindRuleIds)) {
				mHolderDataList.add(holder);
			}
		}
	}

	private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
		@Override
		public void doAction(int cmdId, boolean isFirst, Object data) {
			sendCmd(cmdId, data);
		}

		@Override
		public void doRefresh() {
			// Redraws only when init succeeds and the page is active.
			boolean valid = initDatas();
			if (valid && isPageActive()) {
				refreshPageUi(false);
			}
		}
	};

	private IItemClickListener<ScpnT10ShortCtrlKeyData> mItemClickListener = new IItemClickListener<ScpnT10ShortCtrlKeyData>() {
		@Override
		public void onItemClick(View v, ScpnT10ShortCtrlKeyData data) {
			onClickKey(data);
		}
	};

	private void onClickKey(ScpnT10ShortCtrlKeyData holder) {
		if (!SysUtils.Arrays.isEmpty(holder.mBindRuleIds)) {
			// Passes the key id as the command id so the result message can show which key ran.
			mCommCmdHandler.onHappened(holder.mKeyId, holder.mBindRuleIds);
		} else if (!TextUtils.isEmpty(holder.mRealKeyName)) {
			AlertToast.showShortAlert(this, getStringSafely(R.string.lnkg_not_bind_rule));
		} else {
			LnkgRuleBindInfo.showBindRuleDialog(this, mHandle, holder.mKeyId, null, ScpnT10NameFragment.class.getName());
		}
	}


	@Override
	protected boolean createDevChildView(@NonNull LinearLayout ll) {
		View contentView = View.inflate(getContext(), R.layout.scpn_t10_dev_short_dialog_linearbtns, ll);
		mRecyclerView = (RecyclerView) contentView.findViewById(R.id.scpn_t10_short_ctrl_recycler);
		mBaseRecyclerAdapter = SimpleAdapterHelper.recyclerAdapter();
		mRecyclerView.setAdapter(mBaseRecyclerAdapter);

		// Sized by the bound key count; for example, 2 bound keys give 2 columns.
		initLocRecyclerView(mKeyCount);

		setRecyclerHeight(mHolderDataList.size());

		return true;
	}

	@Override
	protected void refreshDevPageUi() {
		mBaseRecyclerAdapter.updateAndNotifyData(mHolderDataList);
	}

	@Override
	protected boolean onClickChildView(View v) {
		return false;
	}

	private void initLocRecyclerView(int keyCount) {
		int col = 0;
		// Same column rule as the control page: 1 to 3 keys get one column each, 4 to 6 get 6, 7
		// or 8 get 12, and more than 8 get 1.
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

		mRecyclerView.removeItemDecoration(mGridItemDecoration);
		mGridItemDecoration = new GridItemDecoration();
		mRecyclerView.addItemDecoration(mGridItemDecoration);
	}

	private void setRecyclerHeight(int dataSize) {
		final ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
		// The cast assumes the recycler's layout params are LinearLayout params, as set by the
		// inflated layout.
		final LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;

		int height = 0;

		// An empty list collapses the grid to 0. Up to three tiles get 82dp, and more get 164dp,
		// twice that.
		if (dataSize == 0){
			height = 0;
		}else if (dataSize <= 3){
			height = SysUtils.Dimen.dp2px(82.0f);
		}else{
			height = SysUtils.Dimen.dp2px(164.0f);
		}

		linearLayoutParams.height = height;

		mRecyclerView.setLayoutParams(linearLayoutParams);
	}
}
