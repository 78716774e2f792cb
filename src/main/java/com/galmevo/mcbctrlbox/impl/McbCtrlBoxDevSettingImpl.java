/*
 * Builds the settings list for a control-box slave device: initData binds the device and its
 * status object, then provideItemData assembles a device-control section followed by the common
 * device-info items. The control section holds a remote-control entry, a limit-time entry and a
 * pulse entry, each present only when the device or its status allows it. The limit and pulse
 * entries open wheel dialogs, and confirming one writes the chosen value into the shared status
 * object and sends pulse and limit to the device together. initData must have returned true before
 * provideItemData runs, because the item builders dereference the bound device.
 */
package com.galmevo.mcbctrlbox.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxStat;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.mcbctrlbox.ui.rmt.McbCtrlBoxRmtListFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;

import java.util.ArrayList;
import java.util.List;

public class McbCtrlBoxDevSettingImpl extends DefaultDevSettingImpl {
	private McbCtrlBoxSlave mcbCtrlBoxSlave;
	/**
	 * Status snapshot read once in initData; the dialog handlers write new values straight into
	 * it, so the next list build shows them.
	 */
	private ClibCtrlBoxStat mStat;

	@Override
	public boolean initData(@NonNull BaseFragment baseFragment) {
		super.initData(baseFragment);
		// instanceof is false for null, so a missing device or a device of another type makes
		// initData return false.
		if (mBaseDev instanceof McbCtrlBoxSlave) {
			mcbCtrlBoxSlave = (McbCtrlBoxSlave) mBaseDev;
			if (mcbCtrlBoxSlave != null){
				mStat = mcbCtrlBoxSlave.getClibCtrlBoxStat();
			}
			return mcbCtrlBoxSlave != null;
		}

		return false;
	}

	@Override
	public List<BaseHolderData> provideItemData(Void data) {
		List<BaseHolderData> dataList = new ArrayList<BaseHolderData>();

		// 标题：设备控制
		dataList.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));

		//远程管理控制
		BaseHolderData rmtItem = buildCurtainRmtItem();
		// Each builder returns null when its feature does not apply, and nulls are skipped, so the
		// list holds only the applicable entries.
		if (rmtItem != null) {
			dataList.add(rmtItem);
		}

		// 限时设置 或 脉冲设置
		BaseHolderData limitTimeData = buildLimitTimeItem();
		if (limitTimeData != null) {
			dataList.add(limitTimeData);
		}
		// With mSwitchInit 2 both the limit and pulse entries appear; with 1 only the limit entry
		// does.
		BaseHolderData pulseData = buildPulseItem();
		if (pulseData != null) {
			dataList.add(pulseData);
		}

		// 设备信息相关
		dataList.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_dev_info), null, null));
		dataList.addAll(buildCommDevInfoItems(mBaseDev));
		return dataList;
	}

	/**构建远程管理控制的入口条目**/
	private BaseHolderData buildCurtainRmtItem(){
		if (mcbCtrlBoxSlave.getCurtainMaxSupportRmt() == 0){
			// 不支持远程控制，也就不需要远程开关
			return null;
		}

		return buildNextItem(ThemeManager.getString(R.string.cbox_rmt_config), null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the remote list page for the same device handle this page was
						// bound to.
						McbCtrlBoxRmtListFragment.showThisPage(getContext(), mHandle);
					}
				});
	}
	/**构建脉冲控制的条目**/
	private BaseHolderData buildPulseItem() {
		// The pulse entry exists only in switch mode 2.
		if (mStat == null || mStat.mSwitchInit != 2){
			return null;
		}

		// mPulse is stored in steps of 100, so mPulse 3 is shown as "300" followed by the unit
		// text.
		return buildNextItem(ThemeManager.getString(R.string.cbox_pulse),
				mStat.mPulse * 100 + ThemeManager.getString(R.string.cbox_pulse_unit),
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
						ThemeManager.getString(R.string.cbox_pulse), null);
				WheelDialogFragment.Item item = WheelDialogFragment.buildItem(1);
				List<String> ticks = new ArrayList<String>(10);
				// Ticks run from 100 to 1000, so tick index i-1 matches stored mPulse i.
				for (int i = 1; i <= 10; i++){
					ticks.add(String.valueOf(i * 100));
				}
				// Preselects the stored value, e.g. mPulse 3 selects index 2 ("300"); this assumes
				// mPulse lies in 1..10.
				item.label(ThemeManager.getString(R.string.cbox_pulse_unit))
					.currentIndex(mStat.mPulse - 1)
					.setDataSource(ticks);
				dialogFragment.addItems(item);
				dialogFragment.setPositiveMsg(ThemeManager.getString(R.string.bsvw_comm_ok),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Converts the wheel index back to the stored step, e.g. index 4
								// becomes mPulse 5 (500).
								mStat.mPulse = (short) (dialogFragment.getSelectedIndex(1) + 1);
								// The device takes pulse and limit in one call, so the unchanged
								// limit is sent again with the new pulse.
								mcbCtrlBoxSlave.controlCtrlDjParam(mStat.mPulse, mStat.mLimit);
							}
						});
				dialogFragment.setNegativeMsg(ThemeManager.getString(R.string.bsvw_comm_cancel), null);
				dialogFragment.show(mBaseFragment);
			}
		});
	}

	/**构建限时控制的条目**/
	private BaseHolderData buildLimitTimeItem() {
		// The limit entry appears in switch mode 1 or 2 and is hidden in every other mode.
		if (mStat == null || ((mStat.mSwitchInit != 1) && (mStat.mSwitchInit != 2))){
			return null;
		}

		// mLimit is shown unscaled, in the time unit named by the resource.
		return buildNextItem(ThemeManager.getString(R.string.cbox_limit_time),
				mStat.mLimit + ThemeManager.getString(R.string.cbox_time_unit),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
								ThemeManager.getString(R.string.cbox_limit_time), null);
						WheelDialogFragment.Item item = WheelDialogFragment.buildItem(1);
						List<String> ticks = new ArrayList<String>(10);
						// Builds 120 ticks, 5 to 600 in steps of 5; the initial capacity of 10
						// only sizes the list at first.
						for (int i = 1; i <= 120; i++){
							ticks.add(String.valueOf(i * 5));
						}
						// Preselects mLimit/5-1, e.g. 30 selects index 5; integer division maps a
						// value off the grid, such as 32, to the same index.
						item.label(ThemeManager.getString(R.string.cbox_time_unit))
								.currentIndex(mStat.mLimit / 5 - 1)
								.setDataSource(ticks);
						dialogFragment.addItems(item);
						dialogFragment.setPositiveMsg(ThemeManager.getString
										(R.string.bsvw_comm_ok),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Maps the index back to a multiple of 5, e.g. index 5
										// gives (5+1)*5 = 30, then sends it with the current
										// pulse.
										mStat.mLimit = (short) ((dialogFragment.getSelectedIndex(1)
												+ 1) * 5);
										mcbCtrlBoxSlave.controlCtrlDjParam(mStat.mPulse, mStat.mLimit);
									}
								});
						dialogFragment.setNegativeMsg(ThemeManager.getString
								(R.string.bsvw_comm_cancel), null);
						dialogFragment.show(mBaseFragment);
					}
				});
	}
}
