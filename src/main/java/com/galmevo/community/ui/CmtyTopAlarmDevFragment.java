/*
 * Lists devices with emergency warnings across the user's communities, each row showing the device
 * name, its community name and an alarm-coloured icon. initDatas copies the community infos into a
 * local list, and each row finds its community name there through the community handle the user
 * interface maps the device to. While resumed the page listens to kit event 4 and the 500 to 699
 * range, and rebuilds on events 4, 501 and 502 when BsLogicUtils.IntervalTime.refreshInTime with a
 * five-second window returns false. Tapping a row opens the device page when it belongs to the
 * current community, otherwise a dialog to switch community.
 */
package com.galmevo.community.ui;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUiInfo;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.ui.helper.TopAlarmHelper;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.DevListData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CmtyTopAlarmDevFragment extends BaseListFragment implements KitEventHandler {
	/** 延时刷新时间(ms) */
	private final static long DELAY_REFRESH_MS = 5 * 1000L;

	private CmntyUserInterface mCmntyUserInterface;
	private CmntyInterface mCmntyInterface;
    /**
     * Replaced by initDatas only when the fetched list is non-empty, so an empty fetch keeps the
     * names from the previous load.
     */
    private List<CmntyUiInfo> mCmntyUiInfos = new LinkedList<>();

	/**
	 * 显示当前页面
	 *
	 * @param context 跳转的起始页
	 */
	public static void showThisPage(@NonNull BaseFragment context) {
		// The host context is taken from the calling fragment, and null is passed as the
		// arguments.
		SimpleActivity.startFragment(context.getContext(), CmtyTopAlarmDevFragment.class, null);
	}
	@Override
	protected void initField() {
        setTitle(ThemeManager.getString(R.string.cmty_low_power_title));
        setTitleVisibility(true);
	}

	@Override
	protected boolean initDatas() {
		// With a factory of another type nothing is assigned, and the result depends on interfaces
		// set by an earlier call.
		if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
			mCmntyUserInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
			mCmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
            List<CmntyUiInfo> uiInfos = mCmntyUserInterface.getCmntyList();
            if (!SysUtils.Arrays.isEmpty(uiInfos)) {
                mCmntyUiInfos.clear();
                mCmntyUiInfos.addAll(uiInfos);
            }
		}
		return mCmntyUserInterface != null && mCmntyInterface != null;
	}

	@Override
	protected void initView() {
		super.initView();
		setItemDecoration(new SimpleItemDecoration(getContext()));
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// Registered on resume and removed on pause, so events arriving while paused are missed
		// and resume itself triggers no rebuild.
		ShareData.sKitEventDispatcher.registerEvent(this, 0, 4);
		ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	@Override
	public void onKitEventReceived(int eventID, int errCode, int errParam) {
		UiUtils.Dev.logKitEvent(this, eventID, errCode, errParam);
		if (eventID == 4
				|| eventID == 501
				|| eventID == 502) {
			// Passing true reloads the interfaces and community list before the rows are rebuilt.
			if (!BsLogicUtils.IntervalTime.refreshInTime(DELAY_REFRESH_MS)) {
				refreshPageUi(true);
			}
		}
	}

	@Override
	protected void refreshPageUi(boolean needInit) {
		// With needInit false no reload happens; with true, a failed initDatas leaves the current
		// list untouched.
		if (!needInit || initDatas()) {
			super.refreshPageUi(needInit);
		}
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		// Rows are rebuilt from scratch on each call, and an empty list is handed over when there
		// are no warning devices.
		List<DevListData> listData = new ArrayList<>();
		List<BaseDev> devices = mCmntyUserInterface.getEmergencyWarningDevs();
		if (!SysUtils.Arrays.isEmpty(devices)) {
			for (BaseDev baseDev : devices) {
				DevListData itemData = new DevListData();
				itemData.icon = baseDev.getIconRid();
				itemData.iconColor = R.color.comm_alarm_color;
				itemData.title = UiUtils.Dev.getDevShowName(baseDev);
				// Falls back to the type's name resource when the device has no display name.
				if (SysUtils.Text.isEmpty(itemData.title)) {
					itemData.title = ThemeManager.getString(baseDev.getNameRid());
				}
				itemData.desc = findCommunityName(baseDev.getHandle());
				itemData.extraObj = baseDev;
				// The arrow appears only for devices whose data checks valid, while the click
				// listener is set on every row.
				itemData.showArrow = baseDev.checkDataValid();
				itemData.mItemClickListener = mItemClickListener;

				listData.add(itemData);
			}
		}
		updateListDatas(listData);
	}

	/**
	 * 根据设备找到对应社区的名称
	 * @param handle 设备句柄
	 * @return 社区的名称
	 */
	private String findCommunityName(int handle) {
        String comName = null;
        // Linear search over the cached infos, first match wins; an unknown or nameless community
        // gives the default name string.
        int cmntyHandle = mCmntyUserInterface.getCmntyHandleByDev(handle);
        for (CmntyUiInfo cmntyUiInfo : mCmntyUiInfos) {
            if (cmntyUiInfo.getHandle() == cmntyHandle) {
                comName = cmntyUiInfo.getName();
                break;
            }
        }
        return SysUtils.Text.isEmpty(comName) ? ThemeManager.getString(R.string.cmty_default_name) : comName;
	}

	/** item点击回调 */
	private IItemClickListener<DevListData> mItemClickListener = new IItemClickListener<DevListData>() {
		@Override
		public void onItemClick(View v, DevListData itemData) {
			// refreshPageUi stores the BaseDev in extraObj, so the failure toast covers rows
			// without one.
			if (itemData.extraObj instanceof BaseDev) {
				BaseDev baseDev = (BaseDev) itemData.extraObj;
				int devCmntyHandle = mCmntyUserInterface.getCmntyHandleByDev(baseDev.getHandle());
				// Same community: open the control page and close this list; otherwise the helper
				// offers a community switch first.
				if (mCmntyInterface.getHandle() == devCmntyHandle) {
					baseDev.gotoControlPage(CmtyTopAlarmDevFragment.this, true);
					finish();
				} else {
					TopAlarmHelper.getHelper().showChangeCommunityDialog(CmtyTopAlarmDevFragment.this,
                            baseDev, true);
				}
			} else {
				AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
			}
		}
	};

}
