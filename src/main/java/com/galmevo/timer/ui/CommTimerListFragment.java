/*
 * Shows one device's timers as a swipeable list and sends add, edit, delete and enable actions to
 * that device's timer interface. initDatas resolves mHandle to a TimerDev and caches its
 * TimerInterface and TimerUiParser. refreshPageUi then pulls the timers, sorts them and turns each
 * into a TimerListData row. Adding starts from the toolbar button, the empty-view shortcuts or the
 * broadcast sent by openAddTimerDialog; the broadcast receiver and kit-event subscriptions are set
 * up in onCompatResume and removed in onCompatPause. Device-status events trigger offline checks,
 * data events refresh the list, and events 1701 to 1703 show failure alerts.
 */
package com.galmevo.timer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.timer.R;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.ui.data.TimerListData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.IPageStyle;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommTimerListFragment extends BaseListFragment implements KitEventHandler,
		IPageStyle, OnSwipeMenuItemClickListener, IItemClickListener<BaseHolderData>{
	/**
	 * The same action string is used by openAddTimerDialog to send the broadcast and by the
	 * receiver's filter to match it, so both stay in step.
	 */
	private static final String ACTION_ADD_TIMER = "com.galmevo.timer.ui.ACTION_ADD_TIMER";
    /**
     * Command ids passed to mCmdHandler.onHappened; doAction only has a case for
     * CMD_TIMER_CHECK_ENABLE, and delete falls to its default branch.
     */
    private static final int CMD_TIMER_CHECK_ENABLE = 1;
    private static final int CMD_TIMER_DELETE = 2;

    private RelativeLayout mRelEmptyView = null;
    /**
     * Read from the "bf.k.style" extra in initField. It is handed to every row and to the edit
     * page through getStyle.
     */
    private byte mPageStyle = 1;
	private RelativeLayout mRelStyleOnoff = null;
	private RelativeLayout mRelStylePeriod = null;
	private View mViewCenter = null;
	protected BaseDev mBaseDev = null;
	/* 定时器列表使用的swipe菜单项 */
	private EnhBitSet mSwipeBitSet = new EnhBitSet();
	/**
	 * Rows in the order shown on screen; onMenuItemClick removes by adapter position, so it must
	 * stay index-aligned with what updateListDatas last received.
	 */
	private List<BaseHolderData> mDataSource = new ArrayList<>();
	/* 控制定时器，并解析定时器相关数据的接口 */
	protected TimerInterface mTimerInterface = null;
	protected TimerUiParser mUiParser = null;
	/* 是否已经注册广播 */
	private boolean mRegisterReceiver = false;

	/**
	 * 显示定时器通用列表界面
	 * @param fragment 来源主fragment
	 * @param devHandle 设备句柄
	 */
	public static void showThisPage(@NonNull BaseFragment fragment, int devHandle){
		// Style 1 is the same default that initField uses when the extra is absent.
		showThisPage(fragment, (byte) 1, devHandle);
	}

	/**
	 * 显示定时器通用列表界面
	 * @param fragment 来源主fragment
	 * @param style 界面风格
	 * @param devHandle 设备句柄
	 */
	public static void showThisPage(@NonNull BaseFragment fragment, byte style, int devHandle){
		Bundle bundle = new Bundle();
		bundle.putInt("bf.k.handle", devHandle);
		// initField reads this key back with a default of 1.
		bundle.putByte("bf.k.style", style);
		bundle.putBoolean("bf.k.st", true);
		SimpleActivity.startFragment(fragment.getContext(),
				CommTimerListFragment.class, bundle);
	}

	/**
	 * 发送弹出添加定时器对话框的广播
	 * @param fragment
	 */
	public static void openAddTimerDialog(@NonNull BaseFragment fragment){
		// The intent names only an action, so it reaches this page's receiver only while the
		// receiver is registered, which is between resume and pause.
		Intent intent = new Intent(ACTION_ADD_TIMER);
		fragment.getContext().sendBroadcast(intent);
	}

	private void registerReceiver(){
		// The flag makes repeated resumes register only once, and lets unRegisterReceiver skip
		// unregistering a receiver that was never added.
		if(!mRegisterReceiver){
			IntentFilter filter = new IntentFilter(ACTION_ADD_TIMER);
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			registerReceiver(mReceiver, filter);
			mRegisterReceiver = true;
		}
	}

	private void unRegisterReceiver(){
		if(mRegisterReceiver) {
			unregisterReceiver(mReceiver);
			mRegisterReceiver = false;
		}
	}

	@Override
	protected void initField() {
		// A byte extra that is missing gives 1, matching the single-argument showThisPage.
		mPageStyle = mExtra.getByte("bf.k.style", (byte) 1);
		mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmtm_list_title));
		mCtrlBarHelper.clearRightAdded();
		// The add button shares onClickAddTimer with the broadcast path, so both go through the
		// same online and capacity checks.
		mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickAddTimer();
			}
		});

		// swipe菜单：编辑、删除
		mSwipeBitSet.set(17);
		// Bits 17 and 20 are the menu ids onMenuItemClick tests: 17 edits and 20 deletes, so these
		// values must match there.
		mSwipeBitSet.set(20);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both checks must pass, so a broadcast that arrives while the page is inactive or
			// unregistered does nothing.
			if(mRegisterReceiver && isPageActive()) {
				if(ACTION_ADD_TIMER.equals(intent.getAction())){
					onClickAddTimer();
				}
			}
		}
	};

	/**
	 * 点击添加定时器的响应函数，可由本地点击添加和广播添加两个入口
	 */
	private void onClickAddTimer(){
		// 如果初始化失败，说明设备已经不在线，不允许添加定时器
		if(!initDatas()){
			// initDatas re-resolves the device here, so a handle that no longer maps to a TimerDev
			// with an interface and parser blocks adding.
			showAlert(ThemeManager.getString(R.string.bsvw_comm_device_offline));
			return;
		}
		// 获取最大可添加定时器数量
		if(mTimerInterface != null){
			int maxNum = mTimerInterface.maxTimerNum();
			// For example, if maxNum is 8 and 8 rows are shown, the alert is formatted with 8 and
			// no dialog opens.
			if (mDataSource.size() >= maxNum) {
				String format = ThemeManager.getString(R.string.cmtm_list_max_timer_num);
				showAlert(SysUtils.Text.format(format, maxNum));
				return;
			}

			showStyleChooseDialog();
		}
	}

	private CommCmdHandler mCmdHandler = new CommCmdHandler() {
		
		@Override
		public void doRefresh() {
			// Passing true makes refreshPageUi re-run initDatas before rebuilding the rows.
			refreshPageUi(true);
		}
		
		@Override
		public void doAction(int cmd, boolean success, Object extraData) {
			switch (cmd) {
			case CMD_TIMER_CHECK_ENABLE:
				// The ClibTimer already carries the new enable flag set by TimerEnableListener;
				// timerSet pushes the whole object to the device.
				if(extraData instanceof ClibTimer && mTimerInterface != null){
					ClibTimer timer = (ClibTimer) extraData;
					mTimerInterface.timerSet(timer);
				}
				break;
			default:
				break;
			}
		}
	};

	private TimerListData transferTimer(ClibTimer timer) {
		TimerListData data = new TimerListData();
		data.setStyle(getStyle());
		// Period timers show start and end times on two lines separated by a newline; other timers
		// show only the start time.
		data.time = mUiParser.parseStartTime(timer)
				+ (timer.isPeriod() ? ("\n" + mUiParser.parseEndTime(timer)) : "");
		data.action = mUiParser.parseAction(timer);
		data.nextDay = timer.isCrossDay();
		data.timerTo = timer.isPeriod();
		data.weekRepeat = mUiParser.parseWeekRepeat(timer);
		data.color_2 = timer.getColor();
		data.extraDesc = mUiParser.parseExtraDesc(timer);
		data.enable = timer.isEnable();
		// Keeping the ClibTimer on the row lets the click, swipe and checkbox handlers recover it
		// later.
		data.extraObj = timer;
		data.mItemClickListener = this;
		data.checkListener = new TimerEnableListener(data);

		// Each row gets its own menu built from the same bit set, so every row offers the same
		// edit and delete items.
		data.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(
				mSwipeBitSet, this));
		return data;
	}

	private class TimerEnableListener implements View.OnClickListener{
		private TimerListData mTimerData;

		private TimerEnableListener(TimerListData timerData) {
			mTimerData = timerData;
		}

		@Override
		public void onClick(View v) {
			// 无权限则不执行响应操作，同时主动通知数据变化
			if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
				// mTimerData.enable is left unchanged here, so the notified row is redrawn from
				// the stored state rather than the toggled checkbox.
				mTimerData.notifyDataChanged();
				return;
			}

			if(mTimerData.extraObj instanceof ClibTimer){
				boolean isChecked = false;
				// If the view is not a CheckBox, isChecked stays false and the timer is set to
				// disabled.
				if(v instanceof CheckBox){
					isChecked = ((CheckBox) v).isChecked();
				}

				ClibTimer timer = (ClibTimer) mTimerData.extraObj;
				// The timer is changed in place before onHappened, so doAction receives the
				// updated object.
				timer.setEnable(isChecked);

				mCmdHandler.onHappened(CMD_TIMER_CHECK_ENABLE, timer);
				// 内部数据变化了，需要主动通知一次
				mTimerData.enable = isChecked;
				mTimerData.notifyDataChanged();
			}
		}
	}

	/**
	 * 显示添加定时器样式的选择
	 */
	private void showStyleChooseDialog() {
		if(mTimerInterface == null) {
			return;
		}

		// Capacity 3 covers the switch, period and advance options.
		List<String> itemList = new ArrayList<>(3);
		itemList.add(ThemeManager.getString(R.string.cmtm_list_switch_timer));
		if (mTimerInterface.isSupportPeriod()) {
			itemList.add(ThemeManager.getString(R.string.cmtm_list_period_timer));
		}
		if (mTimerInterface.isSupportAdvance()) {
			itemList.add(ThemeManager.getString(R.string.cmtm_list_advance_timer));
		}
		// 只有一种选项就直接进入定时器编辑界面
		if (itemList.size() == 1) {
			// Timer type 1 with id 0 opens the edit page for a new switch timer.
			gotoTimerEditPage(1, (short) 0);
			return;
		}

		StripDialogFragment dialog = DialogFactory.buildStripDialog(null,
				itemList.toArray(new String[itemList.size()]), null);
		dialog.setShowCancel(true);
		dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
			@Override
			public void onItemClick(String text) {
				// The choice is matched by its displayed text and mapped to types 1, 2 and 3 in
				// the same order the options were added.
				if (ThemeManager.getString(R.string.cmtm_list_switch_timer).equals(text)) {
					gotoTimerEditPage(1, (short) 0);
				} else if (ThemeManager.getString(R.string.cmtm_list_period_timer).equals(text)) {
					gotoTimerEditPage(2, (short) 0);
				} else if (ThemeManager.getString(R.string.cmtm_list_advance_timer).equals(text)) {
					gotoTimerEditPage(3, (short) 0);
				}
			}
		});
		dialog.show(this);
	}

	/**
	 * 前往定时器编辑界面
	 * @param timerType 定时器类型：1 普通定时器，2 周期定时器，3 渐变定时器
	 * @param timerId 定时器编号：新建定时器为0，编辑定时器则为对应定时器ID
	 */
	protected void gotoTimerEditPage(int timerType, short timerId){
		// mHandle and the page style are forwarded so the edit page targets the same device and
		// look.
		CommTimerEditFragment.showThisPage(this, mHandle, getStyle(), timerType, timerId);
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		registerReceiver();
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle,
				0, 99);// 设备事件
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle,
				1700, 1799);// 定时器消息事件
		// A slave also listens for device events 0 to 99 on its master's handle, so changes to the
		// master reach this page.
		if(mBaseDev instanceof Slave){
			Slave slave = (Slave) mBaseDev;
			ShareData.sKitEventDispatcher.registerEvent(this, slave.getMasterHandle(),
					0, 99);
		}
		checkDevOffline();
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		unRegisterReceiver();
		// Removes every registration made in onCompatResume, including the one on the master
		// handle.
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
		mCmdHandler.releaseAll();
	}

	@Override
	protected void refreshPageUi(boolean initData) {
		// 初始化失败则不刷新界面
		if(initData && !initDatas()){
			return;
		}
		super.refreshPageUi(initData);
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		checkDevOffline(mBaseDev);

		mDataSource.clear();
		// This relies on an earlier successful initDatas, because mTimerInterface is used without
		// a null check.
		List<ClibTimer> timers = mTimerInterface.getTimers();
		if (timers != null && !timers.isEmpty()) {
			// The sort is in place using ClibTimer's natural order, which fixes the row positions
			// used by onMenuItemClick.
			Collections.sort(timers);

			for (ClibTimer timer : timers) {
				TimerListData data = transferTimer(timer);
				if(data != null){
					mDataSource.add(data);
				}
			}
		}
		updateListDatas(mDataSource);
	}

	@Override
	protected boolean initDatas() {
		// The device is looked up again on each call, so one that is gone or is not a TimerDev
		// returns false.
		mBaseDev = UiShareData.sApiFactory.getDev(mHandle);
		if(!(mBaseDev instanceof TimerDev)){
			return false;
		}
		mTimerInterface = ((TimerDev) mBaseDev).getTimerInterface();
		mUiParser = ((TimerDev) mBaseDev).getTimerParser();
		return mTimerInterface != null && mUiParser != null;
	}

	@Override
	protected void setContent() {
		super.setContent();
		// The empty view is inflated with no parent; initView looks up its children and installs
		// it, so setContent must run first.
		mRelEmptyView = (RelativeLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.cmtm_list_empty_view, null);
	}

	@Override
	public byte getStyle() {
		return mPageStyle;
	}

	@Override
	protected void initView() {
		super.initView();
		mRelStyleOnoff = (RelativeLayout) findViewById(mRelEmptyView,
				R.id.timer_empty_onoff);
		mViewCenter = findViewById(mRelEmptyView,
				R.id.timer_empty_center_line);
		mRelStylePeriod = (RelativeLayout) findViewById(mRelEmptyView,
				R.id.timer_empty_period);
		setOnClickListener(mRelStyleOnoff, mRelStylePeriod);
		// When period timers are unsupported, the period shortcut and the center divider are both
		// hidden, leaving only the switch shortcut.
		if (mTimerInterface.isSupportPeriod()) {
			mRelStylePeriod.setVisibility(View.VISIBLE);
		} else {
			mRelStylePeriod.setVisibility(View.GONE);
			mViewCenter.setVisibility(View.GONE);
		}

		setCustomEmptyView(mRelEmptyView);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		// The empty-view shortcuts create new timers: the on/off shortcut uses type 1 and the
		// period shortcut uses type 2, both with id 0.
		if (id == R.id.timer_empty_onoff) {
			gotoTimerEditPage(1, (short) 0);
		} else if (id == R.id.timer_empty_period) {
			gotoTimerEditPage(2, (short) 0);
		}
	}

	@Override
	public void onKitEventReceived(int eventId, int handle, int taskId) {
		UiUtils.Dev.logKitEvent(this, eventId, handle, taskId);
		switch (eventId) {
		// 设备状态变化，检查是否离线
		case 1:
		case 2:
		case 3:
			checkDevOffline();
			break;

		// 数据变化，刷新界面
		case 4:
			// Data changes are routed through mCmdHandler rather than by calling refreshPageUi
			// directly.
			mCmdHandler.doCmdRefresh();
			break;
			
		// Ids 1701 to 1703 fall inside the 1700 to 1799 range registered in onCompatResume.
		case 1701:
			showAlert(ThemeManager.getString(R.string.cmtm_timer_add_fail));
			break;
			
		case 1702:
			showAlert(ThemeManager.getString(R.string.cmtm_timer_del_fail));
			break;
			
		case 1703:
			showAlert(ThemeManager.getString(R.string.cmtm_timer_conflict));
			break;
			
		default:
			break;
		}
	}

	@Override
	public void setStyle(byte style) {
	}

	@Override
	public void onMenuItemClick(BaseSwipeHolder holder, int position,
								int menuId, String tag) {
		// The swipe row is closed before any action so it does not stay open after an edit or
		// delete.
		holder.close(true);
		
		BaseHolderData holderSwipe = holder.getBindData();
		final ClibTimer timer;
		if (holderSwipe == null || !(holderSwipe.extraObj instanceof ClibTimer)) {
			timer = null;
		} else {
			timer = (ClibTimer) holderSwipe.extraObj;
		}
		
		if(timer == null || mTimerInterface == null){
			return;
		}
		
		if (menuId == 17) {
			// 编辑定时器
			int style;
			// Period is checked before advance, so a timer reporting both opens the edit page as
			// type 2.
			if (timer.isPeriod()) {
				style = 2;
			} else if (timer.isAdvance()) {
				style = 3;
			} else {
				style = 1;
			}

			gotoTimerEditPage(style, timer.mId);
		} else if (menuId == 20) {
			// 删除定时器
			if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
				return;
			}
			// A return of 0 counts as success; the row is then removed locally at once instead of
			// waiting for a data event.
			if (mTimerInterface.timerDel(timer.mId) == 0) {
				mCmdHandler.onHappened(CMD_TIMER_DELETE, null);
				// position indexes mDataSource directly, which holds only while the two lists stay
				// aligned.
				mDataSource.remove(position);
				updateListDatas(mDataSource);

				showAlert(ThemeManager.getString(R.string.cmtm_list_del_success));
			} else {
				showAlert(ThemeManager.getString(R.string.cmtm_list_del_failure));
			}
		}
	}

	@Override
	public void onItemClick(View v, BaseHolderData dat) {
		final ClibTimer timer;
		if (dat == null || !(dat.extraObj instanceof ClibTimer)) {
			timer = null;
		} else {
			timer = (ClibTimer) dat.extraObj;
		}

		if(timer == null || mTimerInterface == null){
			return;
		}

		// This uses the same type mapping as the swipe edit item, so tapping a row and choosing
		// edit open the same page.
		int style;
		if (timer.isPeriod()) {
			style = 2;
		} else if (timer.isAdvance()) {
			style = 3;
		} else {
			style = 1;
		}

		gotoTimerEditPage(style, timer.mId);
	}
}
