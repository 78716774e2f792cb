/*
 * Shows the channel delay stored in the device info and lets the user pick a new one from a wheel
 * of 100 to 900, sending the choice through jniDelayIrtChannel. initDatas reads the device from
 * the handle and refreshPageUi shows its delay. Kit event 4 triggers a re-read and redraw; the
 * page registers for events in onCompatResume and unregisters in onCompatPause. The OK handler
 * only sends the command and logs the result; the shown value changes only through refreshPageUi.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.dev.McbBldIrtSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibIrtChannelInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

public class BldRemoterDelayEditFragment extends BaseFragment implements KitEventHandler {

	private int mHandle;
	private TextView mDelayTime;
	private View mViewDelay;

	private McbBldIrtInfo mBldIrtInfo;
	private McbBldIrtSlave mBldIrtSlave;

	/**
	 * Kept so showDelayDialog can skip opening a second wheel while one is visible, and so the OK
	 * listener can read the selection.
	 */
	protected WheelDialogFragment mDialogFragment;

	/**
	 * 延时时间最小值
	 */
	private static final int DELAY_TIME_MIN = 1;

	/**
	 * 延时时间最大值
	 */
	private static final int DELAY_TIME_MAX = 9;

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// Pairs with the unregister in onCompatPause so the dispatcher holds no reference to the
		// page while it is paused.
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	@Override
	protected void initField() {
		getExtras();
		setTitle(ThemeManager.getString(R.string.bldirt_pop_delay));
	}

	public static void showThisPage(Context context, int handle) {
		Bundle args = new Bundle();
		args.putInt("bf.k.handle", handle);
		SimpleActivity.startFragment(context, BldRemoterDelayEditFragment.class, args);
	}

	private void getExtras() {
		// Only the handle is passed to this page; it defaults to 0 when missing.
		mHandle = mExtra.getInt("bf.k.handle", 0);
	}

	@Override
	protected boolean initDatas(){
		BaseDev baseDev = UiShareData.sApiFactory
				.getDev(mHandle);
		if (null != baseDev && baseDev instanceof McbBldIrtSlave) {
			mBldIrtSlave = (McbBldIrtSlave) baseDev;
			mBldIrtInfo = mBldIrtSlave.getBldSlaveInfo();
			if (null != mBldIrtInfo) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.bld_btn_delay);
	}

	@Override
	protected void initView() {
		mViewDelay = findViewById(R.id.rel_delay);
		mDelayTime = (TextView) findViewById(R.id.txt_delay_time);
		setOnClickListener(mViewDelay);
	}


	@Override
	public void onResume() {
		super.onResume();
		// refreshPageUi dereferences mBldIrtInfo, so it runs only after initDatas succeeds; on
		// failure the last shown text stays.
		if (false == initDatas()) {
			return;
		}
		refreshPageUi();
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		// Shows the raw stored value followed by "ms", for example 500 as "500ms".
		mDelayTime.setText(mBldIrtInfo.getChannelDelayMs() + "ms");
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
			case R.id.rel_delay: {
				showDelayDialog();
			}
			break;
			default:
			break;
		}
	}

	private void showDelayDialog() {
		if (mDialogFragment != null && mDialogFragment.isVisible()) {
			return;
		}
		// The id 2 given to buildItem is the same one later passed to getSelectedIndex, so the two
		// must stay equal.
		final WheelDialogFragment.Item it1 = WheelDialogFragment.buildItem(2);
		// The stored delay is passed as text; it matches a wheel entry only when it is one of 100,
		// 200 … 900.
		it1.currentValue(String.valueOf(mBldIrtInfo.getChannelDelayMs()));/** 当前值 */
		it1.label(getStringSafely(R.string.bldirt_pop_delay_unit));
		for (int i = DELAY_TIME_MIN; i <= DELAY_TIME_MAX; i++) {
			it1.addDataSource(String.valueOf(i * 100));
		}

		mDialogFragment = DialogFactory.buildWheelDialog(getStringSafely(R.string.bldirt_pop_delay), null);
		mDialogFragment.addItems(it1);
		mDialogFragment.setWheelListener(new WheelDialogFragment.OnWheelListener() {
			@Override
			public void onScrollFinish(int type, String currentValue, int currentIndex) {
				mDialogFragment.setWheelTopDesc(currentValue + getStringSafely(R.string.bldirt_pop_delay_unit));
			}

			@Override
			public void onScrolling(int type, String currentValue, String currentDesc) {

			}
		});

		mDialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
		mDialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//点击OK按钮取到当前选中值
				byte delay = (byte) (mDialogFragment.getSelectedIndex(2) + 1);
				int ret = KitRs.clibRsMap(ClibIrtChannelInfo.jniDelayIrtChannel(mHandle, (byte) (delay * 10)));
				Log.Fragment.d("do send cmd jniDelayIrtChannel, ret=%d, delay=%d", ret, delay);
			}
		});
		mDialogFragment.show(this);
	}

	@Override
	public void onKitEventReceived(int event, int handle, int param) {
		UiUtils.Dev.logKitEvent(this, event, handle, param);
		// Event 4 re-reads the device info and redraws only if initDatas succeeds; other events
		// are just logged.
		if (event == 4 && initDatas()) {
			refreshPageUi();
		}
	}
}
