/*
 * Lists the remotes bound to a junction-box slave device and lets the user add or delete them.
 * initDatas accepts only a McbCtrlBoxSlave, and refreshPageUi turns its curtain remote array into
 * list rows. Each row carries the raw remote and this fragment as its click listener. Tapping a
 * row opens a delete dialog that calls the native delete. The add button and the empty view both
 * pass a max-count check before opening the add page, and while resumed the fragment reloads on
 * event 4 for its handle.
 */
package com.galmevo.mcbctrlbox.ui.rmt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.data.McbCtrlBoxInfo;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.mcbctrlbox.ui.data.McbCtrlBoxRmtHolderData;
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
 * @功能: 智能接线盒 遥控器列表页面
 */
public class McbCtrlBoxRmtListFragment extends BaseListFragment
		implements IItemClickListener, KitEventHandler {
	private McbCtrlBoxSlave mcbCtrlBoxSlave; // 智能接线盒设备

	public static void showThisPage(@NonNull Context cxt, int handle) {
		SimpleActivity.startFragment(cxt, McbCtrlBoxRmtListFragment.class, handle);
	}

	@Override
	protected void initField() {
		setTitle(R.string.cbox_rmt_config);
	}

	@Override
	protected boolean initDatas() {
		BaseDev basedev = getBaseDev();
		// Any other device type returns false and leaves mcbCtrlBoxSlave unset, while the later
		// methods use it directly.
		if (!(basedev instanceof McbCtrlBoxSlave)) {
			return false;
		}

		mcbCtrlBoxSlave = (McbCtrlBoxSlave) basedev;
		return true;
	}

	@Override
	protected void initView() {
		super.initView();

		setEmptyListText(getStringSafely(R.string.cbox_rmt_add));
		// The title-bar add button and onEmptyViewClick share doAddRemote, so both keep the same
		// limit check.
		getBarHelper().addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doAddRemote();
			}
		});

		SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
		itemDecoration.setLineColor(UiShareData.sThemeManager
				.getColor(R.styleable.CustomTheme_color_theme_divide_line,
						ThemeManager.getColor(R.color.comm_grayer)));
		setItemDecoration(itemDecoration);
	}

	@Override
	protected void onEmptyViewClick() {
		super.onEmptyViewClick();
		doAddRemote();
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// Registration lasts only while the page is resumed, because onCompatPause removes it
		// again.
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	private void doAddRemote() {
		ClibMcbCommRemote[] rmts = mcbCtrlBoxSlave.getCurtainRemotes();
		// The limit test uses equality: with a maximum of 4 and 4 remotes the alert shows and the
		// add page is not opened. A null array counts as room to add.
		if (rmts != null && rmts.length == mcbCtrlBoxSlave.getCurtainMaxSupportRmt()) {
			showAlert(getStringSafely(R.string.cbox_rmt_over_max_support));
			return;
		}

		McbCtrlBoxRmtAddFragment.showThisPage(getContext(), mHandle);
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();

		List<BaseHolderData> hdatas = new ArrayList<>();
		// A null array gives an empty list, which shows the add prompt set as the empty text in
		// initView.
		ClibMcbCommRemote[] rmts = mcbCtrlBoxSlave.getCurtainRemotes();
		if (rmts != null) {
			for (ClibMcbCommRemote rmt : rmts) {
				hdatas.add(buildRmtHolderData(rmt));
			}
		}

		updateListDatas(hdatas);
	}

	private McbCtrlBoxRmtHolderData buildRmtHolderData(ClibMcbCommRemote rmt) {
		// mOriData keeps the raw remote so onItemClick can read its remote id and key id back when
		// the row is tapped.
		McbCtrlBoxRmtHolderData hdt = new McbCtrlBoxRmtHolderData(rmt.getRemoteId(), rmt.getKeyId());
		hdt.mStyleBackgroundWhite = true;
		hdt.mOriData = rmt;
		hdt.mItemClickListener = this;
		return hdt;
	}

	private void showDelDialog(String title, final int rmtId, final byte keyId) {
		StripDialogFragment dialog = DialogFactory.buildStripDialog(title,
				new String[]{getString(R.string.bsvw_comm_delete)},
				new int[]{getResources().getColor(R.color.comm_red)});
		dialog.setShowCancel(true);
		dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
			@Override
			public void onItemClick(String text) {
				// The native result is mapped through KitRs.clibRsMap before the test, and only a
				// mapped 0 counts as success. This handler does not reload the list itself.
				int ret = McbCtrlBoxInfo.jniDelBoxRemote(mHandle, rmtId, keyId);
				ret = KitRs.clibRsMap(ret);
				Log.Fragment.d("del rmtid=%d, keyId=%d, ret = %d", rmtId, keyId, ret);
				if (ret == 0) {
					showAlert(getStringSafely(R.string.bsvw_comm_apply_success_tips));
				} else {
					showAlert(getStringSafely(R.string.bsvw_comm_fail));
				}
			}
		});
		dialog.show(this);
	}

	@Override
	public void onItemClick(View view, BaseHolderData item) {
		// Both casts depend on every row having been built by buildRmtHolderData.
		ClibMcbCommRemote rmtInfo = (ClibMcbCommRemote) item.mOriData;
		showDelDialog(((McbCtrlBoxRmtHolderData) item).mTitle, rmtInfo.getRemoteId(), rmtInfo.getKeyId());
	}

	@Override
	public void onKitEventReceived(int eventId, int handle, int param) {
		switch (eventId) {
			// Event 4 reloads the data and the UI, and all other events are ignored.
			case 4:
				onRefreshDataAndUiEvent();
				break;
			default:
				break;
		}
	}
}
