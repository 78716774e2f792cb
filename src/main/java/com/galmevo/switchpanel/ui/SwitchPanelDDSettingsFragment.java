/*
 * Shows a two-row settings list for a switch panel slave's memory behaviour: a whole-panel mode
 * row and a single-line row, with the selected mark on whichever one matches isOnWholeMode. A row
 * tap goes to onItemClick, which passes a command id to cmdHandler. Its doAction either opens a
 * wheel dialog to pick the whole mode or opens the per-line child page. The slave is looked up by
 * mHandle in initDatas, and kit events that arrive while the page is resumed trigger a refresh
 * through the same handler.
 */
package com.galmevo.switchpanel.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.switchpanel.ui.data.DDSettingsData;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.List;

public class SwitchPanelDDSettingsFragment extends BaseListFragment
		implements IItemClickListener<DDSettingsData>, KitEventHandler {

	/**
	 * Set only by initDatas; a failed lookup keeps the slave found earlier.
	 */
	private SwitchPanelSlave mSlave;

	private List<DDSettingsData> mListData;
	/**
	 * Wheel labels in order, where entry i names whole mode i + 1, so the device mode is 1-based
	 * against this list.
	 */
	private List<String> mSelections;

	private static final int CMD_WHOLE_ITEM = 0x11;
	private static final int CMD_SINGLE_ITEM = 0x12;

	private CommCmdHandler cmdHandler;
	private SwpnWheelDialogFragment mDialog;

	/**
	 * Opens this fragment single-top, passing the device handle and a boolean flag in the bundle.
	 */
	public static void showThisPage(Context context, int handle) {
		Bundle bundle = new Bundle();
		bundle.putInt("bf.k.handle", handle);
		bundle.putBoolean("bf.k.st", true);
		SimpleActivity.startFragmentSingleTop(context,
                SwitchPanelDDSettingsFragment.class, bundle);
	}

	@Override
	protected void initField() {
		mListData = new ArrayList<DDSettingsData>();
		mSelections = new ArrayList<String>();
		mSelections.add(getStringSafely(R.string.swpn_interrupte_memory_item));
		mSelections.add(getStringSafely(R.string.swpn_interrupte_memory_close));
		mSelections.add(getStringSafely(R.string.swpn_interrupte_memory_open));
		cmdHandler = new CommCmdHandler() {

			@Override
			public void doRefresh() {
				if (initDatas()) {
					// While the wheel dialog is on screen the list is left as it is, so a device
					// update does not redraw the page beneath the picker.
					if (null != mDialog && mDialog.isVisible()) {
						return;
					}
					refreshPageUi(false);
				}
			}

			@Override
			public void doAction(int cmdId, boolean isFirst, Object valObj) {
				switch (cmdId) {
				case CMD_WHOLE_ITEM:
					WheelDialogFragment.Item item2 = WheelDialogFragment.buildItem(2);
					item2.setDataSource(mSelections);
					// Preselects the current mode, so mode 3 maps to wheel index 2, the third
					// label.
					item2.currentIndex(mSlave.getWholeMode() - 1);

					mDialog = new SwpnWheelDialogFragment();
					mDialog.addItems(item2);
					mDialog.setTitle(R.string.swpn_interrupte_memory_whole);
					mDialog.setPositiveMsg(ThemeManager.getString(R.string.bsvw_comm_ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int index2 = mDialog.getSelectedIndex(2);
							// Converts back to the 1-based mode, so index 0 becomes mode 1; unless
							// controlWholeMode returns 0, the dialog stays open and a failure
							// toast is shown.
							byte mode = (byte) (index2 + 1);
							if (0 == mSlave.controlWholeMode(mode)) {
								refreshPageUi();
								mDialog.dismiss();
							}else {
								AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
							}
						}
					});
					mDialog.setNegativeMsg(ThemeManager.getString(R.string.bsvw_comm_cancel), null);
					mDialog.show(SwitchPanelDDSettingsFragment.this);
					break;
				case CMD_SINGLE_ITEM:
					SwitchPanelDDSetingChildFragment.showThisPage(getContext(), mHandle);
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	protected boolean initDatas() {
		SwitchPanelSlave slave = (SwitchPanelSlave) UiShareData.sApiFactory.getDev(mHandle);
		if (null != slave) {
			this.mSlave = slave;
		}
		// True whenever any slave is held, including one kept from an earlier successful lookup.
		return null != this.mSlave;
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// Events arrive only between resume and pause, because onCompatPause removes the
		// registration.
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle(getStringSafely(R.string.swpn_interrupte_memory_item));
		setItemDecoration(new SimpleItemDecoration(getContext()));
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();

		mListData.clear();
		DDSettingsData item = new DDSettingsData();
		if (mSlave.isOnWholeMode()) {
			item.isSelected = true;
		}else {
			item.isSelected = false;
		}
		item.mTitle = getStringSafely(R.string.swpn_interrupte_memory_whole);
		byte mode = mSlave.getWholeMode();
		// A mode of 0 or less leaves the description unset; mode 2 shows mSelections.get(1).
		if (mode > 0) {
			item.mDesc = mSelections.get(mode - 1);
		}
		item.isShowSelect = true;
		item.mItemClickListener = this;
		mListData.add(item);

		// Always takes the opposite selection state of the first row, so exactly one row is
		// marked.
		DDSettingsData item2 = new DDSettingsData();
		if (mSlave.isOnWholeMode()) {
			item2.isSelected = false;
		}else {
			item2.isSelected = true;
		}
		item2.mTitle = getStringSafely(R.string.swpn_interrupte_memory_siple_line);
		item2.mDesc = "";
		item2.isShowSelect = true;
		item2.mItemClickListener = this;
		mListData.add(item2);

		updateListDatas(mListData);
	}

	@Override
	public void onItemClick(View v, DDSettingsData item) {
		// Rows are told apart by title text: the whole-mode title opens the wheel, and every other
		// row opens the child page.
		if (getStringSafely(R.string.swpn_interrupte_memory_whole).equals(item.mTitle)) {
			cmdHandler.onHappened(CMD_WHOLE_ITEM, null);
		}else {
			cmdHandler.onHappened(CMD_SINGLE_ITEM, null);
		}
	}

	@Override
	public void onKitEventReceived(int kitEvent, int handle, int err) {
		// device data changed
		if (kitEvent == 4) {
			cmdHandler.doRefreshNow();
		}
	}

}
