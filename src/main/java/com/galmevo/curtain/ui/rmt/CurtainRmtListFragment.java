/*
 * Lists the remote keys bound to a curtain device and lets the user add or delete them.
 * refreshPageUi builds one row per bound remote. Event 4 is registered on resume and removed on
 * pause, and triggers a data and UI refresh only while the page is visible. The title bar add
 * button and the empty view both lead to doAddRemote, which opens the pairing page unless the
 * device is full. Tapping a row opens a delete dialog that sends the delete command for that
 * remote id and key.
 */
package com.galmevo.curtain.ui.rmt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.curtain.R;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.curtain.dev.McbCurtainSlave;
import com.galmevo.curtain.ui.data.CurtainRmtHolderData;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * description：串接窗帘-遥控器列表
 * 
 */
public class CurtainRmtListFragment extends BaseListFragment implements IItemClickListener, KitEventHandler {
	private CurtainDev mCurtainDev;

	public static void showThisPage(@NonNull Context context, int handle) {
		SimpleActivity.startFragment(context, CurtainRmtListFragment.class, handle);
	}

	@Override
	protected void initField() {
		setTitle(R.string.crtn_rmt_config);
	}

	/**
	 * Accepts any CurtainDev, not only a slave; other devices make the page fail to initialise.
	 */
	@Override
	protected boolean initDatas() {
		BaseDev dev = getBaseDev();
		if (dev instanceof CurtainDev) {
			mCurtainDev = (CurtainDev) dev;
		} else {
			return false;
		}
		return true;
	}

	@Override
	protected void initView() {
		super.initView();
		setEmptyListText(getStringSafely(R.string.crtn_rmt_add));
		getBarHelper().addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doAddRemote();
			}
		});;
		setItemDecoration(new SimpleItemDecoration(getContext()));
	}

	@Override
	protected void onEmptyViewClick() {
		super.onEmptyViewClick();
		//添加遥控器
		doAddRemote();
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	/**
	 * Blocks only when the bound count equals the device maximum: with a maximum of 4 and 4 bound,
	 * an alert is shown. A null remote array proceeds to the pairing page.
	 */
	private void doAddRemote() {
		ClibMcbCommRemote[] rmts = mCurtainDev.getCurtainRemotes();
		if(rmts != null && rmts.length == mCurtainDev.getCurtainMaxSupportRmt()){
			showAlert(getStringSafely(R.string.crtn_rmt_over_max_support));
			return;
		}
		CurtainRmtAddFragment.showThisPage(getContext(), mHandle);
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		List<BaseHolderData> list = new ArrayList<>();
		ClibMcbCommRemote[] rmts = mCurtainDev.getCurtainRemotes();
		if (null != rmts) {
			for (ClibMcbCommRemote rmt : rmts) {
				list.add(buildRmtHolderData(rmt));
			}
		}
		updateListDatas(list);
	}

	/**
	 * mOriData keeps the remote itself so onItemClick can read its id and key id.
	 */
	private CurtainRmtHolderData buildRmtHolderData(ClibMcbCommRemote rmt) {
		CurtainRmtHolderData holderData = new CurtainRmtHolderData(rmt.getRemoteId(), rmt.getKeyId());
		holderData.mStyleBackgroundWhite = true;
		holderData.mOriData = rmt;
		holderData.mItemClickListener = this;
		return holderData;
	}

	/**
	 * Offers a single red delete entry plus cancel. The success alert only confirms that the
	 * command was accepted; the list itself changes only when event 4 triggers a refresh.
	 */
	private void showDelDialog(String title, final int rid, final byte keyId) {
		StripDialogFragment dlg = DialogFactory.buildStripDialog(title, new String[]{getString(R.string.bsvw_comm_delete)}, new int[]{getResources().getColor(R.color.comm_red)});
		dlg.setShowCancel(true);
		dlg.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
			@Override
			public void onItemClick(String item) {
				//发送删除命令
				int ret = McbCurtainSlave.jniMcbDelRemote(mHandle, rid, keyId);
				ret = KitRs.clibRsMap(ret);
				Log.Fragment.d("del rmtid=%d, keyId=%d, ret = %d", rid, keyId, ret);
				if (ret == 0) {
					showAlert(getStringSafely(R.string.bsvw_comm_apply_success_tips));
				} else {
					showAlert(getStringSafely(R.string.bsvw_comm_fail));
				}
			}
		});
		dlg.show(this);
	}

	@Override
	public void onItemClick(View view, BaseHolderData holderData) {
		// The cast holds because every row is built by buildRmtHolderData, which stores a
		// ClibMcbCommRemote in mOriData.
		ClibMcbCommRemote rmt = (ClibMcbCommRemote) holderData.mOriData;
		CurtainRmtHolderData curtainRmtHolderData = (CurtainRmtHolderData) holderData;
		showDelDialog(curtainRmtHolderData.mTitle, rmt.getRemoteId(), rmt.getKeyId());
	}

	@Override
	public void onKitEventReceived(int event, int handle, int mask) {
		switch (event) {
		case 4:
			onRefreshDataAndUiEvent();
			break;
		}
	}
}
