package com.galmevo.history.ui;

import android.os.Handler;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HisRecdDev;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.R;
import com.galmevo.history.TmGHistoryRecordDev;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.ui.data.HisRecdSetData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CommHistorySetsFragment extends BaseListFragment implements KitEventHandler, IItemClickListener<HisRecdSetData>
{
	private static final int DELAY_REFRESH_TASK = 5 * 1000;
	private Handler mHandler = new Handler();
	private boolean mInDelayTask = false;
	/**
	 * Runs a single refresh DELAY_REFRESH_TASK (5 s) after the first of a burst of events 1-4.
	 * mInDelayTask blocks further posts until the task fires or is cancelled.
	 */
	private Runnable mDelayTask = new Runnable() {
		@Override
		public void run() {
			refreshPageUi();
			mInDelayTask = false;
		}
	};

	@Override
	protected void initField() {
		if( mShowTitle ) {
			mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_tab_history_record));
			mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_tab_setting, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommHistorySettingFragment.showThisPage(CommHistorySetsFragment.this);
				}
			});
		}
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// Registers handle 0 for ranges 0-99 and 400-499, matching the events handled in
		// onKitEventReceived.
		ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
		ShareData.sKitEventDispatcher.registerEvent(this, 0, 400, 499);
		// Pending callbacks were removed in onCompatPause, so the flag is reset here to allow a
		// new post.
		mInDelayTask = false;
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// Pairs with the registration in onCompatResume and with the startSingleQuery calls made
		// in refreshPageUi.
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
		// 停止接收所有设备的记录
		HistoryRecordAgent.getInstance().stopAllQuery();
		// Drops a pending refresh so it cannot run while the page is paused.
		cancelDelayTask();
	}

	@Override
	protected void initView() {
		super.initView();
		setItemDecoration(new SimpleItemDecoration(getContext()));
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		List<BaseHolderData> listDatas = new ArrayList<>();

		// 子类添加的数据项
		List<HisRecdSetData> childItems = obtainChildItems();
		if (!SysUtils.Arrays.isEmpty(childItems)) {
			listDatas.addAll(childItems);
		}

		List<BaseDev> devs = UiShareData.sApiFactory.getDevs();
		if( devs==null || devs.isEmpty() ) {
			updateListDatas(listDatas);
			return;
		}

		for( BaseDev dev : devs ) {
			if (!dev.isOnline() || !dev.isAuthorized()) {
				continue;
			}
			if( !(dev instanceof HisRecdDev) ) {
				continue;
			}
			if( !((HisRecdDev)dev).isSupportHisRecd() ) {
				continue;
			}
			// The agent's UI is tried before the device's, the reverse of the order in
			// CommHistoryRecordFragment.
			IHisRecdUI hisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(dev.getHandle());
			if (hisRecdUI == null) {
				if (dev instanceof HistoryRecordDev) {
					hisRecdUI = ((HistoryRecordDev) dev).getHisRecdUiInterface();
                } else if (dev instanceof TmGHistoryRecordDev) {
                    hisRecdUI = ((TmGHistoryRecordDev) dev).getHisRecdUiInterface();
                }
            }

			if (hisRecdUI == null) {
				continue;
			}

			// 激活历史记录的接收器
			hisRecdUI.startSingleQuery();

			HisRecdSetData recdSetData = new HisRecdSetData();
			// 设置Icon
			recdSetData.iconRid = dev.getIconRid();
			// 设置标题
			recdSetData.title = UiUtils.Dev.getDevShowName(dev);
			// 设置未读数量
			recdSetData.unReadCount = hisRecdUI.getUnReadCount();

			// 设置最后一条历史记录
            BaseHisRecdItem lastHisItem = hisRecdUI.getLastHisItem();
			recdSetData.hisRecdDev = (HisRecdDev)dev;

			if( lastHisItem!=null ) {
				IHisRecdParser hisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(dev.getHandle());
				if (hisRecdParser == null) {
					if (recdSetData.hisRecdDev instanceof HistoryRecordDev) {
						hisRecdParser = ((HistoryRecordDev) recdSetData.hisRecdDev).getHisRecdItemParser();
                    } else if (recdSetData.hisRecdDev instanceof TmGHistoryRecordDev) {
                        hisRecdParser = ((TmGHistoryRecordDev) recdSetData.hisRecdDev).getHisRecdItemParser();
                    }
                }

				// A device whose last item has no parser is left out of the list entirely, even
				// when it has a UI.
				if( hisRecdParser == null ) {
					continue;
				}

				// 解析描述前临时设置extraObj为1
				lastHisItem.setExtraObj(1);
				String hisDesc = hisRecdParser.parseHisItemDesc(lastHisItem);
				// 清除extraObj
				lastHisItem.clearExtraObj();
				recdSetData.desc = hisDesc;
				recdSetData.timestamp = lastHisItem.mTimeStamp;
			    // 将BaseHisRecdItem设置为extraObj
                recdSetData.extraObj = lastHisItem;
			}

			recdSetData.mItemClickListener = this;
			listDatas.add(recdSetData);
		}
		updateListDatas(listDatas);
    }

	private void cancelDelayTask(){
		mInDelayTask = false;
		mHandler.removeCallbacks(mDelayTask);
	}

	private void checkDelayTask(){
		if( !mInDelayTask ) {
			mHandler.postDelayed(mDelayTask, DELAY_REFRESH_TASK);
			mInDelayTask = true;
		}
	}
	@Override
	public void onKitEventReceived(int eventType, int handle, int why) {
		switch (eventType) {
		case 1:
		case 2:
		case 3:
		case 4:
			checkDelayTask();
			break;
		case 402:
			refreshPageUi();
			// The list was just rebuilt, so any pending delayed refresh is dropped.
			cancelDelayTask();
			break;
		}
	}

	@Override
	public void onItemClick(final View v, final HisRecdSetData itemData) {
		HisRecdDev hisDev = itemData.hisRecdDev;

	    IHisRecdUI hisRecdUI = null;

		// 跳转设备 历史记录 确保清除未读
		if( itemData.extraObj instanceof BaseHisRecdItem ) {
			if (hisDev instanceof HistoryRecordDev) {
                hisRecdUI = ((HistoryRecordDev) hisDev).getHisRecdUiInterface();
			} else if (hisDev instanceof TmGHistoryRecordDev) {
                hisRecdUI = ((TmGHistoryRecordDev) hisDev).getHisRecdUiInterface();
            }
			if (hisRecdUI != null) {
				hisRecdUI.clearUnReadCount();
			}

			hisDev.gotoHisRecdPage(getContext(), (BaseHisRecdItem) itemData.extraObj);
		} else {
			hisDev.gotoHisRecdPage(getContext(), null);
		}
	}

	@Override
	protected boolean initDatas() {
		return true;
	}

	/**
	 * 用于初始化, 子类添加的数据项
	 * @return 默认为空
	 */
	protected List<HisRecdSetData> obtainChildItems() {
		// null means no extra items. refreshPageUi checks for it before adding.
		return null;
	}
}
